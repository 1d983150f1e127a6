/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. The editor's message bus, on which its
 * panels post their results (crop, time rate, menu bar) to the subscribers registered here.
 */
package com.aliyun.svideo.editor.msg;

import org.greenrobot.eventbus.EventBus;

public class Dispatcher {
    private static final Dispatcher INSTANCE = new Dispatcher();

    private final EventBus bus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    public static Dispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unRegister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void postMsg(Object msg) {
        bus.post(msg);
    }
}
