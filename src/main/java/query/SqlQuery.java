package query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A small SELECT on one table of a database: columns, equality conditions (values passed as
 * arguments), then the first row converted to a value.
 */
public final class SqlQuery {

  private final String table;
  private String[] columns;
  private final StringBuilder selection = new StringBuilder();
  private final List<String> args = new ArrayList<>();

  private SqlQuery(String table) {
    this.table = table;
  }

  public static SqlQuery fromTable(@NonNull String table) {
    return new SqlQuery(table);
  }

  public SqlQuery select(String... columns) {
    this.columns = columns;
    return this;
  }

  /** Adds "column = value" (ANDed with earlier conditions). */
  public SqlQuery where(@NonNull String column, String value) {
    if (selection.length() > 0) {
      selection.append(" AND ");
    }
    selection.append(column).append("=?");
    args.add(value);
    return this;
  }

  public Result query(@NonNull SQLiteDatabase db) {
    Cursor cursor = db.query(table, columns, selection.length() > 0 ? selection.toString() : null,
        args.toArray(new String[0]), null, null, null);
    return new Result(cursor);
  }

  /** The rows of a query; reading closes the cursor. */
  public static final class Result {
    private final Cursor cursor;

    Result(Cursor cursor) {
      this.cursor = cursor;
    }

    /** The first row converted, or empty when there is no row or the value is null. */
    public <T> Optional<T> map(@NonNull ValueConverter<T> converter) {
      try {
        if (cursor != null && cursor.moveToFirst()) {
          return Optional.ofNullable(converter.convert(cursor));
        }
        return Optional.empty();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }
}
