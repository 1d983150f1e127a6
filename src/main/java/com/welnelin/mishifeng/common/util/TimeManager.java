/*
 * Process-wide clock that follows the server once it has been told the server's time.
 * setServerTime stores the difference between the server time and the boot-relative
 * elapsedRealtime, and getServerTime adds it back. Changing the device clock therefore does not
 * shift the result. Before any set, it returns the device clock.
 */
package com.welnelin.mishifeng.common.util;

import android.os.SystemClock;

public class TimeManager {
    private static volatile TimeManager instance;
    private boolean hasServerTime;
    private long offset;
    public static TimeManager getInstance() {

        if(instance == null) {
            synchronized (TimeManager.class) {
                if(instance == null) {
                    instance = new TimeManager();
                }
            }
        }
        return instance;
    }

    private TimeManager(){}

    /**获取服务器时间戳*/
    public synchronized long getServerTime(){
        if(!hasServerTime){
            return System.currentTimeMillis();
        }
        // With offset 1,000,000 and elapsedRealtime 5,000 the result is 1,005,000, and it keeps
        // advancing with real time even while the device sleeps.
        return offset + SystemClock.elapsedRealtime();
    }

    /**设置服务器时间戳*/
    public synchronized long setServerTime(long serverTime){
        offset = serverTime - SystemClock.elapsedRealtime();
        hasServerTime = true;
        return serverTime;
    }

}
