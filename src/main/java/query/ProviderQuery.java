package query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/**
 * A query being built: the target (a table or a content URI), the columns, the selection with
 * its arguments and the order. Subclasses run it against their kind of target.
 */
public abstract class ProviderQuery<Self extends ProviderQuery<Self, Target>, Target> {

    protected Target target;
    protected String[] projection;
    protected String selection;
    protected String[] selectionArgs;
    protected String sortOrder;

    protected abstract Self self();

    /** Runs the query on the target (a database or a query helper); null when it cannot run. */
    public abstract Cursor query(Object target);

    protected static void checkNotSet(Object value, String name) {
        if (value != null) {
            throw new IllegalStateException(name + " was already set");
        }
    }

    public Self from(Target target) {
        this.target = target;
        return self();
    }

    public Self select(String... columns) {
        this.projection = columns;
        return self();
    }

    public Self columns(String... columns) {
        return select(columns);
    }

    public Self projection(String... columns) {
        return select(columns);
    }

    /** Sets the selection; "col=?" clauses added by whereEquals are kept in front of it. */
    public Self where(String selection) {
        this.selection = this.selection == null ? selection : "(" + this.selection + ") AND (" + selection + ")";
        return self();
    }

    public Self whereSelection(String selection) {
        return where(selection);
    }

    /** Adds a selection with its arguments. */
    public Self whereSelection(com.evernote.provider.Selection selection) {
        where(selection.sql());
        return addArgs(selection.args());
    }

    /** Appends arguments for the selection's "?" marks, in order. */
    public Self argList(String... args) {
        return addArgs(args);
    }

    /** Appends arguments for the selection's "?" marks, in order. */
    public Self whereArgs(List<String> args) {
        return addArgs(args.toArray(new String[0]));
    }

    /** Adds "column=?" with the value as its argument. */
    public Self whereEquals(String column, Object value) {
        where(column + "=?");
        return addArgs(String.valueOf(value));
    }

    /** Appends arguments for the selection's "?" marks, in order. */
    public Self whereArgs(String... args) {
        return addArgs(args);
    }

    public Self withArgs(String... args) {
        return addArgs(args);
    }

    public Self args(String... args) {
        return addArgs(args);
    }

    public Self withArg(String arg) {
        return addArgs(arg);
    }

    private Self addArgs(String... args) {
        List<String> all = new ArrayList<>();
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        all.addAll(Arrays.asList(args));
        selectionArgs = all.toArray(new String[0]);
        return self();
    }

    public Self orderBy(String sortOrder) {
        this.sortOrder = sortOrder;
        return self();
    }

    /** Runs the query now and reads through the fetcher. */
    public CursorFetcher toFetcher(Object target) {
        Cursor cursor = null;
        if (target != null) {
            cursor = query(target);
        }
        return new CursorFetcher(cursor);
    }

    /** Runs the query when subscribed and emits each row converted. */
    public <R> Observable<R> observe(final Object target, final StringConverter<R> converter) {
        return Observable.defer(() -> Observable.fromIterable(toFetcher(target).fetchList(converter)));
    }
}
