package hit;

import android.graphics.Matrix;
import android.graphics.Region;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;

/** Finds which drawing node lies under a touch point of the markup canvas. */
public interface HitDetector {

    /** A small region around the point, in view coordinates. */
    Region regionAround(float x, float y);

    boolean hitTest(Traversable object, float x, float y);

    /** The view-to-document transform used for the tests. */
    void setTransform(Matrix transform);

    /** The top-most node under {@code region} among {@code root}'s children, or null. */
    SkitchDomNode findHitNode(SkitchDomNode root, Region region);

    SkitchDomNode hitTestDocument(SkitchDomDocument document, float x, float y);
}
