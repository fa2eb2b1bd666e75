/*
 * Mutable settings for a drop shadow: blur radius, vertical offset and color, read by the
 * renderers. There is no horizontal offset, so the renderers shift shadows only vertically.
 */
package app.shadow;

public class ShadowStyle {
    private float radius;
    private float offsetY;
    private int color;

    public int getColor() {
        return color;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getRadius() {
        return radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
