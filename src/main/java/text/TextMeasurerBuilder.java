package text;

import android.content.Context;

/**
 * Makes a {@link TextMeasurer} for the screen of the given context.
 */
public class TextMeasurerBuilder {

    private final Context context;
    private float defaultSize = 24f;

    public TextMeasurerBuilder(Context context) {
        this.context = context;
    }

    /** The font size used for texts without one. */
    public TextMeasurerBuilder defaultSize(float size) {
        this.defaultSize = size;
        return this;
    }

    public TextMeasurer build() {
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        return new TextMeasurer(defaultSize, density);
    }
}
