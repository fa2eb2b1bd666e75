/*
 * Reports one finished log file and prunes older logs from a directory of files named by day.
 * Sorted names put the newest last; today's file is skipped, the newest earlier file is sent, and
 * every file up to it is deleted, that one included only when sending succeeded.
 */
package logging;

import compress.BitmapCompressor;
import report.ReportSender;
import report.Reporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class LogCleaner {

    private File logDir = null;
    private Reporter reporter = null;

    public LogCleaner(String path, Reporter reporter) {
        this.logDir = new File(path);
        this.reporter = reporter;
    }

    final synchronized void pruneLogs() throws JSONException {
        // 未设置日志目录，直接退出
        if (logDir == null) return;
        if (logDir.exists() && logDir.isDirectory() && (logDir.list().length != 0)) {
            // 将日志按文件名（yyyyMMdd.log）排序
            List<String> logList = new ArrayList<String>();
            String[] fileNames = logDir.list();
            for (String logFileName : fileNames) {
                logList.add(logFileName);
            }
            Collections.sort(logList);

            // 上报日志
            String firstFileName = logList.get(logList.size() - 1);
            int sendSize = logList.size();
            Date date = Calendar.getInstance().getTime();
            String nowFileName = new SimpleDateFormat("yyyyMMdd").format(date) + ".log";
            // With sorted files A, B, C and today's, C is reported and sendSize drops from 4 to 3;
            // if today's file is the only one there is nothing to report.
            if (firstFileName.equals(nowFileName)) {
                if (sendSize < 2) return;
                firstFileName = logList.get(sendSize - 2);
                sendSize--;
            }
            String errorInfo = BitmapCompressor.buildErrorInfo(logDir.getAbsolutePath(), firstFileName); //收集的内容
            JSONObject object = new JSONObject();
            String errorLog = "";
            try {
                object.put("type", "id");
                object.put("error", errorInfo);
                errorLog = object.toString();
            } catch (Exception e) {
            }
            boolean flag = ((ReportSender) reporter).send(errorLog);

            // 提交日志删除
            if (!flag) {
                // If sending fails only A and B are deleted, so C is tried again on a later run.
                sendSize--;
            }
            for (int k = 0; k < sendSize; ++k) {
                String name = logList.get(k);
                File deleteFile = new File(logDir, name);
                deleteFile.delete();
            }
        }
    }
}
