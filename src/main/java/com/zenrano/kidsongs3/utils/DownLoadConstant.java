package com.zenrano.kidsongs3.utils;

/**
 * Status codes held in DownLoadInfo; GridAdapter switches on these literal values.
 */
public class DownLoadConstant {
	public static int DOWNLOAD_CONSTANT_PAUSE=0;//暂停
	public static int DOWNLOAD_CONSTANT_START=1;//下载
	public static int DOWNLOAD_CONSTANT_TOSTART=2;
	public static int DOWNLOAD_CONSTANT_STOP=3;
	public static int DOWNLOAD_CONSTANT_OVER=4;//下载完成
}
