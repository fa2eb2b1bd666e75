/*
 * Rewrites Chinese and mixed-script numerals in a time phrase as plain Arabic numbers, and spaces
 * digit runs apart from the surrounding text. normalize runs a fixed chain of regex passes, and
 * each pass rebuilds the string with appendReplacement, so every later pass reads the output of
 * the earlier ones. The order is: Chinese multiplier forms, then single digits, then weekday
 * endings, then tens, then the Arabic hundred, thousand and ten-thousand forms. spaceOutNumbers
 * walks the text one character at a time, with two flags recording whether the last kept character
 * was an Arabic digit or a Chinese digit or 天. chineseDigitValue is the digit lookup that both of
 * them share.
 */
package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util.LogHelper;

final class ChineseNumbers {

    /**
     * Matches a digit, 万 and one more digit that is not followed by 千, 百 or 十, so a longer form
     * such as 一万二千 is not taken here. Chinese digits and Arabic 1-9 are both accepted on either
     * side.
     */
    private static final Pattern tenThousandPattern = Pattern.compile(
            "[一二两三四五六七八九123456789]万[一二两三四五六七八九123456789](?![千百十])");

    /**
     * Arabic digits, 万 and up to four more Arabic digits. This pass runs last, after every Chinese
     * digit has become Arabic.
     */
    private static final Pattern digitTenThousandPattern = Pattern.compile(
            "\\d+万\\d?\\d?\\d?\\d?");

    private static final Pattern thousandPattern = Pattern.compile(
            "[一二两三四五六七八九123456789]千[一二两三四五六七八九123456789](?![百十])");
    
    /**
     * Arabic-only counterpart of thousandPattern, applied after digit conversion. Its up to three
     * trailing digits are added as they stand, so 2千10 gives 2010.
     */
    private static final Pattern digitThousandPattern = Pattern.compile(
            "0?[1-9]千\\d?\\d?\\d?");

    private static final Pattern hundredPattern = Pattern.compile(
            "[一二两三四五六七八九123456789]百[一二两三四五六七八九123456789](?!十)");

    private static final Pattern digitHundredPattern = Pattern.compile(
            "0?[1-9]百\\d?\\d?");

    /**
     * Matches 十 with at most one digit on each side, optionally after a 0. The lookbehind skips a
     * 十 that comes right after 周 or 星期.
     */
    private static final Pattern tenPattern = Pattern.compile(
            "(?<!(周|星期))0?\\d?十\\d?");

    /**
     * Only the 末, 天 or 日 itself is matched, so the 周, 星期 or 礼拜 before it is kept and only the
     * ending becomes 7.
     */
    private static final Pattern weekdayEndPattern = Pattern.compile(
            "(?<=(周|星期|礼拜))[末天日]");

    /**
     * Leaves out 十, which stays in the text for tenPattern to combine with its neighbours.
     */
    private static final Pattern digitPattern = Pattern.compile(
            "[零一二两三四五六七八九]");

    /**
     * True for 天 or for any character that isChineseDigit accepts, so spaceOutNumbers groups 天
     * with the Chinese digits.
     */
    private static boolean isDayOrDigit(char c) {
        return c == '天' || isChineseDigit(c);
    }

