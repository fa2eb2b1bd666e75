/*
 * Holds the state of parsing one text: the base date, the date fields resolved so far, the match
 * flags ORed together, and the finished TimeExpressions. Parser results enter through addMatch,
 * which merges into the current fields, or switchMatch, which commits them and starts fresh.
 * commitResult fills a missing year, month or day from the base date so that the result does not
 * fall before it, then appends a TimeExpression. It also clears the day period.
 */
package com.obnevio.task.task.nlp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class ParseContext {

  /**
   * Indices 0–5 take the dash-separated numbers of typeTime in order (index 3 is compared as the
   * hour and index 4 as the minute); index 6 holds the base weekday, 1 = Monday to 7 = Sunday.
   */
  final int[] baseDate = new int[7];
  final TimeZone timeZone;
  int[] resolvedDate = null;

  private DayPeriod dayPeriod;
  private final List<String> matchedTexts;
  private final List<TimeExpression> results;
  private int flags;

  private String matchedText;

  ParseContext(String typeTime, TimeZone timeZone) {
    this.timeZone = timeZone;
    resolvedDate = BaseTimeParser.newUnsetFields();

    // A part that is not an integer throws NumberFormatException, and more than seven parts
    // overflow the array.
    String[] strings = typeTime.split("-");
    for (int j = 0; j < strings.length; j++) {
      baseDate[j] = Integer.parseInt(strings[j]);
    }

    Calendar calendar = Calendar.getInstance();
    if (timeZone != null) {
      calendar.setTimeZone(timeZone);
    }
    calendar.set(baseDate[0], baseDate[1] - 1, baseDate[2]);
    calendar.setFirstDayOfWeek(2);
    // DAY_OF_WEEK minus 1 gives Monday = 1 to Saturday = 6, and Sunday comes out as 0, so it is
    // remapped to 7.
    int dateW = calendar.get(7) - 1;
    if (dateW == 0) {
      dateW = 7;
    }
    baseDate[6] = dateW;

    matchedTexts = new ArrayList<>();
    results = new ArrayList<>();
  }

  private boolean hasResolvedField() {
    for (int i = 0; i < 6; i++) {
      if (resolvedDate[i] != -1) {
        return true;
      }
    }
    return false;
  }

  boolean hasFlag(int flag) {
    return (flags & flag) != 0;
  }

  /**
   * Clears bits 1–5 (mask 0x3e) but keeps bit 0 and every higher bit; for example, flags 0x31
   * becomes 0x01.
   */
  void resetFlags() {
    // to clear the previous result flag
    if ((flags & 0x3f) != 0) {
      flags &= ~0x3e;
    }
  }

  List<TimeExpression> getResults() {
    return results;
  }
  boolean hasDayPeriod() {
    return dayPeriod != null;
  }
  /**
   * This is an equality test, so flags count as invalid only when they equal one of these values
   * exactly; once any other bit is ORed in, the result is true.
   */
  boolean isValid() {
    return flags != 16384
            && flags != 32768
            && flags != 65536;
  }

  /**
   * elements must not be null; only entries other than -1 overwrite resolvedDate, so earlier
   * fields survive a partial match.
   */
  void addMatch(int matchedFlag, String text, int[] elements) {
    if (text != null && !text.isEmpty()) {
      matchedTexts.add(text);
    }
    for (int i = 0; i < elements.length; i++) {
      int current = elements[i];
      if (current != -1) {
        resolvedDate[i] = current;
      }
    }
    flags |= matchedFlag;
    //sync matchedText
    this.matchedText = text;
  }

  void commitResult() {
    if (hasResolvedField()) {
      Calendar resolvedCal = Calendar.getInstance();
      resolvedCal.clear();
      if (timeZone != null) {
        resolvedCal.setTimeZone(timeZone);
      }
      // if year not set, derive it from the base date
      if (resolvedDate[0] == -1) {
        resolvedCal.set(Calendar.YEAR, baseDate[0]);
        // if month is not set
        if (resolvedDate[1] == -1) {
          // use the base month
          resolvedCal.set(Calendar.MONTH, baseDate[1] - 1);
          // If day is set, use that day of the base month
          if (resolvedDate[2] != -1) {
            resolvedCal.set(Calendar.DATE, resolvedDate[2]);
            // if the day is before the base day, move to the next month
            if (resolvedDate[2] < baseDate[2]) {
              resolvedCal.add(Calendar.MONTH, 1);
            }
          } else {
            // if day is not set, set the base day
            resolvedCal.set(5, baseDate[2]);
            // then calculate the day, if the time is before base,
            // move it one more day
            if (resolvedDate[3] < baseDate[3] || (
              (resolvedDate[3] == baseDate[3]) && resolvedDate[4] < baseDate[4])) {
              resolvedCal.add(5, 1);
            }
          }
        } else {
          resolvedCal.set(2, resolvedDate[1] - 1);
          if (resolvedDate[2] != -1) {
            resolvedCal.set(5, resolvedDate[2]);
            // A month before the base month, or the same month with an earlier day, moves to the
            // next year.
            if (resolvedDate[1] < baseDate[1]) {
              resolvedCal.add(1, 1);
            }
            else if (resolvedDate[1] == baseDate[1]
              && resolvedDate[2] < baseDate[2]) {
              resolvedCal.add(Calendar.YEAR, 1);
            }
          } else {
            // if the month is before the base, move it to the next year
            if (resolvedDate[1] < baseDate[1]) {
              resolvedCal.add(1, 1);
            }
          }
        }
        // The filled year, month and day are written back only when the year was missing.
        resolvedDate[0] = resolvedCal.get(1);
        resolvedDate[1] = resolvedCal.get(2) + 1;
        resolvedDate[2] = resolvedCal.get(5);
      }
    }
    if (hasResolvedField()) {
      boolean dataOnly = true;
      // A result counts as date-only when hour, minute and second are all unset.
      if (resolvedDate[3] != -1 || resolvedDate[4] != -1 || resolvedDate[5] != -1) {
        dataOnly = false;
      }
      results.add(new TimeExpression(resolvedDate, dataOnly, matchedTexts));
    }
    dayPeriod = null;
  }

  void switchMatch(ParseResult pr) {
    // A result with the same text as the last match is ignored; otherwise the current fields are
    // committed and a fresh set begins with this match.
    if (pr.expression.equals(matchedText)) return;
    commitResult();
    resolvedDate = BaseTimeParser.newUnsetFields();
    matchedTexts.clear();
    addMatch(pr.matchedMod, pr.expression, pr.time);
  }

  void clearDayPeriod() {
    dayPeriod = null;
  }

  void setDayPeriod(DayPeriod dayPeriod) {
    this.dayPeriod = dayPeriod;
  }

  boolean hasDetectedHour() {
    return dayPeriod != null && dayPeriod.isDetectHour();
  }
}
