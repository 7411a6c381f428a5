/*
 * Holds one board's settings as a serializable bean with getters and setters whose fields line up
 * with the bbs_info columns that BbsInfoQuery selects. These cover the name and type, paging
 * counts, the comment, attachment and top-post switches, the attachment folder and limits, and the
 * use flag. The switches and the use flag are kept as strings, while counts and limits are ints,
 * so they default to 0 when unset.
 */
package com.welsarel.bbs.model;

public class BbsInfo extends BaseObject {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 925172631544121274L;

	private int infoSeq;	//게시판 코드
	
	private String bbsName; //게시판 명
	private String bbsType; //게시판 유형
	/**
	 * No bbs_info query in BbsInfoQuery selects or writes a matching column.
	 */
	private String groupId;
	
	private int articleCnt; //페이지당 게시글 수
	private int pageCnt;	//페이징 카운트
	
	private String useComment;	//comment 사용여부
	private String useFile;		//첨부파일 기능
	
	private String filePath; //첨부파일 디렉토리 위치
	private int maxFileSize; //첨부파일 크기제한
	private int maxFileCnt;	//첨부 파일 갯수 제한
	
	private String useYn;	//사용여부
	
	private String useTop; 	//상단글 기능 사용여부
	/**
	 * Paired with useTop; maps to the top_cnt column that the bbs_info queries select and write.
	 */
	private int topCnt;
	

	public int getInfoSeq() {
		return infoSeq;
	}
	public String getBbsName() {
		return bbsName;
	}
	public String getBbsType() {
		return bbsType;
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
	public void setInfoSeq(int infoSeq) {
		this.infoSeq = infoSeq;
	}
	public void setBbsName(String bbsName) {
		this.bbsName = bbsName;
	}
	public void setBbsType(String bbsType) {
		this.bbsType = bbsType;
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
