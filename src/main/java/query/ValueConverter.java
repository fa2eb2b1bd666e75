package query;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads one value from the current row of a cursor (its first column).
 */
public interface ValueConverter<T> {

  @Nullable
  T convert(@NonNull Cursor cursor);

  /** The first column as a Long; null when it is SQL NULL. */
  ValueConverter<Long> LONG = new ValueConverter<Long>() {
    @Nullable
    @Override
    public Long convert(@NonNull Cursor cursor) {
      return cursor.isNull(0) ? null : cursor.getLong(0);
    }
  };
}
