/*
 * Turns ordinal day phrases (第N天 or 第N日) and ordinal week phrases (第N个周X) into year, month and day
 * fields. It counts from the month or year already resolved in the context, and falls back to the
 * base date. Each outcome is returned as a ParseResult whose matchedMod tells how far the date was
 * resolved: 32768 when the date cannot be computed, and 16384 when neither pattern is found.
 */
package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OrdinalParser extends DayParser {

  private final static Pattern DAY_PATTERN = Pattern
      .compile("第(\\d+)[天|日]");
  private final static Pattern WEEK_PATTERN = Pattern
      .compile("第(\\d+)个?(周|星期|礼拜)([1-7]?)");

  /**
   * Walks forward from the given date to the first matching weekDay on or after it, then adds
   * (ordinal - 1) weeks; weekDay runs 1 = Monday to 7 = Sunday, and the calendar is moved in
   * place.
   */
  private int[] resolveWeekday(Calendar calendar, int year, int month, int day, int ordinal,
      int weekDay) {
    calendar.set(year, month - 1, day);
    // Field 7 is DAY_OF_WEEK, where Sunday = 1 and Saturday = 7; the next line maps the
    // Monday-based weekDay onto that numbering (7 gives 1, 1 gives 2).
    int currDay = calendar.get(7);
    int target = (weekDay == 7) ? 1 : weekDay + 1;

    if (currDay > target) {
      // Field 5 is DATE; for example, from a Wednesday (4) to a Monday (2) this adds 7 + 2 - 4 = 5
      // days.
      calendar.add(5, 7 + target - currDay); // change to next week
    } else if (currDay < target) {
      calendar.add(5, target - currDay);
    }
    //ordinal week
    if (ordinal > 1) {
      calendar.add(5, (ordinal - 1) * 7);
    }
    return new int[]{calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DATE)};
  }

  @Override
  ParseResult parseInternal(ParseContext ctx, String expr) {
    Matcher matcher = DAY_PATTERN.matcher(expr);
    int[] items;
    // The ordinal day counts from day 1 of the resolved month, or from January 1 of the resolved
    // year when only the year is known.
    if (matcher.find()) { // 第30天
      int d = Integer.parseInt(matcher.group(1));
      items = BaseTimeParser.newUnsetFields();
      int m = ctx.resolvedDate[1];
      int matchedMod = 960;
      if (m != -1) { // 二月三十天 -> 出错,所以要判断 29号后的情况.
        // The 29th of February needs a leap year, so the year is searched forward from the base
        // year until one is found.
        boolean leapyear = m == 2 && d == 29;
        if (ctx.resolvedDate[0] == -1) {
          boolean special = leapyear;
          if (special) {
            int year = ctx.baseDate[0];
            // A month earlier than the base month is read as belonging to the next year.
            if (m < ctx.baseDate[1]) {
              // 月份顺延
              year++;
            }
            while (!MonthDays.isLeapYear(year)) {
              year++;
            }
            items[0] = year;
          } else {
            // 月份顺延，赋值
            if (m < ctx.baseDate[1]) {
              items[0] = ctx.baseDate[0] + 1;
            } else {
              items[0] = ctx.baseDate[0];
            }
          }
          // This is reached only when the year was inferred rather than given.
          matchedMod = 16320;
        } else {
          items[0] = ctx.resolvedDate[0];
        }
        // Shifting day 1 by d - 1 days must stay inside the month; for example, day 31 of a 30-day
        // month spills into the next month and yields 32768.
        int[] ymd = shiftDate(items[0], m, 1, d - 1, ctx.timeZone);
        if (ymd[0] != items[0] || ymd[1] != m) {
          matchedMod = 32768;
          return ParseResult.create(matchedMod, expr, items);
        }
        items[2] = ymd[2];
      } else {
        if (ctx.resolvedDate[0] != -1) { //第三十天
          // This counts from January 1, so a day past the year's end (such as 第400天) moves into
          // another year and is rejected.
          int[] ymd = shiftDate(ctx.resolvedDate[0], 1, 1, d - 1, ctx.timeZone);
          if (ymd[0] != ctx.resolvedDate[0]) {
            matchedMod = 32768;
            return ParseResult.create(matchedMod, expr, items);
          }
          items[0] = ymd[0];
          items[1] = ymd[1];
          items[2] = ymd[2];
          matchedMod = 960;
        } else {
          // With no month or year to count from, the day cannot be placed.
          matchedMod = 32768;
          return ParseResult.create(matchedMod, expr, items);
        }
      }
      return ParseResult.create(matchedMod, expr, items);
    }
    matcher = WEEK_PATTERN.matcher(expr);
    if (matcher.find()) {
      // weekN is the weekday digit after the week word and stays 1 when none follows.
      int weekN = 1; // default, 第二个周日
      String weekDayText = matcher.group(3);
      if (weekDayText != null && !weekDayText.isEmpty()) {  // 第二个周五
        weekN = Integer.parseInt(weekDayText);
      }
      int ordinal = Integer.parseInt(matcher.group(1));
      return parseOrdinalWeek(ctx, ordinal, weekN, expr);
    }
    return ParseResult.create(16384, expr, null);
  }

  /**
   * Places the ordinal weekday inside the resolved month, inside the resolved year, or counting
   * from the base date. Which of the three applies decides the matchedMod.
   */
  ParseResult parseOrdinalWeek(ParseContext ctx, int ordinal, int weekDay, String expr) {
    int month = ctx.resolvedDate[1];
    Calendar calendar = Calendar.getInstance();
    if (ctx.timeZone != null) {
      calendar.setTimeZone(ctx.timeZone);
    }
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    int[] items = BaseTimeParser.newUnsetFields();
    int matchedMod;
    if (month != -1) { // second week in Jan.
      if (ctx.resolvedDate[0] == -1) {
        if (month < ctx.baseDate[1]) { // 月份割岁 第一周
          items[0] = ctx.baseDate[0] + 1;
        } else {
          items[0] = ctx.baseDate[0];
        }
      } else {
        items[0] = ctx.resolvedDate[0];
      }
      // The count starts on day 1 of the month; if it leaves that month (for example, a fifth
      // Monday that does not exist), the result is 32768.
      int[] ymd = resolveWeekday(calendar, items[0], month, 1, ordinal, weekDay);
      if (ymd[0] != items[0] || ymd[1] != month) { // can not compute weekday
        matchedMod = 32768;
        return ParseResult.create(matchedMod, expr, items);
      }

      items[2] = ymd[2];
      matchedMod = 192;
    } else {
      // Only month and day are filled here, because the context already holds the year and
      // addMatch keeps fields left at -1.
      if (ctx.resolvedDate[0] != -1) { // second week in 2014 => set date to 2014.1.1
        int[] ymd = resolveWeekday(calendar, ctx.resolvedDate[0], 1, 1, ordinal, weekDay);
        items[1] = ymd[1];
        items[2] = ymd[2];
        matchedMod = 960;
      } else if (ctx.resolvedDate[0] == -1 && ctx.resolvedDate[1] == -1) {
        // second week Sunday => set date to today, compute it's the second week
        int[] ymd = resolveWeekday(calendar, ctx.baseDate[0], ctx.baseDate[1], ctx.baseDate[2], ordinal, weekDay);
        // With neither year nor month resolved, counting starts at the base date itself, so
        // ordinal 1 is the first matching weekday on or after it.
        items[0] = ymd[0];
        items[1] = ymd[1];
        items[2] = ymd[2];
        matchedMod = 16320;
      } else { //no  match second day
        matchedMod = 32768;
        return ParseResult.create(matchedMod, expr, items);
      }
    }
    return ParseResult.create(matchedMod, expr, items);
  }
}
