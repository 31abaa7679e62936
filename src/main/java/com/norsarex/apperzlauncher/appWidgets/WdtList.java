/*
 * Plain holder for one stored widget: its id, info string, width and height. AppsTableController
 * copies these to and from tbl_widgets rows, and the fields are public as well as having getters
 * and setters.
 */
package com.norsarex.apperzlauncher.appWidgets;

public class WdtList {
	public int wdtId;
	public String wdtInfo;
	public int wdtWid;
	public int wdtHei;

	public int getWdtId() {
		return wdtId;
	}
	public void setWdtId(int wdtId) {
		this.wdtId = wdtId;
	}
	public String getWdtInfo() {
		return wdtInfo;
	}
	public void setWdtInfo(String wdtInfo) {
		this.wdtInfo = wdtInfo;
	}
	public int getWdtWid() {
		return wdtWid;
	}
	public void setWdtWid(int wdtWid) {
		this.wdtWid = wdtWid;
	}
	public int getWdtHei() {
		return wdtHei;
	}
	public void setWdtHei(int wdtHei) {
		this.wdtHei = wdtHei;
	}
}
