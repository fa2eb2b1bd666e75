/*
 * Reports a new checked state after a toggle.
 */
package app.album;

public interface OnCheckCallback {

    void onToggled(boolean isChecked);

}
