/*
 * Embeds a serialized drawing into a PDF being stamped, so that DaltetroMetadataReader can later
 * recover the drawing and the original file. writeMetadata serializes the document into a stream
 * object. It builds an XXDaltetro dictionary that holds the source file length as OriginalPdfSize
 * and an indirect reference to the stream as DaltetroDom. It then links that dictionary from the
 * trailer, and the stream, the dictionary and the trailer are all added to the stamper's writer
 * body.
 */
package torvira;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import java.io.IOException;
import java.security.InvalidParameterException;

//DaltetroDom --> Object stream
//
//XXDaltetro
//    OriginalPdfSize
//    DaltetroDom
public class DaltetroMetadataWriter {
    
    public DaltetroMetadataWriter() {
    }
    
    // See RenderContext for a holder of the PdfStamper object.
    public void writeMetadata(SkitchMultipageDomDocument doc, PdfStamper stamper) throws IOException, InvalidParameterException {
        PdfDictionary trailerDict = stamper.getReader().getTrailer();
        
        Object dict = PdfDictionary.e;
        Object type = PdfName.e;
        // The dictionary marks its own type as DaltetroInfo.
        PdfName xxDaltetroName = new PdfName("DaltetroInfo", true);
        
        final PdfDictionary xxDaltetroDict = new PdfDictionary();
        xxDaltetroDict.put(PdfName.C5, xxDaltetroName);
        
        // This is the length of the file the stamper's reader opened, and the reader later copies
        // exactly this many leading bytes back out.
        long fileLength = stamper.getReader().getFileLength();
        PdfNumber originalFileSize = new PdfNumber(fileLength);
        
        // The reference is reserved before the stream exists, so the dictionary can point to it
        // now; addToBody below binds the stream to it.
        PdfIndirectReference daltetroDomReference = stamper.getWriter().getPdfIndirectReference();
        PdfName daltetroDomName = new PdfName("DaltetroDom", true);
        
        String daltetroDomString = new SkitchDocumentSerializer().serialize(doc);
        // getBytes uses the platform default charset, the same one new String uses when the reader
        // decodes the stream.
        PdfStream daltetroDomObject = new PdfStream(daltetroDomString.getBytes());
        
        xxDaltetroDict.put(new PdfName("OriginalPdfSize", true), originalFileSize);
        xxDaltetroDict.put(daltetroDomName, daltetroDomReference);
        
        PdfIndirectReference xxDaltetroDomReference = stamper.getWriter().getPdfIndirectReference();
        PdfName xxDaltetroDomName = new PdfName("XXDaltetro", true);
        
        // Linked from the trailer under XXDaltetro, which is the key the reader looks up.
        trailerDict.put(xxDaltetroDomName, xxDaltetroDomReference);
        
        // The stream and the dictionary are written under their reserved references, and the
        // trailer is added last under its own indirect reference.
        stamper.getWriter().addToBody(daltetroDomObject, daltetroDomReference);
        stamper.getWriter().addToBody(xxDaltetroDict, xxDaltetroDomReference);
        stamper.getWriter().addToBody(trailerDict, trailerDict.getIndRef());
    }
    
}
