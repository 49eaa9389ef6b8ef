/*
 * Wraps a private-letter list reply: a page count, the last request time and the LetterMessage
 * list. Both numbers are int, so they are limited to the int range, unlike the long times in
 * LetterMessage.
 */
package com.galvivan.bean;

import java.util.List;

/**
 * 获取私信列表的返回对象
 */
public class PrivateLetterListBean {
	private int pageCount;
	private int lastRequestTime;
	private List<LetterMessage> letters;
	
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getLastRequestTime() {
		return lastRequestTime;
	}
	public void setLastRequestTime(int lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}
	public List<LetterMessage> getLetters() {
		return letters;
	}
	public void setLetters(List<LetterMessage> letters) {
		this.letters = letters;
	}
	
	
}
