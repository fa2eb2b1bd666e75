// Stand-in for iText 5 (com.itextpdf.text.Chunk): a run of text in one font, from OpenPDF.
package com.itextpdf.text;

public class Chunk implements Element {
    private final com.lowagie.text.Chunk chunk;

    Chunk(com.lowagie.text.Chunk chunk) {
        this.chunk = chunk;
    }

    public Font getFont() {
        return Font.of(chunk.getFont());
    }

    public String getContent() {
        return chunk.getContent();
    }
}
