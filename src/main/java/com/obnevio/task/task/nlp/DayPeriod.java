/*
 * Fixed parts of the day, each holding a default hour (0–23) and a flag telling whether naming the
 * period settles the hour.
 */
package com.obnevio.task.task.nlp;

enum DayPeriod {
  DAY_BREAK(0, false),
  EARLY_MORNING(7, false),
  MORNING(9, false),
  NOON(12, true),
  AFTERNOON(13, true),
  EVENING(17, true),
  NIGHT(20, true),
  MID_NIGHT(23, true);

  private int hourTime = 0;
  private final boolean detectHour;

  DayPeriod(int hourTime, boolean detectHour) {
    this.hourTime = hourTime;
    this.detectHour = detectHour;
  }

  int getHourTime() {
    return hourTime;
  }

  boolean isDetectHour() {
    return detectHour;
  }

  /**
   * Enum constants are shared by the whole program, so this changes the hour for every caller.
   */
  void setHourTime(int hourTime) {
    this.hourTime = hourTime;
  }
}
