/*
 * Plain holder of a single public enabled flag, with no behavior.
 */
package app.dto;

public class AccountFlags {
    public boolean enabled;
}
