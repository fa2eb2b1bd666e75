/*
 * Static null-tolerant helpers for lists, arrays, typed resource arrays and string arrays, plus an
 * error mapper. As an RxJava Function it turns any error into the Integer -1, which
 * ResponseModel.checkForUpdate uses as the fallback for the bundled-asset channel version.
 */
package com.evernote.util;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils implements io.reactivex.functions.Function {
    /**
     * The argument is not kept, so instances carry no state.
     */
    public CollectionUtils(ResponseModel responseModel) {
    }

    /**
     * Always returns a new mutable list, empty for null input, so callers can change it without
     * touching the source.
     */
    public static List copyList(List list) {
        if (list == null) {
            return new ArrayList();
        }

        return new ArrayList(list);
    }

    /** True when the array holds an element equal to item (false for a null item or array). */
    public static boolean contains(Object item, Object[] array) {
        return containsItem(item, array);
    }

    /** True when the collection holds an element equal to item (false for a null item or collection). */
    public static boolean contains(Object item, java.util.Collection<?> collection) {
        return item != null && collection != null && collection.contains(item);
    }

    public static boolean containsItem(Object item, Object[] array) {
        if (array != null && item != null) {
            for (Object element : array) {
                // Null elements are skipped and equals is called on the element, so the element's
                // equals decides a match.
                if (element != null && element.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        // Two nulls count as equal; a null first against a non-null second gives false.
        return first == second || (first != null && first.equals(second));
    }

    public static boolean isValidIndex(int index, List list) {
        if (list == null) {
            return false;
        }
        // Valid indexes run from 0 to size minus 1, so an empty list has none.
        if (index < 0 || index >= list.size()) {
            return false;
        }
        return true;
    }

    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isArrayNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int[] getResourceIds(@Nullable TypedArray typedArray) {
        int i = 0;
        if (typedArray == null) {
            return null;
        }
        int length = typedArray.length();
        int[] resourceIds = new int[length];
        int count = 0;
        while (i < length) {
            // -1 marks an entry with no resource. Such entries are dropped and later ids move up,
            // so {a, missing, c} gives {a, c}.
            int resourceId = typedArray.getResourceId(i, -1);
            if (resourceId != -1) {
                resourceIds[count] = resourceId;
                count++;
            }
            i++;
        }
        // The array is trimmed only when something was dropped; otherwise the full-size array is
        // returned as is.
        if (count == length) {
            return resourceIds;
        }
        return Arrays.copyOf(resourceIds, count);
    }

    /**
     * dropEmpty true also drops empty strings; dropEmpty false drops only nulls. Returns the same array when
     * nothing needs removing.
     */
    public static String[] removeEmptyStrings(@Nullable String[] strings, boolean dropEmpty) {
        if (strings == null) {
            return null;
        }
        // A first pass only checks whether anything must go, so the common case returns the input
        // without allocating.
        boolean needsRemoval = false;
        for (String string : strings) {
            if (dropEmpty ? TextUtils.isEmpty(string) : string == null) {
                needsRemoval = true;
                break;
            }
        }
        if (!needsRemoval) {
            return strings;
        }
        // Example: {"a", "", null} gives {"a"} with dropEmpty true and {"a", ""} with dropEmpty
        // false.
        List list = new ArrayList(Arrays.asList(strings));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String string = (String) it.next();
            if (dropEmpty ? TextUtils.isEmpty(string) : string == null) {
                it.remove();
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Ignores what the error was; every throwable maps to -1.
     */
    @Override
    public Object apply(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        return Integer.valueOf(-1);
    }
}
