/*
 * Carries one parser outcome: a matchedMod flag value, the matched expression, and a date field
 * array in which -1 means unset; the array is null when nothing matched.
 */
package com.obnevio.task.task.nlp;

import androidx.annotation.NonNull;

class ParseResult {

  int matchedMod;
  int[] time;
  String expression;

  private ParseResult(int matchedMod, int[] time, String expression) {
    this.matchedMod = matchedMod;
    this.time = time;
    this.expression = expression;
  }

  public static ParseResult create(int matchedMod, String expression, int[] time) {
    return new ParseResult(matchedMod, time, expression);
  }

  @NonNull
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ParseResult{");
    sb.append(" expression = ").append(expression).append(" ; ");
    sb.append("matchedMod = ").append(matchedMod).append(" ; ");
    sb.append("time = [");
    // Every element, including the last, is followed by a comma; for example, {1, -1} prints as
    // [1,-1,].
    if (this.time != null) {
      for (int i : this.time) {
        sb.append(i).append(",");
      }
      sb.append("]");
    } else {
      sb.append("null]");
    }
    sb.append(" }");
    return sb.toString();
  }
}
