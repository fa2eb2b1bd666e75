/*
 * Reads a year and month, written as "2023.5" or "2023年5月", and fills both with code 16128. In the
 * dotted form, a two-digit first number that is a valid month is taken instead as month and day,
 * as in "12.25", which fills month and day with code 960. isResultValid checks the month and, when
 * present, the day against that month's length.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class YearMonthParser extends BaseTimeParser {
    private static final Pattern DOT_YEAR_MONTH_PATTERN = Pattern.compile("([0-9]?[0-9]?[0-9]{2})[.|/|-](?<!\\d)(10|11|12|0?[1-9])");
    private static final Pattern CHINESE_YEAR_MONTH_PATTERN = Pattern.compile("([0-9]?[0-9]?[0-9]{2})年(?<!\\d)(10|11|12|0?[1-9])月");

    YearMonthParser() {
    }

    @Override
    ParseResult parseInternal(ParseContext context, String source) {
        int yearInt;
        Matcher dotMatcher = DOT_YEAR_MONTH_PATTERN.matcher(source);
        if (dotMatcher.find()) {
            int[] time = BaseTimeParser.newUnsetFields();
            String year = dotMatcher.group(1);
            String month = dotMatcher.group(2);
            // A three- or four-digit first number can only be a year.
            if (year.length() > 2) {
                time[0] = BaseTimeParser.normalizeYear(Integer.parseInt(year));
                time[1] = Integer.parseInt(month);
                return ParseResult.create(16128, source, time);
            }
            yearInt = Integer.parseInt(year);
            // A short leading number that is a valid month is read as month.day
            if (BaseTimeParser.isValidMonth(yearInt)) {
                time[1] = yearInt;
                int dayEnd = dotMatcher.end(2);
                // The month pattern can stop after one digit, since "25" matches only "2". When
                // the next character is a digit it is taken too, so "12.25" gives day 25 rather
                // than 2.
                if (dayEnd - dotMatcher.start(2) < 2 && dayEnd < source.length() && source.charAt(dayEnd) >= '0' && source.charAt(dayEnd) <= '9') {
                    dayEnd++;
                }
                time[2] = Integer.parseInt(source.substring(dotMatcher.start(2), dayEnd));
                return ParseResult.create(960, source, time);
            }
            // A two-digit number that is not a valid month, such as "23" in "23.5", falls back to
            // being a year.
            time[0] = BaseTimeParser.normalizeYear(yearInt);
            time[1] = Integer.parseInt(month);
            return ParseResult.create(16128, source, time);
        }
        Matcher chineseMatcher = CHINESE_YEAR_MONTH_PATTERN.matcher(source);
        if (chineseMatcher.find()) {
            int[] time2 = BaseTimeParser.newUnsetFields();
            time2[0] = BaseTimeParser.normalizeYear(Integer.parseInt(chineseMatcher.group(1)));
            time2[1] = Integer.parseInt(chineseMatcher.group(2));
            return ParseResult.create(16128, source, time2);
        }
        return ParseResult.create(16384, source, null);
    }

    @Override
    boolean isResultValid(ParseContext context, ParseResult result) {
        if (result.time == null) {
            return false;
        }
        int month = result.time[1];
        if (!BaseTimeParser.isValidMonth(month)) {
            return false;
        }
        int day = result.time[2];
        // A day of -1 was never set, as in the year-month forms, so only the month needs checking.
        if (day == -1) {
            return true;
        }
        if (day < 1) {
            return false;
        }
        // With a resolved year, the month length for that year is used; otherwise getDaysInMonth
        // decides from the month alone.
        return day <= (context.resolvedDate[0] != -1 ? MonthDays.getDaysInMonthForYear(context.resolvedDate[0], month) : MonthDays.getDaysInMonth(month));
    }
}
