/*
 * Reads a year from three kinds of Chinese phrase, tried in order: "N年前" or "N年后" (N years before
 * or after the base year), an explicit two-to-four-digit year before "年", and year words such as
 * "去年" or "明年". Each success fills only the year field with code 15360. isResultValid then checks
 * that year against a February 29 already resolved in the context.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RelativeYearParser extends BaseTimeParser {
    private static final Pattern RELATIVE_YEAR_PATTERN = Pattern.compile("(\\d+)年[以|之]?([前|后])");
    private static final Pattern YEAR_PATTERN = Pattern.compile("([0-9]?[0-9]?[0-9]{2})年");
    private static final Pattern YEAR_WORD_PATTERN = Pattern.compile("((去|今|大{0,2}前|明|大{0,2}后)[年|岁])");

    RelativeYearParser() {
    }

    @Override
    ParseResult parseInternal(ParseContext context, String source) {
        int[] time;
        Matcher relativeMatcher = RELATIVE_YEAR_PATTERN.matcher(source);
        if (relativeMatcher.find()) {
            int years = Integer.parseInt(relativeMatcher.group(1));
            // "前" means before, so the count is negated: "3年前" from base year 2024 gives 2021.
            if ("前".equals(relativeMatcher.group(2))) {
                years = -years;
            }
            time = BaseTimeParser.newUnsetFields();
            time[0] = context.baseDate[0] + years;
            return ParseResult.create(15360, source, time);
        }
        Matcher yearMatcher = YEAR_PATTERN.matcher(source);
        if (yearMatcher.find()) {
            time = BaseTimeParser.newUnsetFields();
            time[0] = BaseTimeParser.normalizeYear(Integer.parseInt(yearMatcher.group(1)));
            return ParseResult.create(15360, source, time);
        }
        Matcher yearWordMatcher = YEAR_WORD_PATTERN.matcher(source);
        if (!yearWordMatcher.find()) {
            return ParseResult.create(16384, source, null);
        }
        // dayOffsetFromWord turns the matched year word into an offset. A null result means the
        // word is not recognised, and it is reported like no match.
        Integer yearOffset = BaseTimeParser.dayOffsetFromWord(yearWordMatcher.group());
        if (yearOffset == null) {
            return ParseResult.create(16384, source, null);
        }
        time = BaseTimeParser.newUnsetFields();
        time[0] = context.baseDate[0] + yearOffset.intValue();
        return ParseResult.create(15360, source, time);
    }

    @Override
    boolean isResultValid(ParseContext context, ParseResult result) {
        // A null time comes only from the no-match paths and is never valid.
        if (result.time == null) {
            return false;
        }
        int month = context.resolvedDate[1];
        int day = context.resolvedDate[2];
        int ignored = MonthDays.NONE;
        // February 29th only exists in leap years
        if (month == 2 && day == 29) {
            return MonthDays.isLeapYear(result.time[0]);
        }
        return true;
    }
}
