package com.evernote.util;

import android.content.res.TypedArray;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the error fallback for the asset version read, turning any failure into version -1.
 */
public class CollectionUtils implements io.reactivex.functions.Function {
    public CollectionUtils(ResponseModel responseModel) {
    }

    public static List copyList(List list) {
        if (list == null) {
            return new ArrayList();
        }

        return new ArrayList(list);
    }

    /** True when the array holds an element equal to obj (false for a null obj or array). */
    public static boolean contains(Object obj, Object[] objArr) {
        return containsItem(obj, objArr);
    }

    /** True when the collection holds an element equal to obj (false for a null obj or collection). */
    public static boolean contains(Object obj, java.util.Collection<?> collection) {
        return obj != null && collection != null && collection.contains(obj);
    }

    public static boolean containsItem(Object obj, Object[] objArr) {
        if (objArr != null && obj != null) {
            for (Object equals : objArr) {
                if (equals != null && equals.equals(obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean equalsNullSafe(Object obj, Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public static boolean isValidIndex(int i, List list) {
        if (list == null) {
            return false;
        }
        if (i < 0 || i >= list.size()) {
            return false;
        }
        return true;
    }

    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isArrayNullOrEmpty(Object[] objArr) {
        return objArr == null || objArr.length == 0;
    }

    public static int[] getResourceIds(@Nullable TypedArray typedArray) {
        int i = 0;
        if (typedArray == null) {
            return null;
        }
        int length = typedArray.length();
        int[] iArr = new int[length];
        int i2 = 0;
        while (i < length) {
            int resourceId = typedArray.getResourceId(i, -1);
            if (resourceId != -1) {
                iArr[i2] = resourceId;
                i2++;
            }
            i++;
        }
        // Returns the array itself when every entry resolved; otherwise it is trimmed to the count
        // found. For example, 5 entries with 2 unresolved give a length of 3.
        if (i2 == length) {
            return iArr;
        }
        return Arrays.copyOf(iArr, i2);
    }

    /**
     * z true also drops empty strings; z false drops only nulls. Returns the same array when
     * nothing needs removing.
     */
    public static String[] removeEmptyStrings(@Nullable String[] strArr, boolean z) {
        if (strArr == null) {
            return null;
        }
        boolean z2 = false;
        for (String isEmpty : strArr) {
            // Scans first so the common case allocates nothing.
            if (z ? TextUtils.isEmpty(isEmpty) : isEmpty == null) {
                z2 = true;
                break;
            }
        }
        if (!z2) {
            return strArr;
        }
        List asList = new ArrayList(Arrays.asList(strArr));
        Iterator it = asList.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (z ? TextUtils.isEmpty(str) : str == null) {
                it.remove();
            }
        }
        return (String[]) asList.toArray(new String[asList.size()]);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        Throwable th = (Throwable) obj;
        // The error is discarded; -1 acts as the "unknown version" marker.
        return Integer.valueOf(-1);
    }
}
