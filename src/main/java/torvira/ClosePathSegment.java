/*
 * Closes the current subpath on a PDF content stream; a null stream is ignored.
 */
package torvira;

import com.itextpdf.text.pdf.PdfContentByte;

public class ClosePathSegment extends PathSegment {
    
    @Override
    public void draw(PdfContentByte pb) {
        if (pb == null) {
            return;
        }
        pb.closePath();
    }

}
