/*
 * Process-wide mutable flags and urls; MyService's download task checks download_url and clears
 * isBack.
 */
package com.zenrano.kidsongs3.utils;

public class SwitchUtil {

	public static  boolean isBack=false;
	public static  String last_url=null;
	public static  String return_url=null;
	public static  String download_url=null;
}
