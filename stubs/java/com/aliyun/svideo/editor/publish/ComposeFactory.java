/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. The one compose instance the publish screen
 * shares.
 */
package com.aliyun.svideo.editor.publish;

import com.aliyun.qupai.editor.impl.AliyunComposeFactory;
import com.aliyun.qupai.editor.impl.AliyunVodCompose;

public enum ComposeFactory {
    INSTANCE;

    private AliyunVodCompose compose;

    public synchronized AliyunVodCompose getAliyunVodCompose() {
        if (compose == null) {
            compose = AliyunComposeFactory.createAliyunVodCompose();
        }
        return compose;
    }
}
