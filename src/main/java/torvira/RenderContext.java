/*
 * Holds the PdfStamper and PdfReader for one PDF together with the Android resources, passed as
 * one unit to DaltetroPdfRenderer. The renderer takes the stamper, reader and resources from it at
 * construction. All values are set once in the constructor and only read afterward.
 */
package torvira;

import android.content.res.Resources;

import com.itextpdf.text.j_2;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

/** Container for the PdfStamper/PdfReader pair, the document and the resources used for rendering. */
public class RenderContext {

    private PdfStamper stamper;
    private PdfReader reader;
    private j_2 document;
    private Resources resources;

    public RenderContext(PdfStamper stamper, PdfReader reader,
                         j_2 document, Resources resources) {
        this.stamper = stamper;
        this.reader = reader;
        this.document = document;
        this.resources = resources;
    }

    public PdfStamper getStamper() {
        return this.stamper;
    }

    public PdfReader getReader() {
        return this.reader;
    }

    public Resources getResources() {
        return this.resources;
    }
}
