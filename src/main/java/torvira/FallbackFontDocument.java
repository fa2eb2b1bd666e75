package torvira;

import com.evernote.skitchkit.models.SkitchDomText;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import shaping.ArabicShaper;

/**
 * Font selector whose fonts are tried in the order added, so every font added later acts as a
 * fallback for glyphs the earlier ones lack.
 */
public class FallbackFontDocument extends FontSelector {

    private List<File> fontFiles;
    private List<String> fontPaths;

    /** Default constructor which adds Helvetica and then the fonts from the default font path list. */
    public FallbackFontDocument() {
        // AttachmentGroup serves as the path list, so only the paths it yields are tried as
        // fallback fonts.
        this.fontPaths = new FontFileList();
        try {
            BaseFont bf;
            // Helvetica is added before the file fonts, so it is tried first for each character.
            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.EMBEDDED);
            this.addFont(new Font(bf, -1, -1, null));
        } catch (DocumentException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Runs even if Helvetica failed to load, so file fonts are still added.
        this.loadFontFiles();
    }

    /** After setting up the font paths, attempt to load the font files. */
    private void loadFontFiles() {
        List<File> fontFiles = new LinkedList<File>();
        // Paths whose file does not exist are dropped here, so fontFiles holds only existing
        // files.
        for (String fontPath : this.fontPaths) {
            File file = new File(fontPath);
            if (!file.exists()) {
                continue;
            }

            fontFiles.add(file);
        }
        this.fontFiles = fontFiles;

        for (File fontFile : this.fontFiles) {
            try {
                // IDENTITY_H encoding lets these fonts cover characters beyond WinAnsi.
                BaseFont bf = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                this.addFont(new Font(bf, -1, -1, null));
            } catch (Exception e) {
                // Skip font files that cannot be loaded
            }
        }
    }

    /**
     * Finds a font that gives the string a nonzero width; when several do,
     * the last loaded one is returned.
     * 
     * @throws FontNotFoundException If no font gives the string a nonzero width.
     */
    public BaseFont findFont(String text) throws FontNotFoundException {
        float highestWidth = 0;
        BaseFont highestWidthFont = null;
        // Each font file is loaded again on every call; highestWidth is never raised, so any
        // nonzero width replaces the earlier pick.
        for (File fontFile : this.fontFiles) {
            BaseFont bf;
            try {
                bf = BaseFont.createFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                // Width is measured at size 14; only whether it is above zero matters.
                float stringWidth = bf.getWidthPoint(text, 14);
                if (stringWidth > highestWidth) {
                    highestWidthFont = bf;
                }
            } catch (Exception e) {
                // Skip font files that cannot be loaded
            }
        }
        if (highestWidthFont == null) {
            throw new FontNotFoundException();
        } else {
            return highestWidthFont;
        }
    }
    
    public Phrase layoutText(String text, boolean rtl) {
        String shaped;
        SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(text);
        // The shaper options depend on the text direction
        if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            // The shaper options differ by direction (3 for right-to-left, 2 otherwise), so the
            // direction must be known before shaping.
            shaped = new ArabicShaper(3, 0).shape(text);
        } else {
            shaped = new ArabicShaper(2, 0).shape(text);
        }

        Phrase runs = this.process(shaped);
        // Runs are reversed only when the text reads right-to-left and the caller asks for it.
        if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT && rtl == true) {
            Collections.reverse(runs);
        }

        return runs;
    }

    /**
     * Uses only the given paths; unlike the default constructor, no Helvetica is added first.
     */
    public FallbackFontDocument(List<String> fontPaths) {
        this.fontPaths = fontPaths;
        this.loadFontFiles();
    }

}
