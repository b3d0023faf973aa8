package com.zenrano.kidsongs3.bean;

/**
 * One song of the grid, a row of the filedown table: downpath is the folder the song is saved in,
 * name the file name it is saved under, status a DownLoadConstant value.
 */
public class DownLoadInfo {
	private String downurl;
	private String downpath;
	private String name;
	private int status;
	private int downlength;
	private int totalSize;

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getDownpath() {
		return downpath;
	}

	public void setDownpath(String downpath) {
		this.downpath = downpath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDownlength() {
		return downlength;
	}

	public void setDownlength(int downlength) {
		this.downlength = downlength;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
