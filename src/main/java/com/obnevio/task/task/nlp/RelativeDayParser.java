/*
 * Recognizes 今, 明 or 昨 followed by a morning or evening word, or a standalone day-period word. It
 * records the DayPeriod in the context and returns the hour, plus a date for the relative form,
 * with matchedMod 48. The relative form is refused with 65536 when the context already holds any
 * bit of 16320, and 16384 is returned when nothing fits.
 */
package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RelativeDayParser extends BaseTimeParser {

  private final static Pattern RELATIVE_DAY_PATTERN = Pattern
      .compile("([今|明|昨]天?)([早|晨|晚]上?)");
  private final static Pattern DAY_PERIOD_PATTERN = Pattern
      .compile("(早[上|晨]|上午|中午|下午|傍晚|晚上|凌晨)");

  @Override
  ParseResult parseInternal(ParseContext ctx, String expression) {
    ParseResult result;
    Matcher matcher = RELATIVE_DAY_PATTERN.matcher(expression);
    if (matcher.find()) {
      String dWord = matcher.group(1);
      String time = matcher.group(2);
      // hasFlag is true when any bit of 16320 is already set.
      if (ctx.hasFlag(16320)) {
        result = ParseResult.create(65536, expression, null);
      } else {
        DayPeriod dayPeriod;
        String defaultTime;
        // Only 早 or 晨 (7 o'clock) and 晚 (20 o'clock) are accepted as the first character; any
        // other character returns 16384.
        if (time.startsWith("早") || time.startsWith("晨")) {
          dayPeriod = DayPeriod.EARLY_MORNING;
          defaultTime = "7";
        } else if (time.startsWith("晚")) {
          dayPeriod = DayPeriod.NIGHT;
          defaultTime = "20";
        } else {
          return ParseResult.create(16384, expression, null);
        }
        // The date starts at the base date, and the hour comes from the period, so a changed
        // DayPeriod hour takes effect here.
        int[] items = BaseTimeParser.newUnsetFields();
        items[0] = ctx.baseDate[0];
        items[1] = ctx.baseDate[1];
        items[2] = ctx.baseDate[2];
        items[3] = dayPeriod.getHourTime();
        // set day period
        ctx.setDayPeriod(dayPeriod);
        int matchedMod = 48;
        // adjust date according to relative day
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (ctx.timeZone != null) {
          calendar.setTimeZone(ctx.timeZone);
        }
        calendar.set(items[0], items[1] - 1, items[2]);
        calendar.set(Calendar.HOUR_OF_DAY, items[3]);

        if (dWord.startsWith("明")) {
          calendar.add(Calendar.DATE, 1);
          items[0] = calendar.get(Calendar.YEAR);
          items[1] = calendar.get(Calendar.MONTH) + 1;
          items[2] = calendar.get(Calendar.DATE);
        } else if (dWord.startsWith("昨")) {
          calendar.add(Calendar.DATE, -1);
          items[0] = calendar.get(Calendar.YEAR);
          items[1] = calendar.get(Calendar.MONTH) + 1;
          items[2] = calendar.get(Calendar.DATE);
        } else {
          // 今 keeps the base date and passes the default hour text to applyPeriodHint.
          applyPeriodHint(ctx, defaultTime, items);
        }
        result = ParseResult.create(matchedMod, expression, items);
      }
      return result;
    }

    matcher = DAY_PERIOD_PATTERN.matcher(expression);
    if (matcher.find()) { // match day period
      String target = matcher.group();
      // Here only the hour is filled, and the date stays unset for later parsers or for
      // commitResult.
      DayPeriod dayPeriod = DayPeriod.DAY_BREAK;
      int matched = 48;
      // startsWith covers both 早上 and 早晨.
      if (target.startsWith("早")) {
        dayPeriod = DayPeriod.EARLY_MORNING;
      } else if ("上午".equals(target)) {
        dayPeriod = DayPeriod.MORNING;
      } else if ("中午".equals(target)) {
        dayPeriod = DayPeriod.NOON;
      } else if ("下午".equals(target)) {
        dayPeriod = DayPeriod.AFTERNOON;
      } else if ("傍晚".equals(target)) {
        dayPeriod = DayPeriod.EVENING;
      } else if ("晚上".equals(target)) {
        dayPeriod = DayPeriod.NIGHT;
      } else if ("凌晨".equals(target)) {
        dayPeriod = DayPeriod.DAY_BREAK;
      } else {
        return ParseResult.create(16384, expression, null);
      }
      ctx.setDayPeriod(dayPeriod);
      int[] items = BaseTimeParser.newUnsetFields();
      items[3] = dayPeriod.getHourTime();
      result = ParseResult.create(matched, expression, items);
    } else {
      result = ParseResult.create(16384, expression, null);
    }
    return result;
  }
}
