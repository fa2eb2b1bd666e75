/*
 * Analytics record of one page name, which toString prints after a "Page: " prefix.
 */
package analytics;

public class Page2 {

    private String pageName;

    public Page2(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public String toString() {
        return new StringBuilder("Page: ").append(pageName).toString();
    }
}
