/*
 * Runs tasks repeatedly on a given Handler. Each task is mapped to one wrapper Runnable that runs
 * it and re-posts itself after the interval. The wrapper is what the handler holds, so stopPolling
 * finds and removes it through the original task.
 */
package com.welnelin.mishifeng.common.util;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class PollingUtil {
    private Handler handler;

    private Map<Runnable,Runnable> pendingTasks = new HashMap<>();

    public PollingUtil(Handler handler){
        this.handler = handler;
    }

    /**
     * With execute true, the task also runs once right away on the calling thread, before the
     * first delayed run.
     */
    public void startPolling(final Runnable task, long interval,boolean execute){
        if(execute){
            task.run();
        }
        Runnable runnable = pendingTasks.get(task);
        if(runnable==null){
            Runnable pendingTask = new Runnable() {
                @Override
                public void run() {
                    task.run();
                    scheduleNext(task, interval);
                }
            };
            // The wrapper is created once per task and reused by later calls. It keeps the
            // interval from the call that created it for every re-post it makes.
            pendingTasks.put(task,pendingTask);
        }
        scheduleNext(task, interval);
    }

    public void stopPolling(Runnable runnable){
        if(pendingTasks.containsKey(runnable)){
            handler.removeCallbacks(pendingTasks.get(runnable));
        }
    }

    private void scheduleNext(Runnable task, long interval) {
        Runnable pendingTask = pendingTasks.get(task);
        // Removing before posting keeps at most one pending run per task, so repeated start calls
        // do not stack.
        handler.removeCallbacks(pendingTask);
        handler.postDelayed(pendingTask, interval);
    }
}
