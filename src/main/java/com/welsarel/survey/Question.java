/*
 * Bean for one survey question: its number, title, type, option number and column count, plus a
 * list that gathers added items.
 */
package com.welsarel.survey;

import java.util.ArrayList;
import java.util.List;

/**
 * 설문 문항 
 *
 */
public class Question {

	private String queNo; // 설문문항번호
	private String queTitle; // 설문문항제목
	private String queType; // 문항형(객관식:O,주관식:S)
	private int qumNum; //객관식 문항번호(1,2,3..)
	private int queCols; //가로배치행수
	/**
	 * Starts empty, and setQuestions adds to it.
	 */
	private List questions = new ArrayList();

	public int getQueCols() {
		return queCols;
	}
	public void setQueCols(int queCols) {
		this.queCols = queCols;
	}
	public String getQueNo() {
		return queNo;
	}
	public void setQueNo(String queNo) {
		this.queNo = queNo;
	}
	/**
	 * Returns the live list, so changes the caller makes show up in this object.
	 */
	public List getQuestions() {
		return questions;
	}
	/**
	 * Each call appends a value, so calling it twice keeps both values and nothing is replaced.
	 */
	public void setQuestions(Object obj) { //Object타입으로 넘어오는 값을 List에 담아준다.
		questions.add(obj);
	}
	public String getQueTitle() {
		return queTitle;
	}
	public void setQueTitle(String queTitle) {
		this.queTitle = queTitle;
	}
	public String getQueType() {
		return queType;
	}
	public void setQueType(String queType) {
		this.queType = queType;
	}
	public int getQumNum() {
		return qumNum;
	}
	public void setQumNum(int qumNum) {
		this.qumNum = qumNum;
	}
	
	
}
