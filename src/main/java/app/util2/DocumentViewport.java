package app.util2;

import android.graphics.PointF;

import com.evernote.skitchkit.models.SkitchDomDocument;

import transform.ViewTransform;

/** A view showing one or more annotated pages (documents) that drawing operations map into. */
public interface DocumentViewport {

    /** Index of the page under the view point. */
    int pageIndexAt(float x, float y);

    int getPageCount();

    /** Whether some page lies under the point. */
    boolean selectAt(PointF point);

    SkitchDomDocument getDocument(int pageIndex);

    /** Page (model) to view coordinates. */
    ViewTransform getPageMatrix(int pageIndex);

    /** View to page (model) coordinates. */
    ViewTransform getInverseMatrix(int pageIndex);

    void panBy(float x, float y);
}
