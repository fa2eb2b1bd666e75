/*
 * Value pair returned by the metadata reader: the byte length of the original PDF and the drawing
 * parsed from the embedded DaltetroDom stream.
 */
package torvira;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

public class DaltetroPdfInfo {
    private int pdfSize;
    private SkitchMultipageDomDocument document;
    
    public DaltetroPdfInfo(int pdfSize, SkitchMultipageDomDocument document) {
        this.pdfSize = pdfSize;
        this.document = document;
    }
    
    public int getPdfSize() {
        return this.pdfSize;
    }
    
    public SkitchMultipageDomDocument getDocument() {
        return this.document;
    }
}
