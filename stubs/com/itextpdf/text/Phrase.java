// Stand-in for iText 5 (com.itextpdf.text.Phrase): a list of text runs (as in iText it is a List,
// so callers can reorder it); built from an OpenPDF phrase.
package com.itextpdf.text;

import java.util.ArrayList;
import java.util.List;

public class Phrase extends ArrayList<Element> implements Element {

    /** Wraps the chunks of a phrase that OpenPDF returned. */
    public static Phrase of(com.lowagie.text.Phrase phrase) {
        Phrase result = new Phrase();
        for (com.lowagie.text.Element element : phrase) {
            if (element instanceof com.lowagie.text.Chunk) {
                result.add(new Chunk((com.lowagie.text.Chunk) element));
            }
        }
        return result;
    }

    /** The runs in their current order. */
    public List<Chunk> getChunks() {
        List<Chunk> chunks = new ArrayList<>();
        for (Element element : this) {
            if (element instanceof Chunk) {
                chunks.add((Chunk) element);
            }
        }
        return chunks;
    }
}
