/*
 * Gathers points in insertion order; getPoints returns the live list, so changes made through it
 * show here.
 */
package shape.geometry;

import java.util.ArrayList;
import java.util.List;

public class PointList {
    ArrayList<Point3D> points = new ArrayList<>();

    public ArrayList<Point3D> getPoints() {
        return points;
    }

    public void addPoints(List<Point3D> pointList) {
        points.addAll(pointList);
    }
}
