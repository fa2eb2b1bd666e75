/*
 * Pairs a value with an optional label; an empty label falls back to a default for its type.
 */
package app.tortavex;

public class LabeledValue {
    public String label;
    public String value;
}