    /**
     * The pass order matters. tenPattern must follow digitPattern because it parses its pieces
     * with Integer.parseInt. The Arabic hundred and thousand passes must follow the tens pass, so
     * 二百二十 becomes 2百2十, then 2百20, then 220.
     */
    public static String normalize(String source) {
        Matcher tenThousandMatcher = tenThousandPattern.matcher(source);
        StringBuffer sb = new StringBuffer();
        // 将所有形如："一万二" 的替换为 "12000"
        while (tenThousandMatcher.find()) {
            int val = 0;
            // The pattern puts exactly one character on each side of 万, so this split gives two
            // one-character segments.
            String[] segments = tenThousandMatcher.group().split("万");
            if (segments.length == 2) {
                // The leading digit is scaled by 10000, and the trailing digit is combined through
                // LogHelper.multiplyAdd with the factor 1000.
                val = chineseDigitValue(segments[0]) * 10000;
                val = LogHelper.multiplyAdd(chineseDigitValue(segments[1]), 1000, val, 0);
            }
            tenThousandMatcher.appendReplacement(sb, Integer.toString(val));
        }
        tenThousandMatcher.appendTail(sb);

        Matcher thousandMatcher = thousandPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将所有形如："二千五" 的替换为 "2500"
        while (thousandMatcher.find()) {
            int val = 0;
            String[] segments = thousandMatcher.group().split("千");
            if (segments.length == 2) {
                val = chineseDigitValue(segments[0]) * 1000;
                val = LogHelper.multiplyAdd(chineseDigitValue(segments[1]), 100, val, 0);
            }
            thousandMatcher.appendReplacement(sb, Integer.toString(val));
        }
        thousandMatcher.appendTail(sb);

        Matcher hundredMatcher = hundredPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将所有形如："二百五" 的替换为 "250"
        while (hundredMatcher.find()) {
            int val = 0;
            String[] segments = hundredMatcher.group().split("百");
            if (segments.length == 2) {
                val = chineseDigitValue(segments[0]) * 100;
                val = LogHelper.multiplyAdd(chineseDigitValue(segments[1]), 10, val, 0);
            }
            hundredMatcher.appendReplacement(sb, Integer.toString(val));
        }
        hundredMatcher.appendTail(sb);

        // Every remaining single Chinese digit, including 两 and 零, becomes its Arabic value. This
        // has to happen before the Arabic-only passes below.
        Matcher digitMatcher = digitPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将所有数字从中文数字转为阿拉伯数字
        while (digitMatcher.find()) {
            String val = Integer.toString(chineseDigitValue(digitMatcher.group()));
            digitMatcher.appendReplacement(sb, val);
        }
        digitMatcher.appendTail(sb);

        Matcher weekdayEndMatcher = weekdayEndPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将“周|星期|礼拜”后的“末|天|日”转为数字 7
        while (weekdayEndMatcher.find()) {
            String val = Integer.toString(chineseDigitValue(weekdayEndMatcher.group()));
            weekdayEndMatcher.appendReplacement(sb, val);
        }
        weekdayEndMatcher.appendTail(sb);

        Matcher tenMatcher = tenPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 所有形如："二十五" 的替换为 "25"
        while (tenMatcher.find()) {
            int val = 0;
            String[] segments = tenMatcher.group().split("十");
            // split drops trailing empty strings. So 十 gives no segments (10), 2十 gives one (20),
            // 十5 gives an empty first segment and 5 (15), and 2十5 gives 25. A leading 0, as in 0十,
            // also counts as a single ten.
            switch (segments.length) {
                case 0:
                    val = 10;
                    break;
                case 1:
                    int t = Integer.parseInt(segments[0]);
                    val = t != 0 ? t * 10 : 10;
                    break;
                case 2:
                    int tens = (!"".equals(segments[0]) && Integer.parseInt(segments[0]) != 0) ?
                            Integer.parseInt(segments[0]) * 10 : 10;
                    val = tens + Integer.parseInt(segments[1]);
                    break;
                default:
                    break;
            }
            tenMatcher.appendReplacement(sb, Integer.toString(val));
        }
        tenMatcher.appendTail(sb);

        Matcher digitHundredMatcher = digitHundredPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将所有形如："2百10" 的替换为 "210"，形如："2百" 的替换为 "200"
        while (digitHundredMatcher.find()) {
            int val = 0;
            String[] segments = digitHundredMatcher.group().split("百");
            // The trailing digits are added without scaling, so they must already carry their
            // place value, as the 10 in 2百10 does.
            if (segments.length == 1) {
                val += (Integer.parseInt(segments[0]) * 100);
            } else if (segments.length == 2) {
                val += (Integer.parseInt(segments[0]) * 100);
                val += Integer.parseInt(segments[1]);
            }
            digitHundredMatcher.appendReplacement(sb, Integer.toString(val));
        }
        digitHundredMatcher.appendTail(sb);

        Matcher digitThousandMatcher = digitThousandPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将所有形如："2千10" 的替换为 "2010"，形如："2千" 的替换为 "2000"
        while (digitThousandMatcher.find()) {
            int val = 0;
            String[] segments = digitThousandMatcher.group().split("千");
            if (segments.length == 1) {
                val += (Integer.parseInt(segments[0]) * 1000);
            } else if (segments.length == 2) {
                val += (Integer.parseInt(segments[0]) * 1000);
                val += Integer.parseInt(segments[1]);
            }
            digitThousandMatcher.appendReplacement(sb, Integer.toString(val));
        }
        digitThousandMatcher.appendTail(sb);

        // Runs last, after the thousand pass has already turned 1万1千 into 1万1000, so the result
        // here is 11000.
        Matcher digitTenThousandMather = digitTenThousandPattern.matcher(sb.toString());
        sb = new StringBuffer();
        // 将所有形如："1万1000" 的替换为 "11000"，形如："1万" 的替换为 "10000"
        while (digitTenThousandMather.find()) {
            int val = 0;
            String[] segments = digitTenThousandMather.group().split("万");
            if (segments.length == 1) {
                val += (Integer.parseInt(segments[0]) * 10000);
            } else if (segments.length == 2) {
                val += (Integer.parseInt(segments[0]) * 10000);
                val += Integer.parseInt(segments[1]);
            }
            digitTenThousandMather.appendReplacement(sb, Integer.toString(val));
        }
        digitTenThousandMather.appendTail(sb);

        return sb.toString();
    }

