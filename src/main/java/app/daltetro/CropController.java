/*
 * Applies a pending crop to a bitmap element. The crop rect, kept in frame coordinates, is mapped
 * into bitmap pixels and those pixels are cut out. The element's frame, crop and bitmap are then
 * updated together.
 */
package app.daltetro;

import android.graphics.Bitmap;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomRect;

import transform.ViewTransform;

public class CropController {
    private SkitchDomBitmap daltetroBitmap;

    public CropController(SkitchDomBitmap daltetroBitmap) {
        this.daltetroBitmap = daltetroBitmap;
    }

    public boolean hasCropRect() {
        return this.daltetroBitmap.getCropRect() != null;
    }

    public void applyCrop() {
        if (this.daltetroBitmap.getCropRect() == null || this.daltetroBitmap.getBitmap() == null || this.daltetroBitmap.getCropRect().getWidth() == 0.0f || this.daltetroBitmap.getCropRect().getHeight() == 0.0f) {
            return;
        }
        Bitmap croppedBitmap;
        SkitchDomRect originalCropRect = this.daltetroBitmap.getCropRect();
        ViewTransform transform = this.daltetroBitmap.getFrameToBitmapMatrix();
        // Map the crop rect from frame coordinates into bitmap pixels
        SkitchDomRect croppingRect = new SkitchDomRect(this.daltetroBitmap.getCropRect());
        // Mapping a copy leaves the stored crop rect in frame coordinates, which setFrame needs
        // below.
        transform.mapRect(croppingRect);
        // Mapped values are truncated to ints. A crop 0.6 pixels wide becomes 0 and is ignored,
        // and an offset of 10.7 starts at pixel 10.
        if ((int) croppingRect.getWidth() <= 0 || (int) croppingRect.getHeight() <= 0) {
            return;
        }
        croppedBitmap = Bitmap.createBitmap(this.daltetroBitmap.getBitmap(), (int) croppingRect.getX(), (int) croppingRect.getY(), (int) croppingRect.getWidth(), (int) croppingRect.getHeight());
        // originalCropRect was read before the crop is cleared. The new bitmap covers exactly the
        // old crop area, and the rewrite flag marks the element as changed.
        this.daltetroBitmap.setFrame(originalCropRect);
        this.daltetroBitmap.setCropRect(null);
        this.daltetroBitmap.setBitmap(croppedBitmap);
        this.daltetroBitmap.setNeedingRewriting(true);
    }

    /**
     * Assumes a crop rect is set, so call hasCropRect first.
     */
    public boolean isCropRectEmpty() {
        return this.daltetroBitmap.getCropRect().getHeight() == 0.0f || this.daltetroBitmap.getCropRect().getWidth() == 0.0f;
    }
}
