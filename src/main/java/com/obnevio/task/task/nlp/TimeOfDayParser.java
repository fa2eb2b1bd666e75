/*
 * Parses a clock time with seconds, either as "5点10分" with optional seconds after 分, or as
 * "5:10:08" with all three parts. buildTimeResult range-checks each field and stores hour, minute
 * and second in slots 3–5. It then applies the afternoon hint from the hour text and returns mod
 * 63; any field out of range gives 32768.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 5点10分、05点10分08秒、5点10分07、5:10:08
 */
class TimeOfDayParser extends BaseTimeParser {
    private ParseResult buildTimeResult(final ParseContext context, final String hour, final String mins, final String secs, final String time) {
        ParseResult result;
        // Lengths are checked before parsing, so each Integer.parseInt sees at most two digits.
        if (hour.length() > 2 || mins.length() > 2 || secs.length() > 2) {
            result = ParseResult.create(32768, time, null);
        } else {
            int tmp_hour = Integer.parseInt(hour);
            if (tmp_hour > 23) {
                result = ParseResult.create(32768, time, null);
            } else {
                int tmp_mins = Integer.parseInt(mins);
                if (tmp_mins > 59) {
                    result = ParseResult.create(32768, time, null);
                } else {
                    int tmp_secs = Integer.parseInt(secs);
                    if (tmp_secs > 59) {
                        result = ParseResult.create(32768, time, null);
                    } else {
                        int[] HOUR_AND_MINUTE_AND_SECONDS = newUnsetFields();
                        HOUR_AND_MINUTE_AND_SECONDS[3] = tmp_hour;
                        HOUR_AND_MINUTE_AND_SECONDS[4] = tmp_mins;
                        HOUR_AND_MINUTE_AND_SECONDS[5] = tmp_secs;
                        applyPeriodHint(context, hour, HOUR_AND_MINUTE_AND_SECONDS);
                        result = ParseResult.create(63, time, HOUR_AND_MINUTE_AND_SECONDS);
                    }
                }
            }
        }
        return result;
    }

    @Override
    ParseResult parseInternal(ParseContext context, String time) {
        ParseResult result;
        // 5点10分、
        Matcher matcher = HOUR_MINUTE_SECOND_PATTERN.matcher(time);
        String group_1;
        String group_2;
        String group_4;
        if (matcher.find()) {
            // match_text = matcher.group(0) -> "5点10分"、"05点10分08秒"、“5点10分07”
            // group_1 = matcher.group(1) -> "5"、"05"、"5"
            // group_2 = matcher.group(2) -> "10"、"10"、"10"
            // group_3 = matcher.group(3) -> nil、"08秒"、"07"
            // group_4 = matcher.group(4) -> nil、"08"、"07"
            group_1 = matcher.group(1);
            group_2 = matcher.group(2);
            group_4 = matcher.group(4);
            // Seconds are optional after 分, so "5点10分" is recorded with second 0.
            if (group_4 == null) {
                group_4 = "0";
            }
            result = buildTimeResult(context, group_1, group_2, group_4, time);
        } else {
            // "5:10:08"
            matcher = COLON_HMS_PATTERN.matcher(time);
            if (matcher.find()) {
                group_1 = matcher.group(1);
                group_2 = matcher.group(2);
                String group_3 = matcher.group(3);
                result = buildTimeResult(context, group_1, group_2, group_3, time);
            } else {
                result = ParseResult.create(16384, time, null);
            }
        }
        return result;
    }

    /**
     * 分 is required here, which keeps a bare hour-minute text like "5点10" from matching this
     * pattern.
     */
    private static final Pattern HOUR_MINUTE_SECOND_PATTERN = Pattern.compile("(?<!\\d)([0-2]?[0-9])[点|时](?<!\\d)([0-5]?[0-9])分((?<!\\d)([0-5]?[0-9])秒?)?");
    private static final Pattern COLON_HMS_PATTERN = Pattern.compile("(?<!\\d)([0-2]?[0-9]):(?<!\\d)([0-5]?[0-9]):(?<!\\d)([0-5]?[0-9])");
}
