package com.zenrano.kidsongs3.utils;

/**
 * Status codes held in DownLoadInfo; GridAdapter switches on them.
 */
public class DownLoadConstant {
	public static final int DOWNLOAD_CONSTANT_PAUSE=0;//暂停
	public static final int DOWNLOAD_CONSTANT_START=1;//下载
	public static final int DOWNLOAD_CONSTANT_TOSTART=2;
	public static final int DOWNLOAD_CONSTANT_STOP=3;
	public static final int DOWNLOAD_CONSTANT_OVER=4;//下载完成
}
