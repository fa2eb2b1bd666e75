/*
 * Paints a translucent black layer over its whole area, then cuts a fully transparent rectangle
 * for each target found on screen. Targets are looked up again on every draw, so a view that
 * moves, appears or hides is followed on the next redraw.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Dims the screen except around the target views, to point the user at them.
 */
public class RectSpotlightView extends View {

    /** A view of an activity, found by id when the spotlight is drawn. */
    public static class ViewTarget {
        private final Activity activity;
        private final int viewId;

        public ViewTarget(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        /** The target's bounds on screen, or null when the view is not there. */
        public Rect getScreenRect() {
            View view = activity.findViewById(viewId);
            // Absent or hidden views give null, and onDraw then leaves that area dimmed.
            if (view == null || !view.isShown()) {
                return null;
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        }
    }

    private final List<ViewTarget> targets = new ArrayList<>();
    private final Paint dim = new Paint();
    private final Paint clear = new Paint();

    public RectSpotlightView(Context context) {
        super(context);
        // Alpha 160 of 255 gives a black layer of about 63% opacity.
        dim.setColor(Color.argb(160, 0, 0, 0));
        clear.setColor(Color.TRANSPARENT);
        clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        // The software layer gives the view its own bitmap, so CLEAR erases just the dim pixels
        // drawn here and what lies beneath shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void addTarget(ViewTarget target) {
        targets.add(target);
        // Redraws so the new hole appears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        int[] own = new int[2];
        getLocationOnScreen(own);
        for (ViewTarget target : targets) {
            Rect rect = target.getScreenRect();
            if (rect != null) {
                // Turns screen coordinates into this view's coordinates: with the view at (0, 50)
                // and a target at (100, 150), the hole is drawn at (100, 100).
                rect.offset(-own[0], -own[1]);
                canvas.drawRect(rect, clear);
            }
        }
    }
}
