/*
 * Recovers the original PDF bytes and the embedded drawing from a file that carries Daltetro
 * metadata. extractOriginalPdf first opens the file with iText and follows the trailer's
 * XXDaltetro reference to a dictionary that holds OriginalPdfSize and a DaltetroDom stream. It
 * parses that stream into a multi-page drawing. The iText reader is closed before the second phase
 * starts. That phase copies the first OriginalPdfSize bytes of the raw file into the output file,
 * using the length that DaltetroMetadataWriter stored.
 */
package torvira;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.itextpdf.text.pdf.PRIndirectReference;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

public class DaltetroMetadataReader {
    
    /**
     * Throws DaltetroMetadataMissingException when the XXDaltetro entry or its fields are absent.
     */
    public DaltetroPdfInfo extractOriginalPdf(File sourceFile, File originalOutputFile) throws IOException, DaltetroMetadataMissingException {
        // The reader is opened for random access by path, and the finally below closes it whether
        // parsing succeeds or throws.
        PdfReader reader = new PdfReader(new RandomAccessFileOrArray(sourceFile.getAbsolutePath()), new String("").getBytes());
        
        DaltetroPdfInfo pdfInfo;
        
        try {
            // The cast fails with ClassCastException if XXDaltetro is not an indirect reference.
            PdfIndirectReference daltetroDomReference = (PRIndirectReference) reader.getTrailer().get(new PdfName("XXDaltetro", true));

            if (daltetroDomReference == null) {
                throw new DaltetroMetadataMissingException();
            }

            // Resolves the reference's object number to the dictionary that DaltetroMetadataWriter
            // added under XXDaltetro.
            PdfDictionary daltetroDomObject = (PdfDictionary) reader.getPdfObject(daltetroDomReference.getNumber());
            
        
            PdfNumber originalPdfSize = (PdfNumber) daltetroDomObject.get(new PdfName("OriginalPdfSize", true));
            PRIndirectReference daltetroDomInfo = (PRIndirectReference) daltetroDomObject.get(new PdfName("DaltetroDom", true));
            PRStream daltetroDomStream = daltetroDomInfo == null ? null : (PRStream) reader.getPdfObject(daltetroDomInfo.getNumber());
            
            // A missing DaltetroDom entry leaves daltetroDomStream null and is reported here.
            if (originalPdfSize == null || daltetroDomStream == null) {
                throw new DaltetroMetadataMissingException();
            }
            
            // getStreamBytes returns the stream's decoded bytes, which are turned into text with
            // the platform default charset and then parsed.
            StringReader stringReader = new StringReader(new String(PdfReader.getStreamBytes(daltetroDomStream)));
            SkitchDomDocumentParser parser = new SkitchDomDocumentParser();
            SkitchMultipageDomDocument drawing = parser.parserMutlipageDocument(stringReader);
            // pdfInfo is assigned only when no exception was thrown, so it is always set once
            // execution reaches the copy phase.
            pdfInfo = new DaltetroPdfInfo(originalPdfSize.intValue(), drawing);
        } finally {
            reader.close();
        }
        
        int intSize = pdfInfo.getPdfSize();
        
        InputStream inputStream = new FileInputStream(sourceFile);
        OutputStream outputStream;
        try {
            // If opening the output fails, the already opened input is closed before the exception
            // is rethrown, so no file handle is left open.
            outputStream = new FileOutputStream(originalOutputFile);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        
        try {
            byte buffer[] = new byte[4096];
            // Copies in chunks of at most 4096 bytes. For example, a size of 10000 asks for 4096,
            // 4096 and then 1808 bytes. read may return fewer bytes than asked, and intSize counts
            // down only by what was actually read. End of file stops the loop early and leaves a
            // shorter output.
            while (intSize > 0) {
                int readSize = Math.min(intSize, 4096);
                int bytesRead = inputStream.read(buffer, 0, readSize);
                if (bytesRead == -1) {
                    break;
                }
                intSize -= bytesRead;
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            // Both streams are closed even when a read or write fails.
            outputStream.close();
            
            inputStream.close();
        }
        
        return pdfInfo;
    }
}
