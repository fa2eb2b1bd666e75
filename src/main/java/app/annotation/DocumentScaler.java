/*
 * Computes a document's content scale factor and writes it onto a SkitchDomDocument. The factor
 * starts from display density and is adjusted by whichever scaling input the constructor stored: a
 * ViewTransform, or a reference and target size pair.
 */
package app.annotation;

import android.content.res.Resources;

import com.evernote.skitchkit.models.SkitchDomDocument;

import transform.ViewTransform;

public class DocumentScaler {

    private Resources resources;

    private ViewTransform scaleInfo;

    private Float referenceSize;

    private Float targetSize;

    /**
     * Resources is required by both constructors because applyContentScale always reads display
     * density from it.
     */
    public DocumentScaler(final Resources resources, final ViewTransform scaleInfo) {

        if (resources == null) {
            throw new IllegalArgumentException("Can not give null resources");
        }
        this.resources = resources;

        this.scaleInfo = scaleInfo;
    }

    public DocumentScaler( final Resources resources, final Float referenceSize, final Float targetSize ) {

        if (resources == null) {
            throw new IllegalArgumentException("Can not give null resources");
        }
        this.resources = resources;

        this.referenceSize = referenceSize;
        this.targetSize = targetSize;
    }

    public void applyContentScale( SkitchDomDocument document ) {

        float scale = resources.getDisplayMetrics().density;

        // The ViewTransform takes precedence over the size pair; if neither is set, the factor is
        // plain density.
        if( scaleInfo != null ) {

            // With density 2 and a transform scale of 0.5, the factor is 2 × 2 × 1.6 = 6.4.
            scale *= (1.0f / scaleInfo.getScale()) * 1.6f;
        } else if( referenceSize != null ) {
            // The stored sizes form a ratio target/reference, e.g. density 2, reference 1000,
            // target 500 gives 2 × 0.5 = 1.0.
            float answer = 1.0f / referenceSize;
            scale *= (answer * targetSize);
        }

        document.setContentScaleFactor(scale);
    }

}
