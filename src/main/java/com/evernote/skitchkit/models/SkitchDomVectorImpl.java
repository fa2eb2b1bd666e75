/*
 * Stores a drawn shape as an SVG-style path string with line width and stroke and fill colours,
 * and turns that string into an android Path on demand through the static parser. The parser first
 * splits the string into tokens, then walks them with a current command that stays in force until
 * the next letter, consuming two, four or six numbers per segment. Subclasses reuse these fields
 * and the parser through the protected constructor that sets their own type name.
 */
package com.evernote.skitchkit.models;

import android.graphics.Path;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import app.annotation.AnnotationColor;

public class SkitchDomVectorImpl extends SkitchDomNodeImpl implements SkitchDomVector {

    public static final String TYPE = "Vector";

    private String mPath;
    private float mLineWidth;
    private SkitchDomColor mStrokeColor;
    private SkitchDomColor mFillColor;

    public SkitchDomVectorImpl() {
        super(TYPE);
    }

    /**
     * Lets subclasses register their own type name while sharing this storage and path parsing.
     */
    protected SkitchDomVectorImpl(String type) {
        super(type);
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public Path getAndroidPath() {
        // Parsed again from the stored string on every call, so each call returns a new Path and
        // reflects the latest setPath.
        return parsePath(mPath);
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    @Override
    public SkitchDomColor getStrokeColor() {
        return mStrokeColor;
    }

    @Override
    public void setStrokeColor(SkitchDomColor color) {
        mStrokeColor = color;
    }

    @Override
    public SkitchDomColor getFillColor() {
        return mFillColor;
    }

    @Override
    public void setFillColor(SkitchDomColor color) {
        mFillColor = color;
    }

    @Override
    public AnnotationColor getColor() {
        // Stroke takes precedence; the fill colour is used only when no stroke colour is set, and
        // null comes back when neither is.
        SkitchDomColor color = mStrokeColor != null ? mStrokeColor : mFillColor;
        return color == null ? null : color.toAnnotationColor();
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute((SkitchDomVector) this);
    }

    /**
     * Reads an SVG-style path string with absolute M, L, Q, C and Z commands (numbers separated
     * by spaces or commas; a command letter may be left out when it repeats).
     */
    public static Path parsePath(String pathString) {
        // A null string yields an empty Path rather than null.
        Path path = new Path();
        if (pathString == null) {
            return path;
        }
        // Example: "M10,20 L30 40Z" becomes "M10 20 L30 40Z", then " M 10 20  L 30 40 Z ", and
        // splits into M, 10, 20, L, 30, 40, Z. An empty string splits into a single empty token,
        // which the loop skips.
        String[] tokens = pathString.replace(",", " ")
                .replaceAll("([MmLlQqCcZz])", " $1 ").trim().split("\\s+");
        // Starting in M means numbers before any letter are read as a move.
        char command = 'M';
        int i = 0;
        while (i < tokens.length) {
            String token = tokens[i];
            if (token.isEmpty()) {
                i++;
                continue;
            }
            char c = token.charAt(0);
            if (Character.isLetter(c)) {
                // A lowercase letter is handled like its uppercase form. A letter token the regex
                // did not split out, for another command, is dropped whole and the numbers after
                // it fall through to the default branch.
                command = Character.toUpperCase(c);
                i++;
                if (command == 'Z') {
                    path.close();
                }
                continue;
            }
            switch (command) {
                case 'M':
                    path.moveTo(num(tokens, i), num(tokens, i + 1));
                    i += 2;
                    // After a move, further coordinate pairs are lines, so "M 0 0 5 5" moves to
                    // (0,0) and draws a line to (5,5).
                    command = 'L';
                    break;
                case 'L':
                    path.lineTo(num(tokens, i), num(tokens, i + 1));
                    i += 2;
                    break;
                case 'Q':
                    path.quadTo(num(tokens, i), num(tokens, i + 1), num(tokens, i + 2), num(tokens, i + 3));
                    i += 4;
                    break;
                case 'C':
                    path.cubicTo(num(tokens, i), num(tokens, i + 1), num(tokens, i + 2),
                            num(tokens, i + 3), num(tokens, i + 4), num(tokens, i + 5));
                    i += 6;
                    break;
                // Numbers under an unsupported command are skipped one token at a time.
                default:
                    i++;
                    break;
            }
        }
        return path;
    }

    private static float num(String[] tokens, int index) {
        // Missing trailing numbers read as 0; a token that is not a number makes parseFloat throw
        // NumberFormatException.
        return index < tokens.length ? Float.parseFloat(tokens[index]) : 0f;
    }
}
