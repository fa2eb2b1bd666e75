/*
 * Parses an SVG raw resource with AndroidSVG and wraps it in an SvgDocument; readFromResource must
 * succeed before build is called.
 */
package svg;

import android.content.res.Resources;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

/**
 * Reads an SVG image (e.g. a raw resource) with AndroidSVG.
 */
public class SvgBuilder {

    private SVG mSvg;

    public SvgBuilder readFromResource(Resources resources, int resId) throws IOException {
        try {
            mSvg = SVG.getFromResource(resources, resId);
        } catch (SVGParseException e) {
            // Parse errors surface as IOException, and mSvg keeps any image read earlier.
            throw new IOException(e);
        }
        return this;
    }

    public SvgDocument build() {
        // build without a successful read has nothing to wrap.
        if (mSvg == null) {
            throw new IllegalStateException("no SVG read");
        }
        return new SvgDocument(mSvg);
    }
}
