/*
 * Reads a bare hour such as "10点" or "10时" and rejects values above 23 with 32768. Otherwise it
 * returns the hour in slot 3 with mod 48, after applyPeriodHint may move it past noon.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 10点、10时
 */
class HourParser extends BaseTimeParser {

    @Override
    ParseResult parseInternal(final ParseContext context, final String time) {
        ParseResult result;
        final int[] DEFAULT_TIME_METADATA = newUnsetFields();
        // HOUR_TARGET
        Matcher  matcher = HOUR_PATTERN.matcher(time);
        if(matcher.find()) {
            // match_text = matcher.group(0) -> "2点"、"05点"、"24点"
            // hour_target = matcher.group(1) -> "2"、"05"、"24"
            String hour_target = matcher.group(1);

            if(hour_target.length() > 2) {
                result = ParseResult.create(32768, time, null);
            }
            else {
                int hour = Integer.parseInt(hour_target);
                if(hour > 23) {
                    result =  ParseResult.create(32768, time, null);
                }
                else {
                    DEFAULT_TIME_METADATA[3] = hour;
                    // The hour text itself is passed because its length decides the afternoon
                    // rule; "05点" keeps 5, since two-digit text only shifts hours 10 or 11.
                    applyPeriodHint(context, hour_target, DEFAULT_TIME_METADATA);
                    result = ParseResult.create(48, time, DEFAULT_TIME_METADATA);
                }
            }
        } else {
            result = ParseResult.create(16384, time, null);
        }
        return result;
    }

    private static final Pattern HOUR_PATTERN = Pattern.compile("(?<!\\d)([0-2]?[0-9])[点|时]");
}
