/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls.
 */
package com.aliyun.demo.recorder.view;

public interface RecordCompleteListener {
    /** isFinish: the recording reached its end (true) or was taken back (false). */
    void onRecordComplete(boolean isFinish);
}
