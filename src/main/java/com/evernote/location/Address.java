/*
 * Holds an immutable city, state and country, any of which may be null. It writes itself to
 * database columns through ContentValues, is read from cursor rows by CONVERTER, and travels
 * between components as a Parcelable. Equality and hashing compare all three fields, treating null
 * as equal only to null.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import query.StringConverter;

/**
 * The place of a note: city, state and country, each possibly unknown. {@link #EMPTY} stands for
 * no address.
 */
public final class Address implements Parcelable {

    /**
     * All three fields are null, so isValid returns false and this equals any other all-null
     * Address.
     */
    public static final Address EMPTY = new Address(null, null, null);

    /** Reads the columns "city", "state", "country" (in that order) of the cursor's row. */
    public static final StringConverter<Address> CONVERTER =
            c -> new Address(c.getString(0), c.getString(1), c.getString(2));

    private final String city;
    private final String state;
    private final String country;

    public Address(String city, String state, String country) {
        this.city = city;
        this.state = state;
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    /** Whether any of city, state and country is known. */
    public boolean isValid() {
        // A single known field is enough; for example, an address with only a country is valid.
        return city != null || state != null || country != null;
    }

    /**
     * Writes the "city", "state" and "country" columns. Unknown values are written as nulls when
     * {@code writeNulls} is set, otherwise left out.
     */
    public void putValues(ContentValues values, boolean writeNulls) {
        // The column names here must match the ones CONVERTER reads.
        put(values, "city", city, writeNulls);
        put(values, "state", state, writeNulls);
        put(values, "country", country, writeNulls);
    }

    /**
     * Same as putValues.
     */
    public void putInto(ContentValues values, boolean writeNulls) {
        putValues(values, writeNulls);
    }

    /**
     * Same as putValues.
     */
    public void putAddressValues(ContentValues values, boolean writeNulls) {
        putValues(values, writeNulls);
    }

    /**
     * Same as putValues.
     */
    public void writeTo(ContentValues values, boolean writeNulls) {
        putValues(values, writeNulls);
    }

    /**
     * With writeNulls, an unknown field clears its column; without it, an unknown field leaves an
     * existing column value untouched, which suits partial updates.
     */
    private static void put(ContentValues values, String column, String value, boolean writeNulls) {
        if (value != null) {
            values.put(column, value);
        } else if (writeNulls) {
            values.putNull(column);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares each field with a null-safe equals, so two all-null addresses are equal.
        if (this == o) return true;
        if (!(o instanceof Address)) return false;
        Address a = (Address) o;
        return same(city, a.city) && same(state, a.state) && same(country, a.country);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Mixes the fields with the factor 31, using 0 for null, which keeps it consistent with
        // equals.
        int h = city != null ? city.hashCode() : 0;
        h = 31 * h + (state != null ? state.hashCode() : 0);
        return 31 * h + (country != null ? country.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Unknown fields print as "null".
        return "Address(" + city + ", " + state + ", " + country + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order city, state, country must match the read order in createFromParcel.
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads land in city, state and
            // country in the order they were written.
            return new Address(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
