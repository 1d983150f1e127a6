/*
 * Callbacks for a file download's progress, finished file or failure.
 */
package com.welnelin.updater.net;

import java.io.File;

public interface INetDownloadCallBack {

    void onSuccess(File file);

    void onProgress(int progress);

    void onError(Throwable throwable);
}
