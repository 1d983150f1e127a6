/*
 * Starts a tagged download into a file, and cancels downloads by tag.
 */
package com.welnelin.updater.net;

import java.io.File;

public interface INetManager {

    void download(String url, File file, INetDownloadCallBack callBack, Object tag);

    void cancel(Object tag);
}
