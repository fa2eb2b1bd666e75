/*
 * Parses a day from Chinese text by trying three patterns in turn: a day of month such as "27号", a
 * relative day word such as "后天", and a numeric offset such as "3天之后". A day-of-month result
 * carries only the day and is checked in isResultValid against a month from the result or the
 * context. Relative and offset results become a full year/month/day, computed from the context's
 * base date through shiftDate.
 */
package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DayParser extends BaseTimeParser {
    @Override
    ParseResult parseInternal(final ParseContext context, final String time) {
        ParseResult result;
        final int[] DEFAULT_TIME_METADATA = newUnsetFields();
        // DAY_OF_MONTH
        Matcher matcher = DAY_OF_MONTH_PATTERN.matcher(time);
        // The lookahead after 日 keeps "5日后" out of this branch, so it reaches DAY_OFFSET_PATTERN
        // instead.
        if(matcher.find()) {
            // match_text = matcher.group(0) -> "1日"、"27号"
            // day_target = matcher.group(1) -> "1"、"27"
            String day_target = matcher.group(1);
            if(day_target.length() > 2) {
                result = ParseResult.create(32768, time, null);
            } else {
                int day = Integer.parseInt(day_target);
                // Only the 1–31 range is checked here; whether the day fits its month is left to
                // isResultValid.
                if(1 <= day && day <= 31) {
                    DEFAULT_TIME_METADATA[2] = day;
                    result = ParseResult.create(192, time, DEFAULT_TIME_METADATA);
                } else {
                    result = ParseResult.create(32768, time, null);
                }
            }
        } else {
            // RELATIVE_DAY
            matcher = RELATIVE_DAY_PATTERN.matcher(time);
            if(!matcher.find()) {
                // DAY_OFFSET
                matcher = DAY_OFFSET_PATTERN.matcher(time);
                if(!matcher.find()) {
                    result = ParseResult.create(16384, time, null);
                } else {
                    // match_text = matcher.group(0) -> "1天以后"、"3天之后"、"8天之前"、"5日前"、“14日之前”
                    // matcher.group(1) -> "1"、"3"、"8"、"5"、"14"
                    // matcher.group(2) -> "后"、"后"、"前"、"前"、"前"
                    String input = matcher.group(1);
                    // group(1) is an unbounded digit run, so a value beyond int range throws here
                    // and apply turns it into a no-match.
                    int day_target = Integer.parseInt(input);
                    String before_or_after = matcher.group(2);
                    // For example, "8天之前" with base 2024-03-05 gives an offset of -8 and shifts to
                    // 2024-02-26.
                    int day_offset = "前".equals(before_or_after) ? -day_target : day_target;
                    int[] offset_date = shiftDate(context.baseDate[0], context.baseDate[1], context.baseDate[2], day_offset, context.timeZone);
                    DEFAULT_TIME_METADATA[0] = offset_date[0];
                    DEFAULT_TIME_METADATA[1] = offset_date[1];
                    DEFAULT_TIME_METADATA[2] = offset_date[2];
                    result = ParseResult.create(16320, time, DEFAULT_TIME_METADATA);
                }
            } else {
                // matcher.group() -> "今天"、"昨日"、"前天"、"大前天"、"大大前天"、"明天"、"后天"、"大后天"、"大大后天"、"今日"、"昨天"
                String value = matcher.group();
                Integer day_offset = dayOffsetFromWord(value);
                if(day_offset == null) {
                    result = ParseResult.create(16384, time, null);
                }
                else if(day_offset == 0 && context.resolvedDate[0] != -1 && context.resolvedDate[1] == -1) {
                    int[] relative_day_time_metadata = newUnsetFields();
                    relative_day_time_metadata[1] = context.baseDate[1];
                    relative_day_time_metadata[2] = Math.min(context.baseDate[2], MonthDays.getDaysInMonthForYear(context.resolvedDate[0], relative_day_time_metadata[1]));
                    result = ParseResult.create(960, time, relative_day_time_metadata);
                } else {
                    int[] relative_day_time_metadata = shiftDate(context.baseDate[0], context.baseDate[1], context.baseDate[2], day_offset, context.timeZone);
                    DEFAULT_TIME_METADATA[0] = relative_day_time_metadata[0];
                    DEFAULT_TIME_METADATA[1] = relative_day_time_metadata[1];
                    DEFAULT_TIME_METADATA[2] = relative_day_time_metadata[2];
                    result = ParseResult.create(16320, time, DEFAULT_TIME_METADATA);
                }
            }
        }
        return result;
    }

    @Override
    boolean isResultValid(final ParseContext context, final ParseResult parseResult) {
        boolean valid = true;
        // Only day-of-month results (192) are checked, and every other mod is accepted. The year
        // passed may be -1, in which case February allows 29 days. If neither the result nor the
        // context has a month, the day stands as valid.
        if (parseResult.matchedMod == 192) {
            int[] time = parseResult.time;
            if(time != null) {
                // 结果自带月份
                if (time[1] != -1) {
                    valid = isValidDate(context.resolvedDate[0], time[1], time[2]);
                // 使用上下文中已解析的月份
                } else if (context.resolvedDate[1] != -1){
                    valid = isValidDate(context.resolvedDate[0], context.resolvedDate[1], time[2]);
                }
            } else {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Returns {year, month, day} with a 1-based month, and a zero offset returns the inputs
     * without touching Calendar. Otherwise a Calendar in the given zone, or the default zone when
     * it is null, rolls across month and year ends. For example, 2024-02-28 plus 2 gives
     * 2024-03-01.
     */
    int[] shiftDate (int year, int month, int day, int day_offset, TimeZone timeZone) {
        int[] result;
        if (day_offset != 0) {
            // Month值从0开始
            Calendar calendar = Calendar.getInstance();
            if(timeZone != null) {
                calendar.setTimeZone(timeZone);
            }
            calendar.set(year, month - 1, day);
            calendar.add(Calendar.DAY_OF_MONTH, day_offset);
            result = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
        } else {
            result = new int[]{year, month, day};
        }
        return result;
    }

    private static final Pattern DAY_OF_MONTH_PATTERN = Pattern.compile("(?<!\\d)([1-2][0-9]|30|31|0?[1-9])(?:日(?![之|以]?[后|前])|[|号])");
    /**
     * Matches 今, 明, 昨, or 后/前 with up to two leading 大, followed by 日 or 天. The matched text is
     * handed to dayOffsetFromWord.
     */
    private static final Pattern RELATIVE_DAY_PATTERN = Pattern.compile("((今|明|(大{0,2}后)|昨|(大{0,2}前))[日|天])");
    private static final Pattern DAY_OFFSET_PATTERN = Pattern.compile("(\\d+)[天|日][之|以]?([后|前])");
}
