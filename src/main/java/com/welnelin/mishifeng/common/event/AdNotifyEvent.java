/*
 * Event carrying one ad content string, set at construction and read through its getter.
 */
package com.welnelin.mishifeng.common.event;

public class AdNotifyEvent {
    private String adContent;
    public AdNotifyEvent(String adContent){
        this.adContent = adContent;

    }

    public String getAdContent() {
        return adContent;
    }
}
