/*
 * Records how long named class and method pairs take, keeps only runs longer than 30 ms, and logs
 * them in batches from a background thread. startTiming stores the current time under the key
 * "className.methodName", and endTiming removes that key and, when the gap exceeds 30 ms, adds a
 * MonitorItem to the shared list. startFlushThread starts a loop that wakes every 10 seconds and,
 * once at least 50 items are held, copies and clears the list and writes each item through Timber.
 * Because keys are per class and method, not per thread, a second startTiming for the same pair
 * before endTiming replaces the earlier start time.
 */
package com.welnelin.monitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class MonitorTracker {

    /**
     * Maps "className.methodName" to its start time in milliseconds; every access synchronizes on
     * this map.
     */
    private static final HashMap<String, Long> startTimes = new HashMap();
    private static final ArrayList<MonitorItem> monitorItems = new ArrayList();
    /**
     * Guards monitorItems both when endTiming adds to it and when the flush loop copies and clears
     * it.
     */
    private static final Object lock = new Object();

    /**
     * Checked once per pass of the flush loop, so setting it true ends the loop only after the
     * current sleep.
     */
    public static boolean stopped = false;

    public static void startTiming(String className, String methodName) {
        synchronized (startTimes) {
            startTimes.put(String.format("%s.%s", className, methodName), System.currentTimeMillis());
        }
    }

    public static void endTiming(String className, String methodName) {
        Long endTime = System.currentTimeMillis();
        Long startTime;
        synchronized (startTimes) {
            // Removing the entry means a second endTiming without a new startTiming finds null and
            // records nothing.
            startTime = startTimes.remove(String.format("%s.%s", className, methodName));
        }
        // Example: start 1000 and end 1031 gives 31 ms and is kept; end 1030 gives 30 ms and is
        // dropped.
        if (startTime != null && endTime - startTime > 30) {
            synchronized (lock) {
                monitorItems.add(new MonitorItem(startTime, endTime, className, methodName, Thread.currentThread().getName()));
            }
        }
    }

    public static void startFlushThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // With fewer than 50 items nothing is logged, so items wait for later passes.
                    if (monitorItems.size() >= 50) {
                        synchronized (lock) {
                            ArrayList<MonitorItem> items = new ArrayList(monitorItems);
                            monitorItems.clear();
                            for (MonitorItem item : items) {
                                Timber.d("=======%s==%sms [%s.%s]", item.threadName, (item.endTime - item.startTime), item.className, item.methodName);
                            }
                        }
                    }
                    try {
                        // Sets the interval between checks to 10 seconds.
                        Thread.sleep(10000);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static class MonitorItem implements Serializable {
        public Long startTime;
        public Long endTime;

        public String className;
        public String methodName;

        public String threadName;

        public MonitorItem(Long startTime, Long endTime, String className, String methodName, String threadName) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.className = className;
            this.methodName = methodName;
            this.threadName = threadName;
        }
    }
}
