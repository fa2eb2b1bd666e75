package logging;

import app.util2.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends tagged lines to a single log file. Nothing is written until setConfig gives a non-blank
 * file name and tag.
 */
public final class Logger2 {
    private static String logDir = "";
    private static String logFileName = "";
    private static String logTag = "";

    public static synchronized void log(String logMessage) {
        List<String> messages = new ArrayList<String>();
        messages.add(logMessage);
        writeLog(messages);
    }

    public synchronized static void setConfig(String dir, String fileName, String tag) {
        Logger2.logDir = dir;
        Logger2.logFileName = fileName;
        Logger2.logTag = tag;
    }

    /**
     * The full stack trace is written as the message. A null throwable writes an empty message
     * after the tag.
     */
    public static synchronized void logException(Throwable e) {
        List<String> messages = new ArrayList<String>();
        String message = "";
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            message = sw.toString();
        }
        messages.add(message);
        writeLog(messages);
    }

    private synchronized static void writeLog(List<String> messages) {
        if ((!Utils.isBlank(logFileName)) && (!Utils.isBlank(logTag))) {
            StringBuffer sb = new StringBuffer();
            sb.append(logTag);
            for (String message : messages) {
                sb.append(", " + message);
            }
            sb.append("\n");
            // Any failure while creating or writing the file is dropped, so logging never throws
            // to the caller.
            try {
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File logFile = new File(logDir, logFileName);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The size check compares the new line's length in characters with the file's
                // length in bytes. A write that would pass 51200 replaces the whole file with just
                // this line.
                FileWriter writer;
                // the file is started over once it would grow past 50 KB
                if (sb.length() + logFile.length() <= 51200) {
                    writer = new FileWriter(logFile, true);
                } else {
                    writer = new FileWriter(logFile);
                }
                writer.write(sb.toString());
                writer.flush();
                writer.close();
            } catch (Exception e) {
                return;
            }
        }
    }
}
