package anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pictures of views, to animate in their place while the views themselves change.
 */
public final class ViewSnapshot {

    private ViewSnapshot() {
    }

    /**
     * An ImageView showing {@code view} as it is drawn now, with the view's size (the caller
     * places it).
     */
    public static ImageView createSnapshot(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ImageView image = new ImageView(view.getContext());
        image.setImageBitmap(bitmap);
        image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return image;
    }
}
