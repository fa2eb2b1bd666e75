/*
 * Turns Chinese relative-week phrases into a date counted from context.baseDate. parseInternal
 * tries the "下" (next) pattern, then "上" (last), then a weekday with an optional "本"/"这" (this)
 * prefix, and the first match decides. Next and last go through buildWeekResult, prefixed weekdays
 * are computed inline on a Monday-first Calendar, and a bare weekday goes to the OrdinalParser.
 */
package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RelativeWeekParser extends BaseTimeParser {
    private static final Pattern NEXT_WEEK_PATTERN = Pattern.compile("(下+)个?(周|星期|礼拜)([1-7])?");
    private static final Pattern LAST_WEEK_PATTERN = Pattern.compile("(上+)个?(周|星期|礼拜)([1-7])?");
    private static final Pattern THIS_WEEK_PATTERN = Pattern.compile("(本|这个?)?(周|星期|礼拜)([1-7])");

    private final OrdinalParser resolver;

    RelativeWeekParser(OrdinalParser resolver) {
        this.resolver = resolver;
    }

    /**
     * When month and day are already resolved, returns code 16384 with every field unset.
     * Otherwise moves the base date by whole weeks plus the gap from baseDate[6] to the wanted
     * day, so weekOffset 1, day 3 and baseDate[6] 5 give 7 + (3 - 5) = 5 days forward.
     */
    private ParseResult buildWeekResult(ParseContext context, int weekOffset, int day, String display) {
        int[] time = BaseTimeParser.newUnsetFields();
        if (context.resolvedDate[1] != -1 && context.resolvedDate[2] != -1) {
            return ParseResult.create(16384, display, time);
        }
        int dayOffset = (weekOffset * 7) + (day - context.baseDate[6]);
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = context.timeZone;
        if (timeZone != null) {
            cal.setTimeZone(timeZone);
        }
        cal.setFirstDayOfWeek(2);
        // Calendar months start at 0, hence the minus one here and the plus one when the month is
        // read back.
        cal.set(context.baseDate[0], context.baseDate[1] - 1, context.baseDate[2]);
        if (dayOffset != 0) {
            cal.add(5, dayOffset);
        }
        time[0] = cal.get(1);
        time[1] = cal.get(2) + 1;
        time[2] = cal.get(5);
        return ParseResult.create(16320, display, time);
    }

    @Override
    ParseResult parseInternal(ParseContext context, String source) {
        int day;
        int weekOffset;
        Matcher nextMatcher = NEXT_WEEK_PATTERN.matcher(source);
        if (nextMatcher.find()) {
            // Each extra 下 adds a week, so "下下周" gives weekOffset 2; with no digit the day is 1.
            weekOffset = nextMatcher.group(1).length();
            if (nextMatcher.group(3) != null) {
                day = Integer.parseInt(nextMatcher.group(3));
            } else {
                day = 1;
            }
            return buildWeekResult(context, weekOffset, day, source);
        }
        Matcher lastMatcher = LAST_WEEK_PATTERN.matcher(source);
        if (lastMatcher.find()) {
            weekOffset = -lastMatcher.group(1).length();
            if (lastMatcher.group(3) != null) {
                day = Integer.parseInt(lastMatcher.group(3));
            } else {
                day = 1;
            }
            return buildWeekResult(context, weekOffset, day, source);
        }
        // This test must come after the other two, because "下周3" also contains a match for this
        // pattern, whose prefix is optional.
        Matcher thisMatcher = THIS_WEEK_PATTERN.matcher(source);
        if (!thisMatcher.find()) {
            return ParseResult.create(16384, source, null);
        }
        if (thisMatcher.group(1) != null) {
            day = Integer.parseInt(thisMatcher.group(3));
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = context.timeZone;
            if (timeZone != null) {
                cal.setTimeZone(timeZone);
            }
            cal.setFirstDayOfWeek(2);
            cal.set(context.baseDate[0], context.baseDate[1] - 1, context.baseDate[2]);
            int[] time = BaseTimeParser.newUnsetFields();
            // Calendar numbers Sunday 1 and Monday 2, so day N maps to N + 1. A Sunday base date
            // is moved back a week so that it ends its week: base Sunday and "本周1" give (1 + 1) -
            // 1 - 7 = -6, the Monday before.
            int dayDelta = (day + 1) - cal.get(7);
            if (cal.get(7) == 1) {
                dayDelta -= 7;
            }
            if (dayDelta != 0) {
                cal.add(5, dayDelta);
            }
            time[0] = cal.get(1);
            time[1] = cal.get(2) + 1;
            time[2] = cal.get(5);
            return ParseResult.create(16320, source, time);
        }
        if (thisMatcher.group(3) != null) {
            day = Integer.parseInt(thisMatcher.group(3));
        } else {
            day = 1;
        }
        return this.resolver.parseOrdinalWeek(context, 1, day, source);
    }
}
