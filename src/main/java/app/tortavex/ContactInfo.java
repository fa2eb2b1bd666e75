/*
 * Plain contact record read by EnmlGenerator.renderNote; the labelled lists keep a label for each
 * value, the string lists hold bare values, and the image fields hold media hashes.
 */
package app.tortavex;

import java.util.ArrayList;

public class ContactInfo {
    public ArrayList<LabeledValue> addresses;
    public String displayName;
    public ArrayList<LabeledValue> emails;
    public ArrayList<LabeledValue> extraLines;
    public String facebook;
    public String linkedin;
    public String note;
    public String organization;
    public ArrayList<LabeledValue> phones;
    public String profileImage;
    public String title;
    public ArrayList<String> twitters;
    public ArrayList<String> weibos;
    public ArrayList<String> attachmentImages;
}
