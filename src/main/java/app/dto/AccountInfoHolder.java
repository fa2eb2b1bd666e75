/*
 * Plain holder of one public ToolType value, detail, with no behavior.
 */
package app.dto;

import app.annotation.ToolType;

public class AccountInfoHolder {
    public ToolType detail;
}
