/*
 * Finds time phrases in Chinese text and passes each one along an ordered chain of rule objects
 * that record results in a shared ParseContext. parse first spaces out numbers with
 * ChineseNumbers, deletes every 的, and collects every match of one large alternation regex. Each
 * matched segment is normalised to Arabic numbers and offered to the rules in list order. The
 * matchedMod code each rule returns decides whether the chain records the result, moves on, stops,
 * or switches the context's match. Finally the context commits if it is valid, and it supplies the
 * result list.
 */
package com.obnevio.task.task.nlp;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeExpressionParser {

    /**
     * parse tries the rules for each segment in this list's order. The same OrdinalParser instance
     * is both a rule and the helper given to RelativeWeekParser, so the two share whatever state
     * it holds.
     */
    private final List<TimeParser> rules = new LinkedList<>();
    /**
     * Stays null if compilation throws; in that case the stack trace is printed and parse returns
     * an empty list.
     */
    private Pattern timePattern;
    /**
     * Created on the first parse call and reused afterwards. It formats the current time as six
     * dash-separated fields, from year down to second, and that string is passed into each
     * ParseContext.
     */
    private SimpleDateFormat dateFormat;

    public TimeExpressionParser() {
        // the order of parsers is significant

        // slash date
        rules.add(new SlashDateParser());

        // year month
        rules.add(new YearMonthParser());

        // relative year
        rules.add(new RelativeYearParser());

        // month day
        rules.add(new MonthDayParser());

        // month
        rules.add(new MonthParser());

        // ordinal
        OrdinalParser ordinalParser = new OrdinalParser();
        rules.add(ordinalParser);

        // relative week
        rules.add(new RelativeWeekParser(ordinalParser));

        // day
        rules.add(new DayParser());

        // time of day
        rules.add(new TimeOfDayParser());

        // hour minute
        rules.add(new HourMinuteParser());

        // hour
        rules.add(new HourParser());

        // relative day
        rules.add(new RelativeDayParser());

        try {
            // Java tries the alternatives from left to right at each position, so an earlier
            // branch wins. A full year-month-day form is taken whole before the bare-year branch
            // can claim just its year. Chinese digits are matched raw here, since normalisation
            // happens later for each segment.
            timePattern = Pattern.compile(
                    // 年 pattern 1
                    "(([零一二三四五六七八九十\\d]+)年[以|之]?[前|后])" + "|" +
                            // 年月日 pattern 2
                            "([零一二三四五六七八九十\\d]+年[\\-|/|\\.]((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" + "|" +
                            // 年月日 pattern 3
                            "([零一二三四五六七八九十\\d]+[\\-|年|/|\\.]((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" + "|" +
                            // 年月日 pattern 4
                            "([零一二三四五六七八九十\\d]+[\\-|年|/|\\.]((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))[\\-|/|\\.](([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)" +
                            // 月日 pattern 5
                            "|(((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))[\\-|月|/|\\.]((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?))" +
                            // 年 pattern 6
                            "|([零一二三四五六七八九十\\d]+年)" +
                            // e.g. 11月，10月最后一天/12月底
                            "|(\\d+月(底|末|尾|最后[1|一]天))" +
                            // 月 pattern 7
                            "|(((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))月)" +
                            // 今/明年 pattern 8, e.g. 去年，明年
                            "|((去|今|大{0,2}前|明|大{0,2}后)[年|岁])" +
                            "|(下下个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" +
                            "|(下个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" +
                            "|(上上个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" +
                            "|(上个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" +
                            "|((这个?|本|当前?)月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)" +

                            // n个月前/后 pattern 9
                            "|(([零一二三四五六七八九十\\d]+)个月[以|之]?[前|后])" +
                            // 第n周 pattern 10
                            "|(第[一二三四五六1-6]个?(周|星期|礼拜)[一二三四五六七天日末1-7]?)" +
                            // 下下周/个？星期一/天未/天/日 pattern 11
                            "|(下下个?(周|星期|礼拜)[一二三四五六七天日末1-7]?)" +
                            "|(下个?(周|星期|礼拜)[一二三四五六七天日末1-7]?)" +
                            // 上上周/个？星期一/天未/天/日 pattern 12
                            "|(上上个?(周|星期|礼拜)[一二三四五六七天日末1-7])" +
                            "|(上个?(周|星期|礼拜)[一二三四五六七天日末1-7])" +
                            // 上周/个？星期一/天未/天/日 pattern 13
                            "|((上|这|本|下)+(周|个?星期)[一二三四五六七天日末1-7]?)" +
                            // 周n pattern 14
                            "|((本|这个?)?(周|星期|礼拜)[一二三四五六七天日末1-7])" +
                            // 19日 pattern 15
                            "|(\\d+(?:日(?![之|以]?[后|前])|[|号]))" +

                            "|((([零一二三四五六七八九十两]{1,3})|([0-2]?[0-9]))[点|时](半|[1|2|3|一|二|三]刻))" +
                            "|((([零一二三四五六七八九十两]{1,3})|([0-2]?[0-9]))[点|时]"
                            + "((([零一二三四五六七八九十]{1,3})|(\\d{1,2}))分)?"
                            + "((([零一二三四五六七八九十]{1,3})|(\\d{1,2}))秒?)?)"
                            + "|(([0-2]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9]))"
                            + "|(([0-2]?[0-9]):(\\d{1,2}))"


                            // 前/后天 pattern 16, e.g. 3天前/3天之前/三天后等
                            + "|([零一二三四五六七八九十\\d]+[天|日][之|以]?[后|前])"
                            // 第n天，pattern 17
                            + "|(第[零一二三四五六七八九十\\d]+[天|日])"
                            // 前后天 pattern 18
                            + "|((今|明|(大{0,2}后)|昨|(大{0,2}前))[日|天])"
                            // 时段 pattern 19
                            + "|((早[上|晨]|上午|中午|下午|傍晚|晚上|凌晨))"
                            // 今/明晨 pattern 20, e.g. 今早/明晚/今晨等
                            + "|([今|明][早|晨|晚])"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<TimeExpression> parse(String source) {
        if (null == dateFormat) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        }
        String now = dateFormat.format(System.currentTimeMillis());
        List<TimeExpression> results;
        // The emptiness check has to come before spaceOutNumbers, which reads the first character
        // unconditionally.
        if (null != timePattern && !source.isEmpty()) {
            source = ChineseNumbers.spaceOutNumbers(source);
            // 删除所有的“的”
            Matcher matcher = Pattern.compile("[的]+").matcher(source);
            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(sb, "");
            }
            matcher.appendTail(sb);
            final Matcher matcher1 = timePattern.matcher(sb.toString());

            // Segments keep the spaced, 的-free text. Their digits are normalised only when each
            // rule is called.
            final List<String> matchSegments = new LinkedList<>();
            while (matcher1.find()) {
                final String group = matcher1.group();
                matchSegments.add(group);
            }

            if (!matchSegments.isEmpty()) {
                // One context spans every segment of this call, so each rule receives the state
                // recorded for the earlier segments.
                ParseContext context = new ParseContext(now, null);
                for (String matchSegment : matchSegments) {
                    for (TimeParser parser : rules) {
                        // normalize is recomputed for every rule, and the raw segment is then
                        // stored on the result as its expression.
                        ParseResult ret = parser.apply(context, ChineseNumbers.normalize(matchSegment));
                        ret.expression = matchSegment;
                        int mod = ret.matchedMod;
                        // If the code is 65536, or a code the context already holds as a flag, the
                        // context switches to this result and no more rules are tried for the
                        // segment. 16384 moves on to the next rule without recording. 32768 stops
                        // without recording. Any other code is recorded with addMatch, and the
                        // next rule is still tried.
                        if (context.hasFlag(mod) || mod == 65536) {
                            context.switchMatch(ret);
                            break;
                        } else if (mod == 16384) {
                            continue;
                        } else if (mod == 32768) {
                            break;
                        }
                        context.addMatch(mod, matchSegment, ret.time);
                    }
                }
                // Results are committed only when the context reports itself valid, but getResults
                // is read either way.
                if (context.isValid()) {
                    context.commitResult();
                }
                results = context.getResults();
            } else {
                results = Collections.emptyList();
            }
        } else {
            results = Collections.emptyList();
        }
        return results;
    }
}
