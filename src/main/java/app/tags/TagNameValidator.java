package app.tags;

import android.content.Context;

import com.obnevio.evertask.R;

import java.util.regex.Pattern;

/**
 * Checks a tag name against the service's rules for tag names: 1 to 100 characters, no commas, no
 * control characters or line/paragraph separators, and no spaces at either end.
 */
public final class TagNameValidator {

    public static final int TAG_NAME_LEN_MIN = 1;
    public static final int TAG_NAME_LEN_MAX = 100;

    private static final Pattern TAG_NAME_PATTERN =
            Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");

    private TagNameValidator() {
    }

    /**
     * The error text for an invalid tag name (empty, too long, or with characters a tag may not
     * hold), or null when the name is fine. Whether a tag of that name exists is not checked here.
     */
    public static String validate(Context context, String tagName) {
        if (tagName == null || tagName.length() < TAG_NAME_LEN_MIN) {
            return context.getString(R.string.tag_name_empty);
        }
        if (tagName.length() > TAG_NAME_LEN_MAX) {
            return context.getString(R.string.tag_name_too_long);
        }
        if (!TAG_NAME_PATTERN.matcher(tagName).matches()) {
            return context.getString(R.string.tag_name_invalid);
        }
        return null;
    }
}
