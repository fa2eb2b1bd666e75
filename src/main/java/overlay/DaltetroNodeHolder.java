package overlay;

import com.evernote.skitchkit.models.SkitchDomNode;

/**
 * Holds a node.
 */
public class DaltetroNodeHolder {
    private SkitchDomNode node = null;
    public DaltetroNodeHolder(SkitchDomNode node)
    {
        this.node = node;
    }
    public void setNode(SkitchDomNode node)
    {
        this.node = node;
    }
    /**
     * Identity comparison only: two distinct node objects with equal content still count as
     * different, and a null argument differs whenever a node is held.
     */
    public boolean differsFrom(SkitchDomNode o) {
        // compare the two nodes superficially (identity) just to see
        // if they are pointing to the same Node
        return o != this.node;
    }
}
