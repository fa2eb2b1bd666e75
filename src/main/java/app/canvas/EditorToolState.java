package app.canvas;

import android.content.Context;

import com.evernote.skitchkit.views.ScrollableDaltetroPDFView;

/**
 * The tool and selection state of the multi-page PDF editor: a CanvasModel that also knows the
 * scrolling view holding the pages.
 */
public class EditorToolState extends CanvasModel {
    private ScrollableDaltetroPDFView multiDaltetroView;

    public EditorToolState(Context context, ScrollableDaltetroPDFView view) {
        super(context);
        this.multiDaltetroView = view;
    }

    public void setMultiDaltetroView(ScrollableDaltetroPDFView view) {
        this.multiDaltetroView = view;
    }

    public ScrollableDaltetroPDFView getMultiDaltetroView() {
        return multiDaltetroView;
    }
}
