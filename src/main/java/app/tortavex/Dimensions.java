/*
 * Immutable width and height pair with value equality and a check for whether one size covers
 * another.
 */
package app.tortavex;

public class Dimensions {
    public final int height;
    public final int width;

    public Dimensions(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * True only when both width and height are at least those of o; null gives false. Example:
     * 100x50 covers 80x50 but not 80x60.
     */
    public boolean isAtLeast(Dimensions o) {
        if (o == null) {
            return false;
        }
        return this.width >= o.width && this.height >= o.height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Dimensions.class != obj.getClass()) {
            return false;
        }
        Dimensions areaInfo = (Dimensions) obj;
        return this.height == areaInfo.height && this.width == areaInfo.width;
    }

    @Override
    public int hashCode() {
        // Example: height 2 and width 3 give (2+31)*31+3 = 1026.
        return ((this.height + 31) * 31) + this.width;
    }

    @Override
    public String toString() {
        return "Area [height=" + this.height + ", width=" + this.width + "]";
    }
}
