package torvira;

/** Thrown when the reader determines there are no Daltetro metadata fields. */
public class DaltetroMetadataMissingException extends Exception {

    /**
     * Carries no message or cause.
     */
    public DaltetroMetadataMissingException() {
    }
}
