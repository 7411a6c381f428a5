/*
 * Holds one VOC configuration record as plain fields with getters and setters: its identity and
 * type, the owning group, paging sizes, switches for comments, attachments and notices with their
 * limits, and a usage flag. No method reads another field or checks input, so callers may fill and
 * read it in any order, and each getter returns exactly what its setter last received.
 */
package com.welsarel.pvoc.model;

import com.welsarel.bbs.model.BaseObject;

/** 
 * VOC 구성 정보를 담는 객체
 */
public class PvocInfo extends BaseObject {
	/**
	 * Pinned serial version, so a serialized instance stays readable after the class is
	 * recompiled; decide whether it must change whenever fields are added or removed.
	 */
	private static final long serialVersionUID = 925172631544121274L;
	private int infoSeq;              		/** BBS 고유번호 */
	private String pvocName;              	/** VOC 명 */
	private String pvocType;              	/** VOC 타입(모듈에서 사용할 Pvoc 구분값) */
	private String groupId;					/** 소속그룹 */
	private int articleCnt;              	/** 게시글 수 */
	private int pageCnt;					/** 페이지 수 */
	/**
	 * The switch fields (comment, file, notice, use) are Strings rather than booleans, so which
	 * values they accept is a convention of the callers and is not enforced here.
	 */
	private String useComment;              /** 댓글사용 여부*/
	private String useFile;              	/** 첨부 파일 사용 여부*/
	private String filePath;               	/** 첨부 파일 경로 */
	private int maxFileSize;              	/** 첨부 파일 크기 */
	private int maxFileCnt;              	/** 첨부 파일 갯수 */
	private String useTop;              	/** 공지글사용 여부*/
	private int topCnt;              	/** 공지글 수 */
	private String useYn;              	/** 사용 여부 */
	
	public int getInfoSeq() {
		return infoSeq;
	}
	public String getPvocName() {
		return pvocName;
	}
	public String getPvocType() {
		return pvocType;
	}
	public String getGroupId() {
		return groupId;
	}
	public int getArticleCnt() {
		return articleCnt;
	}
	public int getPageCnt() {
		return pageCnt;
	}
	public String getUseComment() {
		return useComment;
	}
	public String getUseFile() {
		return useFile;
	}
	public String getFilePath() {
		return filePath;
	}
	public int getMaxFileSize() {
		return maxFileSize;
	}
	public int getMaxFileCnt() {
		return maxFileCnt;
	}
	public String getUseYn() {
		return useYn;
	}
	/**
	 * Setters assign without checks: null, zero and negative counts or sizes are stored as given.
	 */
	public void setInfoSeq(int infoSeq) {
		this.infoSeq = infoSeq;
	}
	public void setPvocName(String pvocName) {
		this.pvocName = pvocName;
	}
	public void setPvocType(String pvocType) {
		this.pvocType = pvocType;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setArticleCnt(int articleCnt) {
		this.articleCnt = articleCnt;
	}
	public void setPageCnt(int pageCnt) {
		this.pageCnt = pageCnt;
	}
	public void setUseComment(String useComment) {
		this.useComment = useComment;
	}
	public void setUseFile(String useFile) {
		this.useFile = useFile;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
	public void setMaxFileCnt(int maxFileCnt) {
		this.maxFileCnt = maxFileCnt;
	}
	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}
	public String getUseTop() {
		return useTop;
	}
	public int getTopCnt() {
		return topCnt;
	}
	public void setUseTop(String useTop) {
		this.useTop = useTop;
	}
	public void setTopCnt(int topCnt) {
		this.topCnt = topCnt;
	}
}
