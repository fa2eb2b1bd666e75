// Stand-in for iText 5 (com.itextpdf.text.pdf.PdfReader): reads a PDF with OpenPDF's PdfReader.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;

/**
 * Each call is handed on to a wrapped OpenPDF PdfReader, and the objects it returns come back in
 * the matching com.itextpdf wrapper types, with null left as null.
 */
public class PdfReader {
    final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(RandomAccessFileOrArray source, byte[] ownerPassword) throws IOException {
        this(new com.lowagie.text.pdf.PdfReader(source.source, ownerPassword));
    }

    PdfReader(com.lowagie.text.pdf.PdfReader reader) {
        this.reader = reader;
    }

    public PdfDictionary getTrailer() {
        com.lowagie.text.pdf.PdfDictionary trailer = reader.getTrailer();
        return trailer == null ? null : new PdfDictionary(trailer);
    }

    public PdfObject getPdfObject(int number) {
        return PdfObject.of(reader.getPdfObject(number));
    }

    /** The decoded bytes of a stream. */
    public static byte[] getStreamBytes(PRStream stream) throws IOException {
        return com.lowagie.text.pdf.PdfReader.getStreamBytes((com.lowagie.text.pdf.PRStream) stream.object);
    }

    public long getFileLength() {
        return reader.getFileLength();
    }

    public Rectangle getPageSize(int pageNumber) {
        return Rectangle.of(reader.getPageSize(pageNumber));
    }

    public int getPageRotation(int pageNumber) {
        return reader.getPageRotation(pageNumber);
    }

    public void close() {
        reader.close();
    }
}
