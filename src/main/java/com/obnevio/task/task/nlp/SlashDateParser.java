/*
 * Recognises a full year-month-day date in three spellings, tried in order: digits joined by ".",
 * "/" or "-", the Chinese "年月日" form, and a mix of both. The first match fills year (through
 * normalizeYear), month and day with code 16320. Whether the combination is a real date is left to
 * isValidDate in isResultValid.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SlashDateParser extends BaseTimeParser {
    /**
     * The month alternatives list 10, 11 and 12 before the single digits so that "12" is not cut
     * to "1", and the day accepts 1 to 31. So "2023-12-25" yields 2023, 12 and 25, and month
     * lengths are checked later.
     */
    private static final Pattern DOT_DATE_PATTERN = Pattern.compile("([0-9]?[0-9]?[0-9]{2})[.|/|-](?<!\\d)(10|11|12|0?[1-9])[.|/|-](?<!\\d)([1-2][0-9]|30|31|0?[1-9])");
    private static final Pattern CHINESE_DATE_PATTERN = Pattern.compile("([0-9]?[0-9]?[0-9]{2})年(?<!\\d)(10|11|12|0?[1-9])月(?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?");
    /**
     * Allows an optional "年" after the year and one or more "月" after the month, so input such as
     * "2023-5月20日" yields 2023, 5 and 20.
     */
    private static final Pattern MIXED_DATE_PATTERN = Pattern.compile("([0-9]?[0-9]?[0-9]{2})年?[.|/|-](?<!\\d)(10|11|12|0?[1-9])月+[.|/|-]?(?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?");

    SlashDateParser() {
    }

    @Override
    ParseResult parseInternal(ParseContext context, String source) {
        int[] time;
        Matcher dotMatcher = DOT_DATE_PATTERN.matcher(source);
        if (dotMatcher.find()) {
            time = BaseTimeParser.newUnsetFields();
            // As in the other two forms, the year here is passed through normalizeYear.
            time[0] = BaseTimeParser.normalizeYear(Integer.parseInt(dotMatcher.group(1)));
            time[1] = Integer.parseInt(dotMatcher.group(2));
            time[2] = Integer.parseInt(dotMatcher.group(3));
            return ParseResult.create(16320, source, time);
        }
        Matcher chineseMatcher = CHINESE_DATE_PATTERN.matcher(source);
        if (chineseMatcher.find()) {
            time = BaseTimeParser.newUnsetFields();
            time[0] = BaseTimeParser.normalizeYear(Integer.parseInt(chineseMatcher.group(1)));
            time[1] = Integer.parseInt(chineseMatcher.group(2));
            time[2] = Integer.parseInt(chineseMatcher.group(3));
            return ParseResult.create(16320, source, time);
        }
        Matcher mixedMatcher = MIXED_DATE_PATTERN.matcher(source);
        if (mixedMatcher.find()) {
            time = BaseTimeParser.newUnsetFields();
            time[0] = BaseTimeParser.normalizeYear(Integer.parseInt(mixedMatcher.group(1)));
            time[1] = Integer.parseInt(mixedMatcher.group(2));
            time[2] = Integer.parseInt(mixedMatcher.group(3));
            return ParseResult.create(16320, source, time);
        }
        return ParseResult.create(16384, source, null);
    }

    @Override
    boolean isResultValid(ParseContext context, ParseResult result) {
        if (result.time == null) {
            return false;
        }
        // Year, month and day are all passed, so any of them being unset or out of range is judged
        // by isValidDate.
        return BaseTimeParser.isValidDate(result.time[0], result.time[1], result.time[2]);
    }
}
