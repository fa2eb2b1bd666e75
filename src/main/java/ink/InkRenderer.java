package ink;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Renders an ink page (a PNG that carries the ink chunks, see {@link InkSignature}) as a plain PNG
 * whose longer side is at most maxSize pixels; smaller pages keep their size.
 */
public class InkRenderer {

    private final InputStream in;
    private final int maxSize;

    public InkRenderer(InputStream in, int maxSize) {
        this.in = in;
        this.maxSize = maxSize;
    }

    /** Writes the page to out; throws when the input is not a readable image. */
    public void render(OutputStream out) throws IOException {
        Bitmap page = BitmapFactory.decodeStream(in);
        if (page == null) {
            throw new IOException("ink page is not a readable image");
        }
        Bitmap result = page;
        try {
            int longer = Math.max(page.getWidth(), page.getHeight());
            if (longer > maxSize && maxSize > 0) {
                float scale = maxSize / (float) longer;
                result = Bitmap.createScaledBitmap(page, Math.max(1, Math.round(page.getWidth() * scale)),
                        Math.max(1, Math.round(page.getHeight() * scale)), true);
            }
            if (!result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("could not write the ink page as PNG");
            }
            out.flush();
        } finally {
            if (result != page) {
                result.recycle();
            }
            page.recycle();
        }
    }
}
