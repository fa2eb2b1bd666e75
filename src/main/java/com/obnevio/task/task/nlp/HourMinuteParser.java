/*
 * Recognises an hour with minutes, trying three forms in order: half or quarter hours ("8点半",
 * "7点3刻"), hour and minute digits ("10点8分"), and colon time ("10:08"). Every form goes through
 * buildTimeResult, which range-checks the values and stores hour and minute in slots 3 and 4. It
 * then applies the afternoon hint from the hour text and returns mod 60.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 10点半、10点1刻、10点8分、10:08
 */
class HourMinuteParser extends BaseTimeParser {
    /**
     * Out-of-range text yields a 32768 result rather than a no-match; for example, "10点75" fails
     * because 75 > 59.
     */
    private ParseResult buildTimeResult(final ParseContext context, final String hour, final String mins, final String time) {
        ParseResult result;
        if (hour.length() > 2 || mins.length() > 2) {
            result = ParseResult.create(32768, time, null);
        } else {
            int hour_int = Integer.parseInt(hour);
            if (hour_int > 23) {
                result = ParseResult.create(32768, time, null);
            } else {
                int mins_int = Integer.parseInt(mins);
                if (mins_int > 59) {
                    result = ParseResult.create(32768, time, null);
                } else {
                    int[] HOUR_AND_MINS = newUnsetFields();
                    HOUR_AND_MINS[3] = hour_int;
                    HOUR_AND_MINS[4] = mins_int;
                    applyPeriodHint(context, hour, HOUR_AND_MINS);
                    result = ParseResult.create(60, time, HOUR_AND_MINS);
                }
            }
        }
        return result;
    }

    @Override
    ParseResult parseInternal(final ParseContext context, final String time) {
        ParseResult result;
        Matcher matcher = HOUR_HALF_PATTERN.matcher(time);
        String tmp_hour;
        String tmp_mins;
        if (matcher.find()) {
            // match_text = matcher.group(0) -> "8点半"、"7点1刻"、"8点2刻"、"7点3刻"
            // hour = matcher.group(1) -> "8"、"7"、"8"、"7"
            // tmp_mins -> "半"、"1刻"、"2刻"、"3刻"
            tmp_hour = matcher.group(1);
            tmp_mins = matcher.group(2);
            // 半 and 2刻 both give 30 minutes, and n刻 is n × 15 minutes.
            if ("半".equals(tmp_mins)) {
                result = buildTimeResult(context, tmp_hour, "30", time);
            } else { // "1刻"、"2刻"、"3刻"
                tmp_mins = matcher.group(3);
                // The pattern limits group(3) to 1–3, so the final else covers 3刻: "7点3刻" becomes
                // 7:45.
                int unit = Integer.parseInt(tmp_mins);
                if (unit == 1) {
                    result = buildTimeResult(context, tmp_hour, "15", time);
                } else if (unit == 2) {
                    result = buildTimeResult(context, tmp_hour, "30", time);
                } else {
                    result = buildTimeResult(context, tmp_hour, "45", time);
                }
            }
        } else {
            matcher = HOUR_MINUTE_PATTERN.matcher(time);
            if (matcher.find()) {
                tmp_hour = matcher.group(1);
                tmp_mins = matcher.group(2);
                result = buildTimeResult(context, tmp_hour, tmp_mins, time);
            } else {
                matcher = COLON_TIME_PATTERN.matcher(time);
                if (matcher.find()) {
                    tmp_hour = matcher.group(1);
                    tmp_mins = matcher.group(2);
                    result = buildTimeResult(context, tmp_hour, tmp_mins, time);
                } else {
                    result = ParseResult.create(16384, time, null);
                }
            }
        }
        return result;
    }

    private static final Pattern HOUR_HALF_PATTERN = Pattern.compile("(?<!\\d)([0-2]?[0-9])[点|时](半|([1-3])刻)");
    /**
     * The trailing 分 is optional, so "10点8" is read as 10:08.
     */
    private static final Pattern HOUR_MINUTE_PATTERN = Pattern.compile("(?<!\\d)([0-2]?[0-9])[点|时](?<!\\d)([0-9]{1,2})分?");
    private static final Pattern COLON_TIME_PATTERN = Pattern.compile("(?<!\\d)([0-2]?[0-9]):(?<!\\d)([0-9]{1,2})");
}
