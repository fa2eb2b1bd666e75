package com.evernote.android.ce.event;

/**
 * The editor asks to edit the header of a smart-table column: its position, current name and text format. The
 * dialog toggles the format flags as the user changes them. A Java class so that Moshi reads it by its fields.
 */
public class EditTableColumnTitleEvent extends CeEvent {

    private int pos;
    private int column;
    private String currentName = "";
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strike;
    private String backgroundcolor = "";
    private String forecolor = "";
    private int fontsize;

    public int getPos() {
        return pos;
    }

    public int getColumn() {
        return column;
    }

    public String getCurrentName() {
        return currentName;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean getUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean getStrike() {
        return strike;
    }

    public void setStrike(boolean strike) {
        this.strike = strike;
    }

    public String getBackgroundcolor() {
        return backgroundcolor;
    }

    public String getForecolor() {
        return forecolor;
    }

    public int getFontsize() {
        return fontsize;
    }
}