    /**
     * The source must be non-empty, because chars[0] is read before any check. Whitespace is never
     * copied. One space is emitted after a digit run, between an Arabic digit and a following
     * Chinese digit, between a Chinese digit or 天 and a following Arabic digit, and after a
     * weekday digit that follows 周, 星期 or 礼拜. For example, 3三 becomes 3 三.
     */
    public static String spaceOutNumbers(String source) {
        char[] chars = source.toCharArray();

        StringBuilder sb = new StringBuilder();
        boolean isLastLatinDigit = false;
        boolean isLastDayOrDigit = false;
        char last = chars[0];
        // 首字符
        if (isNotWhitespace(last)) {
            isLastLatinDigit = isAsciiDigit(last);
            if (!isLastLatinDigit) {
                isLastDayOrDigit = isDayOrDigit(last);
            }
            sb.append(last);
        }

        // 将连续的阿拉伯数字和中文数字用空格隔开
        for (int i = 1, len = chars.length; i < len; i++) {
            char c = chars[i];
            if (isNotWhitespace(c)) {
                // 若两个连续字符分别为阿拉伯数字和中文数字，插入一个空格隔开
                if (isLastLatinDigit && isDayOrDigit(c)) {
                    if (isChineseDigit(c)) {
                        sb.append(' ');
                    }
                    isLastLatinDigit = false;
                    isLastDayOrDigit = true;
                } else if (isLastDayOrDigit && isAsciiDigit(c)) {
                    sb.append(' ');
                    isLastLatinDigit = true;
                    isLastDayOrDigit = false;
                } else {
                    isLastLatinDigit = isAsciiDigit(c);
                    isLastDayOrDigit = !isLastLatinDigit && isDayOrDigit(c);
                }

                // 在“周三”、“星期三”、“礼拜三”这类表达之后插入空格
                boolean insertSpace = false;
                // chineseDigitValue returns -1 for 十, so 十 also passes this bound.
                if (isChineseDigit(c) && chineseDigitValue(String.valueOf(c)) <= 7) {
                    // 当c为中文数字一至日时才考虑是否需要附加空格
                    if (last == '周') {
                        // 如果last字符为“周”，则附加上空格
                        insertSpace = true;
                    } else {
                        // c has not been appended yet, so sb ends with last and the character
                        // before last is at length-2. This check detects 星期 or 礼拜 directly before
                        // c.
                        if (sb.length() > 1) {
                            char atLastSecond = sb.charAt(sb.length() - 2);
                            if ((atLastSecond == '礼' && last == '拜') ||
                                    (atLastSecond == '星' && last == '期')) {
                                // 当存在“星期三”或“礼拜三”的情况时，附加空格
                                insertSpace = true;
                            }
                        }
                    }
                }
                sb.append(c);
                if (insertSpace) {
                    sb.append(' ');
                    // Setting last to a space keeps the next character from being read as coming
                    // after 周. Clearing the flags stops a following digit from getting a second
                    // space, so 周三3 becomes 周三 3.
                    last = c = ' ';
                    isLastDayOrDigit = isLastLatinDigit = false;
                }
                last = c;
            } else {
                // 上一字符为阿拉伯数字或中文数字，而当前字符不是这两者，则需添加空格
                if (isLastLatinDigit || isLastDayOrDigit) {
                    sb.append(' ');
                    last = ' ';
                    isLastLatinDigit = isLastDayOrDigit = false;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns 0-9 for a single Chinese or Arabic digit character. 两 counts as 2, and 天, 日 and 末
     * count as weekday 7. Anything else, including 十 and strings longer than one character, gives
     * -1.
     */
    public static int chineseDigitValue(String c) {
        switch (c) {
            case "零":
            case "0":
                return 0;
            case "一":
            case "1":
                return 1;
            case "二":
            case "两":
            case "2":
                return 2;
            case "三":
            case "3":
                return 3;
            case "四":
            case "4":
                return 4;
            case "五":
            case "5":
                return 5;
            case "六":
            case "6":
                return 6;
            case "七":
            case "天":
            case "日":
            case "末":
            case "7":
                return 7;
            case "八":
            case "8":
                return 8;
            case "九":
            case "9":
                return 9;
            default:
                return -1;
        }
    }

    /**
     * Accepts 十 as well as 零 to 九, but not 两; digitPattern is the other way round.
     */
    private static boolean isChineseDigit(char c) {
        return c == '零' || c == '一' || c == '二' || c == '三' || c == '四' || c == '五' ||
                c == '六' || c == '七' || c == '八' || c == '九' || c == '十';
    }

    /**
     * Only space, newline, carriage return and tab count as whitespace. Other Unicode spaces are
     * treated as ordinary characters.
     */
    public static boolean isNotWhitespace(char c) {
        return c != ' ' && c != '\n' && c != '\r' && c != '\t';
    }

    private static boolean isAsciiDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
