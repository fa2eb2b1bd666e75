/*
 * Static helpers that write error and info messages to the Android log and skip empty messages.
 * They can also hide part of the text through maskText, which replaces every second character that
 * wordPattern matches with a star and leaves other characters as they are.
 */
package app.logging2;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class LogUtil {
    /**
     * Tested against one character at a time, so the star quantifiers let a single digit, ASCII
     * letter or CJK ideograph in U+4E00 to U+9FA5 match.
     */
    private static final Pattern wordPattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    /**
     * 字符转换掩码
     */
    private static String maskText(String input){
        if(TextUtils.isEmpty(input)){
            return input;
        }

        int length = input.length();
        // A one-character input is always fully hidden, even when it is punctuation.
        if(1 == length){
            return String.valueOf('*');
        }

        StringBuilder buildExceptMobile = new StringBuilder(length);
        char word = Character.MIN_VALUE;
        // count only advances on matching characters, every second one is masked
        for(int i = 0, count = 1; i < length; i++){
            word = input.charAt(i);
            // Example: "ab-cd" becomes "a*-c*". The a (count 1) stays and the b (count 2) is
            // masked. The dash is kept without advancing count, the c (count 3) stays and the d
            // (count 4) is masked.
            if(wordPattern.matcher(String.valueOf(word)).matches()){
                word = count % 2 == 0 ? '*' : word;
                count++;
            }
            buildExceptMobile.append(word);
        }
        return buildExceptMobile.toString();
    }

    private static String buildMessage(String message, boolean  mask){
        StringBuilder builder = new StringBuilder(512);

        if(!TextUtils.isEmpty(message)){
            if(mask){
                builder.append(maskText(message));
            }else {
                builder.append(message);
            }
        }
        return builder.toString();
    }

    /**
     * 打印error日志
     * @param errorMessage 错误信息
     */
    public static void logError(String  logTag, String errorMessage){
        if(TextUtils.isEmpty(errorMessage)){
            return;
        }
        String message = buildMessage(errorMessage, false);
        Log.e(logTag, message);
    }

    public static void logErrorMasked(String  logTag, String errorMessage, String maskText){
        // Logs when at least one part is present; the plain message is followed directly by the
        // masked text, with no separator.
        if(TextUtils.isEmpty(errorMessage) && TextUtils.isEmpty(maskText)){
            return;
        }

        StringBuilder builder = new StringBuilder(512);

        if(!TextUtils.isEmpty(errorMessage)){
            builder.append(errorMessage);
        }
        if(!TextUtils.isEmpty(maskText)){
            builder.append(maskText(maskText));
        }

        Log.e(logTag, builder.toString());
    }

    /**
     *  打印 info日志
     */
    public static void logInfo(String  logTag, String  message){
        if(TextUtils.isEmpty(message)){
            return;
        }
        String logString = buildMessage(message, false);
        Log.i(logTag, logString);
    }
}
