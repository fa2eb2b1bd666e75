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
	 * sb is modified as well: the caller stack trace is appended before logging.
	 */
	public static void logWithCode(int main, StringBuilder sb, Logger2 L2, Throwable th) {
		sb.append(CrashReporter.getCallerStackTrace(main));
		L2.log(sb.toString(), th);
	}

	/**
	 * Example: a=2, b=3, offset=4, f3=5 gives (6+4)/5 = 2. Float division, so f3 = 0 gives
	 * infinity or NaN instead of throwing.
	 */
	public static float scaleAndOffset(float a, float b, float offset, float f3) {
		return (a * b + offset)/f3;
	}

	public static int[] getThreeSet() {
		return ActivationResult.values(3);
	}

	/**
	 * Example: location=10, a=2, b=3, f3=0.5 gives (10-6)*0.5 = 2.
	 */
	public static float scaleDifference(float a, float b, float location, float f3) {
		return (location - a * b) * f3;
	}

	public static char charAtIndex(int index1, int index2, int index3, CharSequence text) {
		return text.charAt(index1 + index2 + index3);
	}

	public static void logWithFlag(String str, boolean flag, Logger2 L2, Throwable th) {
		L2.log(str + flag, th);
	}

	/**
	 * Codes outside 1–7 return the four-letter string "null", not a null reference.
	 */
	public static String getStatusName(int statusUnset) {
		if (statusUnset == 1) {
			return "SUCCESS";
		}
		if (statusUnset == 2) {
			return "ERROR";
		}
		if (statusUnset == 3) {
			return "ERROR_PERMISSION";
		}
		if (statusUnset == 4) {
			return "ERROR_NOT_FOUND";
		}
		if (statusUnset == 5) {
			return "ERROR_ALREADY_LOCKED";
		}
		if (statusUnset == 6) {
			return "ERROR_EDAM";
		}
		if (statusUnset == 7) {
			return "ERROR_EDAM_USER_AUTH";
		}
		return "null";
	}

	/**
	 * Codes outside 1–4 return the string "null", not a null reference.
	 */
	public static String getPriorityName(int priorityUnset) {
		if (priorityUnset == 1) {
			return "LOW";
		}
		if (priorityUnset == 2) {
			return "MEDIUM";
		}
		if (priorityUnset == 3) {
			return "HIGH";
		}
		if (priorityUnset == 4) {
			return "IMMEDIATE";
		}
		return "null";
	}

	public static void appendFour(StringBuilder sb, String left, String right, int index1, String index2) {
		sb.append(left);
		sb.append(right);
		sb.append(index1);
		sb.append(index2);
	}

	/**
	 * The preference is written before the account prefs are fetched.
	 */
	public static AccountPrefs fetchAfter(long therapyId, AppPreferences.LongPref tclId, BaseAccount account) {
		tclId.setValue(therapyId);
		return account.getAccountPrefs();
	}

	/**
	 * The returned builder is new and empty, unrelated to the emitted call.
	 */
	public static StringBuilder newBuilderAfterLog(MethodVisitor blocks, int index, String directory, String name, String where) {
		blocks.visitMethodInsn(index, directory, name, where);
		return new StringBuilder();
	}

	public static void appendThree(StringBuilder sb, String left, char right, String index1) {
		sb.append(left);
		sb.append(right);
		sb.append(index1);
	}

	public static StringBuilder newBuilderWith(String s, String s1) {
		return new StringBuilder(s).append(s1);
	}

	public static String concat3(String left, String right, String index1) {
		return left+right+index1;
	}

	public static String appendAndToString(StringBuilder sb, int index, char separator) {
		sb.append(index);
		sb.append(separator);
		return sb.toString();
	}

	/**
	 * end is the count of leading chars dropped, start the count of trailing ones: ("abcdef", 1,
	 * 2) gives "cde".
	 */
	public static String substringTrimmed(String str, int start, int end) {
		return str.substring(end, str.length() - start);
	}

	public static int[] getFourSet() {
		return ActivationResult.values(4);
	}
}
