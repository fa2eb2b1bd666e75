/*
 * Builds a list of absolute font file paths under /system/fonts/ in the fixed order
 * addFontsInOrder adds them. The single-argument constructor places one caller-chosen entry ahead
 * of that list. Every name added through add gets the directory prefix, and nulls are dropped.
 */
package torvira;

import java.util.ArrayList;

public class FontFileList extends ArrayList<String> {

    /**
     * Appends through the overridden add, so each name gets the directory prefix. Calling it again
     * appends a second copy of every entry.
     */
    public void addFontsInOrder() {
        add("Roboto-Regular.ttf");
        add("Roboto-Bold.ttf");
        add("Roboto-Italic.ttf");
        add("Roboto-Condensed.ttf");
        add("Roboto-BoldCondensed.ttf");
        add("Roboto-BoldCondensedItalic.ttf");
        add("Roboto-BoldItalic.ttf");
        add("Roboto-CondensedItalic.ttf");

        add("DroidSans.ttf");
        add("DroidSans-Bold.ttf");

        add("DroidSansMono.ttf"); // Monospace

        add("DroidSansArmenian.ttf");

        add("DroidSansEthiopic-Bold.ttf");
        add("DroidSansEthiopic-Regular.ttf");

        add("DroidSansGeorgian.ttf");

        add("DroidSansHebrew-Bold.ttf");
        add("DroidSansHebrew-Regular.ttf");

        add("DroidSansJapanese.ttf");

        add("DroidSansThai.ttf");

        add("NanumGothic.ttf"); // Korean

        add("DroidSansFallback.ttf");
        add("DroidSansFallbackLegacy.ttf");

        // Serif
        add("DroidSerif-Bold.ttf");
        add("DroidSerif-Italic.ttf");
        add("DroidSerif-BoldItalic.ttf");

        // Arabic/Persian
        add("DroidKufi-Regular.ttf");
        add("DroidKufi-Bold.ttf");

        add("DroidNaskh-Regular.ttf");
        add("DroidNaskh-Bold.ttf");

        add("MTLc3m.ttf");
        add("MTLmr3m.ttf");


        // Other
        add("AndroidClock.ttf");
        add("AndroidClock_Highlight.ttf");
        add("AndroidClock_Solid.ttf");
        add("Clockopia.ttf");

    }

    public FontFileList() {
        super();

        // Begin building the list
        addFontsInOrder();
    }

    /* Helper constructor */
    public FontFileList(String sFontFile) {
        super();
        // super.add bypasses the override, so this entry is stored exactly as passed, with no
        // prefix, and a null is stored rather than ignored.
        super.add(sFontFile);   // Must be first

        // Build rest of list
        addFontsInOrder();
    }

    /* Override add to prepend the filenames with the standard path of "/system/fonts/" */
    @Override
    public boolean add(String sFontFile) {
        // Simply ignore nulls.
        if (sFontFile == null) {
            return false;
        }
        // "DroidSans.ttf" is stored as "/system/fonts/DroidSans.ttf", and ArrayList.add returns
        // true.
        return super.add(("/system/fonts/" + sFontFile));
    }
}
