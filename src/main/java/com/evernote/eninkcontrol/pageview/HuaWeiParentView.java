package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the pen-kit engine's drawing view. The engine view saves what it shows to a file; the
 * parent is told when the page store has saved the page.
 */
public class HuaWeiParentView extends FrameLayout {

    /** The engine's drawing surface. */
    public static class EngineView extends View {

        public EngineView(Context context) {
            super(context);
        }

        /** Writes what the view shows as a PNG file; false when it has no size or on failure. */
        public boolean save(String path) {
            if (getWidth() <= 0 || getHeight() <= 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(path)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return false;
            } finally {
                bitmap.recycle();
            }
        }
    }

    private final EngineView mEngineView;
    private int mSavedPages;

    public HuaWeiParentView(Context context) {
        this(context, null);
    }

    public HuaWeiParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEngineView = new EngineView(context);
        addView(mEngineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public EngineView getEngineView() {
        return mEngineView;
    }

    /** Called once the page store has written the page. */
    public void onPageSaved() {
        mSavedPages++;
    }

    public int getSavedPageCount() {
        return mSavedPages;
    }
}
