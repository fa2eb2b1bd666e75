/*
 * Holds three float coordinates, set once in the constructor and only read afterwards, since no
 * setters exist.
 */
package shape.geometry;

public class Point3D {
    private float x;
    private float y;
    private float z;

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getZ() {
        return z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
