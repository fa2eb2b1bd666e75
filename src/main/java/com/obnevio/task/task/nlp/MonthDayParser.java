/*
 * Parses month-and-day expressions, both explicit ones such as "4/1" or "4月1日" and ones relative
 * to the context's base month such as "下下月5号", "上月5日" or "本月5日". Patterns are tried in a fixed
 * order and the first match wins. Explicit pairs return mod 960 and are checked later in
 * isResultValid. Relative ones go through buildMonthResult, which fixes year and month from the
 * base date and uses day 1 when the day does not fit.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MonthDayParser extends BaseTimeParser {
    /**
     * The offset passed in is at most ±2, so a single wrap is enough. Base 2024-12 with +1 gives
     * 13 % 12 = 1 in 2025; base 2024-01 with -2 gives -1 + 12 = 11 in 2023.
     */
    private ParseResult buildMonthResult(final ParseContext context, final int offset, final String day, final String time) {
        int[] in_month_day = newUnsetFields();
        int year_target = context.baseDate[0];
        int month_target = context.baseDate[1] + offset;
        if(month_target > 12) {
            month_target = month_target % 12;
            year_target++;
        }
        else if(month_target <= 0) {
            month_target += 12;
            year_target--;
        }
        in_month_day[0] = year_target;
        in_month_day[1] = month_target;
        // 超出该月实际天数（如二月31日）时取1日
        int day_target = Integer.parseInt(day);
        // For example, "下月31" from base 2024-01 lands in February 2024, which has 29 days, so the
        // day becomes 1.
        if(1 <= day_target && day_target <= MonthDays.getDaysInMonthForYear(year_target, month_target)) {
            in_month_day[2] = day_target;
        } else {
            in_month_day[2] = 1;
        }
        final int mod = 16320;
        return ParseResult.create(mod, time, in_month_day);
    }

    @Override
    ParseResult parseInternal(final ParseContext context, final String time) {
        final int[] DEFAULT_TIME_METADATA = newUnsetFields();
        ParseResult result;
        // MONTH_DAY_SLASH_PATTERN
        Matcher  matcher = MONTH_DAY_SLASH_PATTERN.matcher(time);
        // "4.1", "04/01" and "12-01" all match here; the month/day pair is not range-checked until
        // isResultValid.
        if(matcher.find() && matcher.group(1) != null && matcher.group(2) != null) {
            // match_text = matcher.group(0) -> "4.1"、"04/01"、"12-01"、"3/30"、"12/31"、"2-29"、"2/29"
            // tmp_groups[1] = matcher.group(1) -> "4"、"04"、"12"、"3"、"12"、"2"、"2"
            // tmp_groups[2] = matcher.group(2) -> "1"、"01"、"01"、"30"、"31"、"29"、"29"
            DEFAULT_TIME_METADATA[1] = Integer.parseInt(matcher.group(1));
            DEFAULT_TIME_METADATA[2] = Integer.parseInt(matcher.group(2));
            final int mod = 960;
            result = ParseResult.create(mod, time, DEFAULT_TIME_METADATA);
        }
        // MONTH_DAY_CHINESE_PATTERN
        else if((matcher = MONTH_DAY_CHINESE_PATTERN.matcher(time)).find() && matcher.group(1) != null && matcher.group(2) != null) {
            // match_text = matcher.group(0) -> "4月1"、"04月01日"、"12月1号"、"2月29号"
            // tmp_groups[1] = matcher.group(1) -> "4"、"04"、"12"、"2"
            // tmp_groups[2] = matcher.group(2) -> "1"、"01"、"1"、"29"
            DEFAULT_TIME_METADATA[1] = Integer.parseInt(matcher.group(1));
            DEFAULT_TIME_METADATA[2] = Integer.parseInt(matcher.group(2));
            final int mod = 960;
            result = ParseResult.create(mod, time, DEFAULT_TIME_METADATA);
        }
        // TWO_MONTHS_AHEAD_PATTERN
        else if((matcher = TWO_MONTHS_AHEAD_PATTERN.matcher(time)).find()) {
            // group(3) is the bare day number inside the required day group. The four relative
            // patterns pass offsets +2, +1, -2 and -1.
            result = buildMonthResult(context, 2, matcher.group(3), time);
        }
        // NEXT_MONTH_PATTERN
        else if((matcher = NEXT_MONTH_PATTERN.matcher(time)).find()) {
            result = buildMonthResult(context, 1, matcher.group(3), time);
        }
        // TWO_MONTHS_AGO_PATTERN
        else if((matcher = TWO_MONTHS_AGO_PATTERN.matcher(time)).find()) {
            result = buildMonthResult(context, -2, matcher.group(3), time);
        }
        // LAST_MONTH_PATTERN
        else if((matcher = LAST_MONTH_PATTERN.matcher(time)).find()) {
            result = buildMonthResult(context, -1, matcher.group(3), time);
        }
        // THIS_MONTH_PATTERN
        else if((matcher = THIS_MONTH_PATTERN.matcher(time)).find()) {
            // match_text = matcher.group(0) -> "这月5"、"这个月5日"、"本月5日"、"当前月5日"
            // day = matcher.group(3) -> "5"
            String day = matcher.group(3);
            // Once a year has been parsed, "this month" takes the base month without checking the
            // day range, as it does when no day is given; otherwise it behaves like a zero offset.
            if(context.resolvedDate[0] != -1 || day == null) {
                Integer day_target = null;
                if(day != null) {
                    day_target = Integer.parseInt(day);
                }
                int[] this_month = newUnsetFields();
                this_month[0] = context.baseDate[0];
                this_month[1] = context.baseDate[1];
                int mod = 16320;
                if(day_target != null) {
                    this_month[2] = day_target;
                }
                else {
                    // With no day, mod 16128 is used, and isResultValid then only checks the
                    // month.
                    mod = 16128;
                }
                result = ParseResult.create(mod, time, this_month);
            } else {
                // With a day but no resolved year, the base month is used through buildMonthResult
                // with offset 0, so an impossible day becomes 1.
                result = buildMonthResult(context, 0, day, time);
            }
        }
        else {
            result = ParseResult.create(16384, time, null);
        }
        return result;
    }

    @Override
    boolean isResultValid(final ParseContext context, final ParseResult result) {
        int[] time = result.time;
        boolean valid = false;
        if(time != null) {
            // MONTH_DAY_SLASH_PATTERN || MONTH_DAY_CHINESE_PATTERN
            if(result.matchedMod == 960) {
                // With a resolved year the check is exact. Otherwise February allows 29 days, so
                // "2/29" passes and "2/30" fails.
                if(context.resolvedDate[0] != -1) {
                    valid = isValidDate(context.resolvedDate[0], time[1], time[2]);
                }
                // 赋值月份正常，天没有超出月份天数
                else if(isValidMonth(time[1])) {
                    int month = time[1];
                    int day = time[2];
                    valid = (1 <= day && day <= MonthDays.getDaysInMonth(month));
                }
            }
            // 年月日都已赋值
            else if(result.matchedMod == 16320) {
                // Every 16320 result built in this parser has its year set, so the full calendar
                // check applies.
                valid = isValidDate(time[0], time[1], time[2]);
            }
            else {
                // The remaining results (16128, a month without a day) only need a valid month.
                valid = isValidMonth(time[1]);
            }
        }
        return valid;
    }

    private static final Pattern MONTH_DAY_SLASH_PATTERN = Pattern.compile("(?<!\\d)(10|11|12|0?[1-9])[.|/|-](?<!\\d)([1-2][0-9]|30|31|0?[1-9])");
    private static final Pattern MONTH_DAY_CHINESE_PATTERN = Pattern.compile("(?<!\\d)(10|11|12|0?[1-9])月(?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?");
    private static final Pattern TWO_MONTHS_AHEAD_PATTERN = Pattern.compile("(下下个?月)((?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?)");
    private static final Pattern NEXT_MONTH_PATTERN = Pattern.compile("(下个?月)((?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?)");
    private static final Pattern TWO_MONTHS_AGO_PATTERN = Pattern.compile("(上上个?月)((?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?)");
    private static final Pattern LAST_MONTH_PATTERN = Pattern.compile("(上个?月)((?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?)");
    /**
     * Unlike the other relative patterns, the day group here is optional, which lets "本月" match on
     * its own.
     */
    private static final Pattern THIS_MONTH_PATTERN = Pattern.compile("(这个?|本|当前?)月((?<!\\d)([1-2][0-9]|30|31|0?[1-9])[日|号]?)?");
}
