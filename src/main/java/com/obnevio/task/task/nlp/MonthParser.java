/*
 * Parses a month on its own ("4月"), a month end ("2月底"), or a month offset ("3个月前"). Month-end
 * results get the last day of a year chosen from the context, and the offset form computes year
 * and month from the base date. isResultValid then checks the month against any day the context
 * has already resolved.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MonthParser extends BaseTimeParser {

    @Override
    ParseResult parseInternal(final ParseContext context, final String time) {
        Matcher matcher = MONTH_END_PATTERN.matcher(time);
        String tmp_str;
        if(matcher.find()) {
            int[] end_of_month = newUnsetFields();
            tmp_str = matcher.group(1);
            if(tmp_str.length() > 2) {
                return ParseResult.create(32768, time, null);
            }
            int month = Integer.parseInt(tmp_str);
            if(!isValidMonth(month)) {
                return ParseResult.create(32768, time, null);
            }
            end_of_month[1] = month;
            if(matcher.group(2) == null) {
                // Without 底/末/尾/最后1天, only the month is returned, with mod 768.
                return ParseResult.create(768, time, end_of_month);
            } else {
                int last_day;
                // The year for the last day is the resolved year if there is one. Otherwise it is
                // the base year when the month has not yet passed, else the next year. For
                // example, base 2023-11 with "2月底" uses 2024 and gives day 29.
                if(context.resolvedDate[0] != -1) {
                    last_day = MonthDays.getDaysInMonthForYear(context.resolvedDate[0], month);
                } else if(month >= context.baseDate[1]) {
                    last_day = MonthDays.getDaysInMonthForYear(context.baseDate[0], month);
                } else {
                    last_day = MonthDays.getDaysInMonthForYear(context.baseDate[0] + 1, month);
                }
                end_of_month[2] = last_day;
                return ParseResult.create(960, time, end_of_month);
            }
        } else {
            matcher = MONTHS_OFFSET_PATTERN.matcher(time);
            if(matcher.find()) {
                // N个月前/后
                int year_target = context.baseDate[0];
                int month_target = context.baseDate[1];
                int offset = Integer.parseInt(matcher.group(1));
                if("前".equals(matcher.group(2))) {
                    // The 前 branch borrows a year and adds 12 so the month never drops to zero or
                    // below, and the >12 check below corrects it. Base 2024-05 with "3个月前" gives
                    // 2023 and 14, then 2024-02; "12个月前" gives 2022 and 17, then 2023-05.
                    year_target = year_target - offset / 12 - 1;
                    month_target = 12 + month_target - (offset % 12);
                } else {
                    year_target = year_target + offset / 12;
                    month_target = month_target + (offset % 12);
                }
                if(month_target > 12) {
                    year_target++;
                    month_target = month_target - 12;
                }
                int[] metadata = newUnsetFields();
                metadata[0] = year_target;
                metadata[1] = month_target;
                return ParseResult.create(16128, time, metadata);
            }
            else {
                return ParseResult.create(16384, time, null);
            }
        }
    }

    @Override
    boolean isResultValid(final ParseContext context, final ParseResult result) {
        int[] time = result.time;
        boolean valid = false;
        if(time != null) {
            // 已解析出日时，检查该月是否有这一天
            if(context.resolvedDate[2] != -1) {
                // The resolved year may be -1. So a resolved day 31 with "4月" fails, while day 29
                // with "2月" passes.
                valid = isValidDate(context.resolvedDate[0], time[1], context.resolvedDate[2]);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private static final Pattern MONTH_END_PATTERN = Pattern.compile("(?<!\\d)(10|11|12|0?[1-9])月(底|末|尾|最后1天)?");
    private static final Pattern MONTHS_OFFSET_PATTERN = Pattern.compile("(\\d+)个月[以|之]?([前|后])");
}
