/*
 * Holds a string and two lists whose getters never return null: a null list, including one passed
 * to a setter, is replaced by a new empty ArrayList on the next get.
 */
package com.lanvenix.droidslator.dictbundle.beans;

import java.util.ArrayList;
import java.util.List;

public class TanakaNumberBean {

	private String wordsStr = "";
	private List<String> tanakaHead = null;
	private List<String[]> tanakaList = null;

	public String getWordsStr() {
		return wordsStr;
	}

	public void setWordsStr(String wordsStr) {
		this.wordsStr = wordsStr;
	}

	/**
	 * Returns the stored list itself, so rows added by callers stay in the bean.
	 */
	public List<String[]> getTanakaList() {
		if (tanakaList == null)
			tanakaList = new ArrayList<String[]>();

		return tanakaList;
	}

	public void setTanakaList(List<String[]> tanakaList) {
		this.tanakaList = tanakaList;
	}

	public List<String> getTanakaHead() {
		if (tanakaHead == null)
			tanakaHead = new ArrayList<String>();

		return tanakaHead;
	}

	public void setTanakaHead(List<String> tanakaHead) {
		this.tanakaHead = tanakaHead;
	}

}
