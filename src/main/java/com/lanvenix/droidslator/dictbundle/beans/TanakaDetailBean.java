/*
 * Pairs two strings, numberStr and detailStr, both starting empty, read and written only through
 * plain getters and setters.
 */
package com.lanvenix.droidslator.dictbundle.beans;

public class TanakaDetailBean {

	private String numberStr = "";
	private String detailStr = "";

	public String getNumberStr() {
		return numberStr;
	}

	public void setNumberStr(String numberStr) {
		this.numberStr = numberStr;
	}

	public String getDetailStr() {
		return detailStr;
	}

	public void setDetailStr(String detailStr) {
		this.detailStr = detailStr;
	}

}
