package query;

import android.text.TextUtils;

import com.evernote.client.AppAccountInfo;

/**
 * Builds the selection and selection arguments of provider writes and deletes: joins two WHERE
 * clauses, puts a URI's own argument in front of the caller's arguments, and gives the clause that
 * picks the remote notebooks of the account's business or the other ones.
 */
public class ConverterTypes {

    /** Both clauses joined with AND; either one alone when the other is empty; null when both are. */
    public String combineWhere(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return TextUtils.isEmpty(second) ? null : second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return "(" + first + ") AND (" + second + ")";
    }

    public String concatWhere(String first, String second) {
        return combineWhere(first, second);
    }

    /**
     * Remote notebooks of the account's business when business is true, all others otherwise.
     */
    public String remoteNotebookFilter(AppAccountInfo info, Boolean business) {
        int businessId = info.getBusinessId();
        if (Boolean.TRUE.equals(business)) {
            return "business_id=" + businessId;
        }
        return "(business_id IS NULL OR business_id<>" + businessId + ")";
    }

    /** Same as {@link #remoteNotebookFilter(AppAccountInfo, Boolean)}. */
    public String selectionFor(AppAccountInfo info, Boolean business) {
        return remoteNotebookFilter(info, business);
    }

    /** Same as {@link #combineWhere(String, String)}. */
    public String applyFilter(String first, String second) {
        return combineWhere(first, second);
    }

    /** The clause that keeps rows whose column holds a value (not null, not empty). */
    public String columnFilter(String column) {
        return column + " IS NOT NULL AND " + column + " != ''";
    }

    /** arg followed by args; args alone when arg is null. */
    public static String[] buildArgs(String arg, String[] args) {
        if (arg == null) {
            return args;
        }
        if (args == null || args.length == 0) {
            return new String[]{arg};
        }
        String[] out = new String[args.length + 1];
        out[0] = arg;
        System.arraycopy(args, 0, out, 1, args.length);
        return out;
    }

    public static String[] appendArg(String arg, String[] args) {
        return buildArgs(arg, args);
    }
}
