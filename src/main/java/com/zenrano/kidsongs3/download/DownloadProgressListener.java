/*
 * Callback that MyService hands, together with the item's list index, to FileDownloader.download.
 */
package com.zenrano.kidsongs3.download;

public interface DownloadProgressListener {

	public void onDownloadSize(int size,int index);
}
