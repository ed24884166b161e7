/*
 * Holds three strings, v1Str through v3Str, each starting empty, with plain getters and setters
 * and no other logic.
 */
package com.lanvenix.droidslator.dictbundle.beans;

public class IrregularBean {

	private String v1Str = "";
	private String v2Str = "";
	private String v3Str = "";

	public String getV1Str() {
		return v1Str;
	}

	public void setV1Str(String v1Str) {
		this.v1Str = v1Str;
	}

	public String getV2Str() {
		return v2Str;
	}

	public void setV2Str(String v2Str) {
		this.v2Str = v2Str;
	}

	public String getV3Str() {
		return v3Str;
	}

	public void setV3Str(String v3Str) {
		this.v3Str = v3Str;
	}

}
