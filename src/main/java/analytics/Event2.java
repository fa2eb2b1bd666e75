/*
 * Analytics event record holding category, action, label and a numeric value, all set by the
 * constructor and never changed afterwards. Its toString prints all four but leaves the value out
 * when it is 0, e.g. value 5 ends the text with ", Value: 5".
 */
package analytics;

public class Event2 {

    private String category;
    private String action;
    private String label;
    private long value = 0;

    public Event2(String category, String action, String label, long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        String valueString = "";
        if (value != 0) {
            valueString = new StringBuilder(", Value: ").append(value).toString();
        }
        return new StringBuilder("Event - Category: ").append(category).append(", Action: ").append(action).append(", Label: ").append(label).append(valueString).toString();
    }

}
