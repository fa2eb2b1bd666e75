/*
 * Analytics record of one measured interval, with its category, duration in milliseconds, name and
 * label fixed by the constructor. Only toString exposes them, as one line such as "Timing -
 * Category: c, IntervalInMilliseconds: 250, Name: n, Label: l".
 */
package analytics;

public class Timing {

    private String category;
    private long intervalMillis;
    private String name;
    private String label;

    public Timing(String category, long intervalMillis, String name, String label) {
        this.category = category;
        this.intervalMillis = intervalMillis;
        this.name = name;
        this.label = label;
    }

    @Override
    public String toString() {
        return new StringBuilder("Timing - Category: ").append(category).append(", IntervalInMilliseconds: ").append(intervalMillis).append(", Name: ").append(name).append(", Label: ").append(label).toString();
    }

}
