/*
 * Plain bean for one choice option of a survey question: its number and title, how many answers
 * chose it, the total number of answers, and an answer text. The getters and setters only read and
 * write the fields, with no checks.
 */
package com.welsarel.survey;

/**
 * 설문 문항 
 *
 */
public class QuestionSub {

	private int qobNum; //객관식 문항번호(1,2,3..)
	private String qobTitle; //객관식 문항 타이틀
	private int answerCnt; //각 객관식 문항 응답건수
	private int totalAnswerCnt; //총 응답건수
	private String sbjContent; // 응답내용
	
	public int getQobNum() {
		return qobNum;
	}
	public void setQobNum(int qobNum) {
		this.qobNum = qobNum;
	}
	public String getQobTitle() {
		return qobTitle;
	}
	public void setQobTitle(String qobTitle) {
		this.qobTitle = qobTitle;
	}
	public int getAnswerCnt() {
		return answerCnt;
	}
	public void setAnswerCnt(int answerCnt) {
		this.answerCnt = answerCnt;
	}
	public int getTotalAnswerCnt() {
		return totalAnswerCnt;
	}
	public void setTotalAnswerCnt(int totalAnswerCnt) {
		this.totalAnswerCnt = totalAnswerCnt;
	}
	public String getSbjContent() {
		return sbjContent;
	}
	public void setSbjContent(String sbjContent) {
		this.sbjContent = sbjContent;
	}
}
