/*
 * Static helpers with no shared state. They do float arithmetic, build text with StringBuilder,
 * map status and priority codes to names, wrap Logger2 calls, and run small side effects before
 * returning another value.
 */
package android.support.v4.media;

import com.alibaba.fastjson.asm.MethodVisitor;
import com.evernote.AppPreferences;
import com.evernote.client.AccountPrefs;
import com.evernote.client.BaseAccount;
import com.evernote.util.CrashReporter;
import logging.Logger2;
import activation.ActivationResult;


public final class MediaUtils {

	/**
	 * sb is changed in place: what getCallerStackTrace returns for skip is appended, then the
	 * whole builder text is logged with th.
	 */
	public static void logWithCode(int skip, StringBuilder sb, Logger2 L2, Throwable th) {
		sb.append(CrashReporter.getCallerStackTrace(skip));
		L2.log(sb.toString(), th);
	}

	/**
	 * Example: a=2, b=3, offset=4, divisor=5 gives (6+4)/5 = 2. Float division, so divisor = 0 gives
	 * infinity or NaN instead of throwing.
	 */
	public static float scaleAndOffset(float a, float b, float offset, float divisor) {
		return (a * b + offset)/divisor;
	}

	public static int[] getThreeSet() {
		return ActivationResult.values(3);
	}

	/**
	 * Example: location=10, a=2, b=3, factor=0.5 gives (10-6)*0.5 = 2.
	 */
	public static float scaleDifference(float a, float b, float location, float factor) {
		return (location - a * b) * factor;
	}

	/**
	 * The three indexes are summed first, so (1, 2, 3, "abcdefg") reads index 6, 'g'. An
	 * out-of-range sum throws.
	 */
	public static char charAtIndex(int index1, int index2, int index3, CharSequence text) {
		return text.charAt(index1 + index2 + index3);
	}

	/**
	 * The boolean is appended as text: "done=" with true logs "done=true".
	 */
	public static void logWithFlag(String message, boolean flag, Logger2 L2, Throwable th) {
		L2.log(message + flag, th);
	}

	/**
	 * Codes 1 to 7 each map to a name. Any other code returns the four-letter string "null", not a
	 * null reference.
	 */
	public static String getStatusName(int status) {
		if (status == 1) {
			return "SUCCESS";
		}
		if (status == 2) {
			return "ERROR";
		}
		if (status == 3) {
			return "ERROR_PERMISSION";
		}
		if (status == 4) {
			return "ERROR_NOT_FOUND";
		}
		if (status == 5) {
			return "ERROR_ALREADY_LOCKED";
		}
		if (status == 6) {
			return "ERROR_EDAM";
		}
		if (status == 7) {
			return "ERROR_EDAM_USER_AUTH";
		}
		return "null";
	}

	/**
	 * Codes 1 to 4 give LOW up to IMMEDIATE. Any other value returns the string "null".
	 */
	public static String getPriorityName(int priority) {
		if (priority == 1) {
			return "LOW";
		}
		if (priority == 2) {
			return "MEDIUM";
		}
		if (priority == 3) {
			return "HIGH";
		}
		if (priority == 4) {
			return "IMMEDIATE";
		}
		return "null";
	}

	/**
	 * ("a", "b", 3, "c") appends "ab3c"; the int is appended in decimal.
	 */
	public static void appendFour(StringBuilder sb, String left, String right, int index, String suffix) {
		sb.append(left);
		sb.append(right);
		sb.append(index);
		sb.append(suffix);
	}

	/**
	 * The preference is written before the account prefs are fetched and returned.
	 */
	public static AccountPrefs fetchAfter(long value, AppPreferences.LongPref pref, BaseAccount account) {
		pref.setValue(value);
		return account.getAccountPrefs();
	}

	/**
	 * The returned builder is new and empty, with no link to the visitor call made just before.
	 */
	public static StringBuilder newBuilderAfterLog(MethodVisitor visitor, int opcode, String owner, String name, String descriptor) {
		visitor.visitMethodInsn(opcode, owner, name, descriptor);
		return new StringBuilder();
	}

	public static void appendThree(StringBuilder sb, String left, char right, String suffix) {
		sb.append(left);
		sb.append(right);
		sb.append(suffix);
	}

	public static StringBuilder newBuilderWith(String first, String second) {
		return new StringBuilder(first).append(second);
	}

	public static String concat3(String left, String right, String suffix) {
		return left+right+suffix;
	}

	/**
	 * sb keeps the appended text: a builder holding "x" with 5 and ',' returns "x5,".
	 */
	public static String appendAndToString(StringBuilder sb, int index, char separator) {
		sb.append(index);
		sb.append(separator);
		return sb.toString();
	}

	/**
	 * leading is the count of leading chars dropped, trailing the count of trailing ones: ("abcdef", 1,
	 * 2) gives "cde".
	 */
	public static String substringTrimmed(String text, int trailing, int leading) {
		return text.substring(leading, text.length() - trailing);
	}

	public static int[] getFourSet() {
		return ActivationResult.values(4);
	}
}
