package webmodel;

/** The navigation icon a web page asks the hosting screen to show, as sent from the page's JSON. */
public class NavigationIconType {

    private String type;

    public String getType() {
        return type;
    }
}
