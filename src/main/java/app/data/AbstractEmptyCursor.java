/*
 * Base cursor whose typed getters return zero, null or false and which has no columns; subclasses
 * still supply getCount.
 */
package app.data;

import android.database.AbstractCursor;

public abstract class AbstractEmptyCursor extends AbstractCursor {

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public String[] getColumnNames() {
        // With no names, lookups of a column by name find nothing.
        return new String[]{};
    }

    @Override
    public String getString(int column) {
        return null;
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
