/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls.
 */
package com.aliyun.demo.recorder.view.control;

public enum FlashType {
    ON, OFF, AUTO
}
