/*
 * Holds an immutable latitude and longitude, using NaN for unknown, and an altitude that may be
 * null. It writes itself to database columns through ContentValues and travels as a Parcelable.
 * Altitude is written only when the coordinates are valid.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note's geographic position: latitude and longitude, and an altitude that may be unknown.
 * {@link #EMPTY} stands for no position.
 */
public final class Position implements Parcelable {

    /**
     * NaN coordinates make isValid false; Double.compare treats NaN as equal to NaN, so this
     * equals any other position with NaN coordinates and no altitude.
     */
    public static final Position EMPTY = new Position(Double.NaN, Double.NaN, null);

    private final double latitude;
    private final double longitude;
    private final Double altitude;

    public Position(double latitude, double longitude, Double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null when unknown. */
    public Double getAltitude() {
        return altitude;
    }

    /** Whether latitude and longitude are both known. */
    public boolean isValid() {
        // Only NaN counts as unknown; out-of-range values such as a latitude of 200 still pass.
        return !Double.isNaN(latitude) && !Double.isNaN(longitude);
    }

    /**
     * Writes the "latitude", "longitude" and "altitude" columns. Unknown values are written as
     * nulls when {@code writeNulls} is set, otherwise left out.
     */
    public void putValues(ContentValues values, boolean writeNulls) {
        // Both coordinates are written together or not at all.
        if (isValid()) {
            values.put("latitude", latitude);
            values.put("longitude", longitude);
        } else if (writeNulls) {
            values.putNull("latitude");
            values.putNull("longitude");
        }
        // Altitude depends on valid coordinates: Position(NaN, NaN, 12.0) writes three nulls with
        // writeNulls and nothing without it.
        if (isValid() && altitude != null) {
            values.put("altitude", altitude);
        } else if (writeNulls) {
            values.putNull("altitude");
        }
    }

    public void putInto(ContentValues values, boolean writeNulls) {
        putValues(values, writeNulls);
    }

    public void putPositionValues(ContentValues values, boolean writeNulls) {
        putValues(values, writeNulls);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Position)) return false;
        Position p = (Position) o;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which matches how Double.hashCode behaves.
        return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0
                && (altitude == null ? p.altitude == null : altitude.equals(p.altitude));
    }

    @Override
    public int hashCode() {
        // Double.hashCode agrees with Double.compare, so positions that are equal hash alike.
        int h = Double.hashCode(latitude);
        h = 31 * h + Double.hashCode(longitude);
        return 31 * h + (altitude != null ? altitude.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Position(" + latitude + ", " + longitude + ", " + altitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // writeValue records a type tag, so a null altitude survives the round trip as null.
        dest.writeValue(altitude);
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            // readValue gives back either null or a Double; the two readDouble calls run left to
            // right, matching the write order.
            return new Position(in.readDouble(), in.readDouble(), (Double) in.readValue(Double.class.getClassLoader()));
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
