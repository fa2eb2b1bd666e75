/*
 * Renders a path's drop shadow into a new ARGB bitmap whose margins are sized from the shadow blur
 * and offset. The path is moved so that its bounds begin at half the margin, then drawn with a
 * filled black shadow-layer paint. The returned ShadowBitmap records that shift as its pivot.
 */
package app.shadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.core.BitmapLoader;
import shadow.ShadowCreator;

public class ShadowBitmapCreator implements ShadowCreator {
    private Paint paint  = createPaint();

    public Paint createPaint() {
        Paint id = new Paint();
        id.setStrokeJoin(Paint.Join.ROUND);
        id.setAntiAlias(true);
        id.setStrokeCap(Paint.Cap.ROUND);
        id.setStrokeWidth(1f);
        id.setStyle(Paint.Style.FILL);
        id.setColor(Color.BLACK);
        id.setShadowLayer(2f, 0f, 2f, Color.BLACK);
        return id;
    }

    public ShadowBitmap createShadow(android.graphics.Path strokePath, float shadowRadius, float offsetX, float offsetY) {
        if(paint == null){
            throw new IllegalStateException("must set paint before you can create a shadow");
        }
        RectF strokeBounds = new RectF();
        strokePath.computeBounds(strokeBounds, true);

        float outterRadius = Math.abs(offsetX) + shadowRadius;
        float outterRadius2 = Math.abs(offsetY) + shadowRadius;

        // The margin is four times the rounded-up reach on each axis, split half per side. For
        // example, radius 3 and offsetX -2 give a reach of 5, a width margin of 20, and a path
        // that starts 10 pixels in.
        int bitmapWidth = ((int) Math.ceil(outterRadius)) * 4;
        int bitmapHeight = ((int) Math.ceil(outterRadius2)) * 4;

        float drawOffsetX = bitmapWidth / 2.0f;
        float drawOffsetY = bitmapHeight / 2.0f;

        int width = (int) strokeBounds.width();
        int height = (int) strokeBounds.height();
        Bitmap bitmap = BitmapLoader.allocateBitmap("BitmapShadowCreatorImpl",
                width + bitmapWidth, height + bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        Matrix transform = new Matrix();
        transform.postTranslate(-strokeBounds.left, -strokeBounds.top);
        transform.postTranslate(drawOffsetX, drawOffsetY);
        // Transforms the caller's path in place, so after this call it is in bitmap coordinates.
        strokePath.transform(transform);
        // Replaces the shadow set in createPaint with the requested radius and offsets.
        paint.setShadowLayer(shadowRadius, offsetX, offsetY, Color.BLACK);
        canvas.drawPath(strokePath, paint);
        return new ShadowBitmap(bitmap, drawOffsetX, drawOffsetY);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
