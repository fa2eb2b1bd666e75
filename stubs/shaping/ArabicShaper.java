// Stand-in for the PDF library's Arabic ligaturizer (run direction + options, shape(text)): hands
// the letter shaping on to Android's ICU ArabicShaping.
package shaping;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Replaces Arabic letters by their joined presentation forms so that a PDF font without shaping
 * support draws connected text. The run direction follows the PDF library's codes (2 = left to
 * right, 3 = right to left); options 0 = default shaping.
 */
public class ArabicShaper {

    public static final int RUN_DIRECTION_LTR = 2;
    public static final int RUN_DIRECTION_RTL = 3;

    private final int runDirection;
    private final int options;

    public ArabicShaper(int runDirection, int options) {
        this.runDirection = runDirection;
        this.options = options;
    }

    /**
     * The shaped text, in logical order (the caller reverses right-to-left runs itself); the text
     * unchanged if it cannot be shaped.
     */
    public String shape(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        int flags = ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_GROW_SHRINK
                | ArabicShaping.TEXT_DIRECTION_LOGICAL;
        try {
            return new ArabicShaping(flags | options).shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }
    }
}
