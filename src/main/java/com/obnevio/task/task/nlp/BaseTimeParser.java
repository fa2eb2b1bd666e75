/*
 * Shared base for the Chinese date/time text parsers. apply runs a subclass's parseInternal,
 * downgrades matches that fail isResultValid, and turns any thrown exception into a no-match
 * result. Results carry six ints from newUnsetFields, where -1 means unset and slots 0–5 hold
 * year, month, day, hour, minute and second as the subclasses fill them. The static helpers supply
 * calendar checks, the relative-day word mapping, two-digit year expansion and the rule that may
 * move a bare morning hour past noon.
 */
package com.obnevio.task.task.nlp;

abstract class BaseTimeParser implements TimeParser {
    /**
     * A year of -1 means no year is known, so February is checked against 29 days: (-1, 2, 29) is
     * valid but (2023, 2, 29) is not. The month is tested first, so MonthDays is never asked about
     * a month outside 1–12.
     */
    static boolean isValidDate(int resolvedYear, int resolvedMonth, int resolvedDay) {
        return isValidMonth(resolvedMonth) &&
                (resolvedYear == -1 ? (resolvedDay >= 1 && resolvedDay <= MonthDays.getDaysInMonth(resolvedMonth)) :
                        (resolvedDay >= 1 && resolvedDay <= MonthDays.getDaysInMonthForYear(resolvedYear, resolvedMonth)));
    }

    /**
     * @param period 小时数字的原文，用其长度判断是否可能指下午/晚上
     * @param time   ParseResult中所存储的日期和时间
     *               上下文中有时间段标记时，清除标记，必要时把小时调整为12点以后
     *               否则在尚未解析出日期时，判断时钟值是否应理解为下午/晚上
     */
    static void applyPeriodHint(final ParseContext context, final String period, final int[] time) {
        if (context.hasDayPeriod()) {
            context.resetFlags();
            int resolvedHour = time[3];
            if (context.hasDetectedHour() && resolvedHour < 12) {
                context.clearDayPeriod();
                time[3] += 12;
            }
            return;
        }
        boolean addTwelveHour = false;
        // 没有解析到日期
        if (context.resolvedDate[0] == -1 &&
                context.resolvedDate[1] == -1 &&
                context.resolvedDate[2] == -1) {
            // 时钟值小于当前时间且时钟值+12小时大于当前时间，则视为下午/晚上
            int hour = time[3];
            int text = (time[4] == -1) ? 0 : time[4];
            // This shift applies only when no date has been resolved. With base time 15:30, text
            // "4点" passes (4 < 15 and 16 > 15) and becomes 16, but "3点" stays 3 because 15 is not
            // above 15. "09点" is never shifted, since two-digit text only qualifies for hours 10
            // and 11.
            boolean isOneDigit = period.length() == 1 && hour > 0 && hour < 12;
            boolean isTwoDigit = period.length() == 2 && hour >= 10 && hour < 12;
            int baseHour = context.baseDate[3];
            int baseMinute = context.baseDate[4];
            if ((isOneDigit || isTwoDigit) &&
                    ((hour < baseHour) || (hour == baseHour && text < baseMinute)) &&
                    (hour + 12) > baseHour) {
                addTwelveHour = true;
            }
        }
        if (addTwelveHour) {
            time[3] += 12;
        }
    }

    /**
     * 获取用于数字偏移的数字（天）
     * 含“前”“后”的词按词长计算偏移量，如“后天”为2，“大后天”为3，“大前天”为-3
     * “去”“昨”开头为-1 “今”开头为0 “明”开头为1
     *
     * @param word 值
     * @return 天数偏移，无法识别时为null
     */
    static Integer dayOffsetFromWord(final String word) {
        Integer result;
        // Order matters here: 前 is tested before 明, and 后 only after it. So "大前天" gives -3 from
        // its length and "大大后天" gives 4.
        if (word.startsWith("去") || word.startsWith("昨")) {
            result = -1;
        } else if (word.startsWith("今")) {
            result = 0;
        } else if (word.contains("前")) {
            result = -(word.length());
        } else if (word.startsWith("明")) {
            result = 1;
        } else if (word.contains("后")) {
            result = word.length();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Six slots, all -1; a -1 left in any slot means that field was not parsed.
     */
    static int[] newUnsetFields() {
        return new int[]{
                -1,
                -1,
                -1,
                -1,
                -1,
                -1
        };
    }

    @Override
    public ParseResult apply(final ParseContext context, final String time) {
        ParseResult result;
        // 16384：未匹配；0x8000：匹配到但数值有误
        try {
            result = parseInternal(context, time);
            // A no-match result is passed through untouched, and a result already flagged 0x8000
            // skips isResultValid. Any other result that fails validation is replaced by a 32768
            // result with no time array.
            if(result.matchedMod == 16384) {
                return result;
            }
            if((result.matchedMod & 0x8000) != 0 || isResultValid(context, result)) {
                return result;
            }
            result = ParseResult.create(32768, time, null);
        } catch (Exception e) {
            e.printStackTrace();
            result = ParseResult.create(16384, time, null);
        }
        return result;
    }

    abstract ParseResult parseInternal(ParseContext context, final String time);

    /**
     * Subclasses override this check; the default accepts every result.
     */
    boolean isResultValid(final ParseContext context, final ParseResult result) {
        return true;
    }

    static boolean isValidMonth(int month) {
        return (month >= 1 && month <= 12);
    }

    /**
     * 标准化年份
     * 0~29 -> 2000~2029
     * 30~99 -> 1930~1999
     * (其他) -> (原数字)
     */
    static int normalizeYear(final int rawYear) {
        // For example, 25 becomes 2025 and 87 becomes 1987, while 123 or a negative value is
        // returned unchanged.
        int year = rawYear;
        if (year >= 0 && year < 100) {
            if (year < 30) {
                year += 2000;
            } else {
                year += 1900;
            }
        }
        return year;
    }
}
