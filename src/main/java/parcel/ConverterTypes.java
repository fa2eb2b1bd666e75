package parcel;

import android.os.Parcel;

/**
 * Parcel helpers for values that may be null.
 */
public final class ConverterTypes {

    private ConverterTypes() {
    }

    /** Writes a presence flag and then the string. */
    public static void writeString(Parcel parcel, String value) {
        parcel.writeInt(value != null ? 1 : 0);
        if (value != null) {
            parcel.writeString(value);
        }
    }

    /** Reads what {@link #writeString(Parcel, String)} wrote. */
    public static String readString(Parcel parcel) {
        return parcel.readInt() != 0 ? parcel.readString() : null;
    }
}
