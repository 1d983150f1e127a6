/*
 * Timber tree that drops entries below minLevel, writes ERROR and ASSERT entries on the calling
 * thread, and queues lower levels for a daemon thread started in the static initializer. Both
 * paths turn the stack frames into one line of text and pass it with the entry to every registered
 * LogWriter while holding lock, which also guards addWriter. Because of this, writes from the two
 * threads never interleave. Only the direct path trims frames through cleanStackTrace, and ASSERT
 * entries are also sent as feedback through Bugtags.
 */
package com.welnelin.mishifeng.logger;

import android.util.Log;

import com.bugtags.library.Bugtags;

import java.util.ArrayList;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import timber.log.Timber;

public class LogWorkTree extends Timber.Tree {

    static class Task {
        private int level;
        private String tag;
        private String message;
        private StackTraceElement[] stackTrace;

        public Task(int level, String tag, String message, StackTraceElement[] stackTrace) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.stackTrace = stackTrace;
        }
    }

    /**
     * Static state shared by all tree instances and the writer thread; writers is read and changed
     * only while holding lock.
     */
    private static ArrayList<LogWriter> writers = new ArrayList<>();
    private static BlockingDeque<Task> taskQueue = new LinkedBlockingDeque<>();
    private final static Object lock = new Object();
    private static boolean stopped = false;

    /**
     * Entries with a priority below minLevel are dropped; maxStackDepth caps how many frames
     * cleanStackTrace keeps.
     */
    public static int minLevel = Log.INFO;
    public static int maxStackDepth = 2;

    private static String getSimpleClassName(String className) {
        return className.substring(className.lastIndexOf(".") + 1);
    }

    public static void addWriter(LogWriter logWriter) {
        synchronized (lock) {
            // A writer already present by equals is not added again, so it gets each entry once.
            if (!writers.contains(logWriter)) {
                writers.add(logWriter);
            }
        }
    }

    /**
     * Keeps, in order, the first maxStackDepth frames that ignored accepts. E.g. with depth 2 and
     * frames from dalvik, java, LogWorkTree.java and Timber.java followed by A.x, B.y and C.z, it
     * returns A.x and B.y; a null input gives an empty array.
     */
    public static StackTraceElement[] cleanStackTrace(StackTraceElement[] stackTrace) {
        ArrayList<StackTraceElement> ret = new ArrayList<>();
        int totalLine = 0;
        if (stackTrace != null) {
            for (int i = 0; i < stackTrace.length; i++) {
                if (ignored(stackTrace[i]))
                    continue;
                if (totalLine < maxStackDepth) {
                    totalLine += 1;
                    ret.add(stackTrace[i]);
                } else {
                    break;
                }
            }
        }
        return ret.toArray(new StackTraceElement[ret.size()]);
    }

    /**
     * Rejects frames from runtime and platform packages and from the logging code itself, so what
     * remains starts at the code that called the logger.
     */
    private static boolean ignored(StackTraceElement stackTraceElement) {
        return stackTraceElement.getClassName() == null ||
                stackTraceElement.getClassName().startsWith("dalvik.") ||
                stackTraceElement.getClassName().startsWith("android.") ||
                stackTraceElement.getClassName().startsWith("java.") ||
                stackTraceElement.getClassName().startsWith("javax.") ||
                "LogWorkTree.java".equals(stackTraceElement.getFileName()) ||
                "Timber.java".equals(stackTraceElement.getFileName());
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // The character class turns each newline, tab and '|' into a space so an entry stays on
        // one line; this runs before the level check.
        message = message.replaceAll("[\n|\n\t]", " ");
        if (priority < minLevel)
            return;
        StackTraceElement[] stackTraceElements = null;
        // Frames come from the throwable when one is given, otherwise from the current thread for
        // WARN and above, otherwise none; e.g. an INFO call without a throwable queues a task with
        // null frames.
        Task task = new Task(
                priority,
                tag,
                message,
                (priority >= Log.WARN && t == null) ? Thread.currentThread().getStackTrace() : (t == null ? null : t.getStackTrace()));

        if (priority > Log.WARN) { //warn以上在当前线程直接写入
            stackTraceElements = cleanStackTrace(task.stackTrace);
            synchronized (lock) {
                StringBuilder stackTraceMessageBuilder = new StringBuilder();
                if (stackTraceElements.length > 0) {
                    for (StackTraceElement stackTraceElement : stackTraceElements) {
                        // Each frame becomes the simple class name, method, "(", file, ":" and
                        // line, then a space; e.g. "A.x(A.java:10 B.y(B.java:20 ".
                        stackTraceMessageBuilder.append(getSimpleClassName(stackTraceElement.getClassName()))
                                .append(".")
                                .append(stackTraceElement.getMethodName())
                                .append("(")
                                .append(stackTraceElement.getFileName())
                                .append(":")
                                .append(stackTraceElement.getLineNumber())
                                .append(" ");
                    }
                }
                String stackTraceMessage = stackTraceMessageBuilder.toString();
                if (priority == Log.ASSERT) {
                    try {
                        // Messages containing org.piwik.sdk are not sent as feedback but are still
                        // written below; a failing send is printed and does not stop the writes.
                        if (task.message != null && !task.message.contains("org.piwik.sdk")) {
                            Bugtags.sendFeedback(String.format("%s - %s", task.message, stackTraceMessage));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // A throwing writer is printed and skipped so the remaining writers still get the
                // entry.
                for (LogWriter logWriter : writers) {
                    try {
                        logWriter.write(task.level, task.tag, task.message, stackTraceMessage);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            taskQueue.add(task);
        }

    }

    static {

        // Runs for the life of the process and blocks on take; after an interruption it keeps
        // looping unless stopped is set.
        Thread writerThread = new Thread(() -> {
            while (true) {
                Task task = null;
                try {
                    task = taskQueue.take();
                } catch (Throwable e) {
                    if (stopped)
                        break;
                    continue;
                }
                synchronized (lock) {
                    StringBuilder stackTraceMessageBuilder = new StringBuilder();
                    // Queued frames are formatted in full, without cleanStackTrace, so a WARN
                    // entry queued with the current thread's frames carries its whole stack.
                    if (task.stackTrace != null && task.stackTrace.length > 0) {
                        for (StackTraceElement stackTraceElement : task.stackTrace) {
                            stackTraceMessageBuilder.append(getSimpleClassName(stackTraceElement.getClassName()))
                                    .append(".")
                                    .append(stackTraceElement.getMethodName())
                                    .append("(")
                                    .append(stackTraceElement.getFileName())
                                    .append(":")
                                    .append(stackTraceElement.getLineNumber())
                                    .append(" ");
                        }
                    }
                    String stackTraceMessage = stackTraceMessageBuilder.toString();
                    for (LogWriter logWriter : writers) {
                        try {
                            logWriter.write(task.level, task.tag, task.message, stackTraceMessage);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        writerThread.setName("LOG-WRITER-THREAD");
        // As a daemon this thread does not keep the process alive, so entries still queued at exit
        // are not written.
        writerThread.setDaemon(true);
        writerThread.start();

    }

    public interface LogWriter {
        int write(int level, String tag, String message, String stackTrace);
    }


}
