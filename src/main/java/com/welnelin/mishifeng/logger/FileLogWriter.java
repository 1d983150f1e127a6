/*
 * Appends formatted log lines to dated text files capped at 2 MB, as one LogWriter behind
 * LogWorkTree. write builds a line and sends Log.ERROR entries to the error series and all other
 * levels to the plain series. Each series caches its current file and asks genLogFile for the
 * first file under 2 MB when the cache is empty. The cache is cleared after a failed write or once
 * the file reaches 2 MB, which rolls the next entry to a new file.
 */
package com.welnelin.mishifeng.logger;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志写入文件
 */
public class FileLogWriter implements LogWorkTree.LogWriter {

    /**
     * Shared formatters: the first stamps each line to the millisecond, the second puts the day
     * into file names.
     */
    private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private File logDir;
    /**
     * Cached current file per series; null makes the next write look one up again through
     * genLogFile.
     */
    private File plainLogFile;
    private File errorLogFile;
    private String plainLogName;
    private String errorLogName;

    /**
     * Only creates the directory; no file is chosen until the first write. A failure here is
     * printed and ignored, and genLogFile then returns null while the directory cannot be written.
     */
    public FileLogWriter(File logDir, String plainLogName, String errorLogName) {
        this.logDir = logDir;
        this.plainLogName = plainLogName;
        this.errorLogName = errorLogName;

        try {
            if (logDir != null) {
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns 0 on success or when the series name is null or empty, and -1 when nothing was
     * written. A write that leaves the file at 2 MB or more still returns 0 but drops the cache,
     * so the following entry lands in the next numbered file.
     */
    private int writeErrorLog(String content) {
        if (TextUtils.isEmpty(errorLogName))
            return 0;
        if (errorLogFile == null) {
            errorLogFile = genLogFile(errorLogName);
        }
        if (writeFile(errorLogFile, content) == 0) {
            if (errorLogFile.length() >= 2 * 1024 * 1024) { //超过2MB
                errorLogFile = null;
            }
            return 0;
        } else {
            errorLogFile = null;
            return -1;
        }

    }

    /**
     * Same rules as writeErrorLog, for every level other than Log.ERROR.
     */
    private int writePlainLog(String content) {

        if (TextUtils.isEmpty(plainLogName))
            return 0;
        if (plainLogFile == null) {
            plainLogFile = genLogFile(plainLogName);
        }
        if (writeFile(plainLogFile, content) == 0) {
            if (plainLogFile.length() >= 2 * 1024 * 1024) { //超过2MB
                plainLogFile = null;
            }
            return 0;
        } else {
            plainLogFile = null;
            return -1;
        }

    }

    @Override
    public int write(int level, String tag, String msg, String stackTrace) {

        // Produces "[time][WARN][Tag]", a tab, the message and a newline, then the stack text and
        // a newline; an empty stack text leaves a blank line.
        String content = String.format("[%s][%s][%s]\t%s\n%s\n",
                dateTimeFormat.format(System.currentTimeMillis()),
                getLevelName(level),
                tag,
                msg,
                stackTrace);

        // Log.ASSERT is labelled ERROR by getLevelName, but only Log.ERROR is routed here, so
        // ASSERT entries land in the plain series.
        if (level == Log.ERROR) {
            return writeErrorLog(content);
        } else {
            return writePlainLog(content);
        }
    }

    private String getLevelName(int level) {
        switch (level) {
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
            case Log.ASSERT:
                return "ERROR";
            default:
                return "PLAIN";
        }
    }

    /**
     * 写入文件内容
     */
    private int writeFile(File logFile, String content) {
        if (logFile == null)
            return -1;
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile, true);
            writer.write(content);
            writer.flush();
            writer.close();
            return 0;
        } catch (IOException e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return -1;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取未写满的日志文件
     */
    private File genLogFile(String tag) {
        File logFile = null;
        // An absent or read-only directory yields null, which makes writeFile return -1 and keeps
        // the cache empty so later writes try again.
        if (logDir == null || !logDir.canWrite()) {
            return null;
        } else {
            String filePrefix = String.format("%s/%s_%s",
                    logDir.getAbsolutePath(),
                    tag,
                    dateFormat.format(System.currentTimeMillis()));
            // Takes the lowest index that is missing or under 2 MB; e.g. if err_<day>_0.log is 2
            // MB and err_<day>_1.log does not exist, the _1 file is returned.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                logFile = new File(String.format(Locale.getDefault(), "%s_%d.log", filePrefix, i));
                if (logFile.exists()) {
                    if (logFile.length() < 2 * 1024 * 1024) { //小于2MB
                        break;

                    }
                } else {
                    break;
                }
            }
        }
        return logFile;
    }
}
