/*
 * Builds the HTML for a page-number bar. Callers set currentPage, pageSize (page links per block),
 * listSize (rows per page), total and link, then call toString. toString renders first,
 * previous-block, numbered, next-block and last links, each appending &page=N to link. Image and
 * label defaults are read from ConfigUtil when the object is created, and setters can override
 * them.
 */
package com.welsarel.bbs.util;

public class PageUtil {
	private int		currentPage;
	private int		pageSize;
	private int		listSize;
	private int		total;
	
	private String	link;
	/**
	 * These defaults are read once, when the object is constructed, so a reload of bbs.properties
	 * only affects objects created afterwards.
	 */
	private String	prevBlockImg = ConfigUtil.getInstance().getString("prev_block_img");
	private String	prevImg = ConfigUtil.getInstance().getString("prev_img");
	private String	nextBlockImg = ConfigUtil.getInstance().getString("next_block_img");
	private String	nextImg = ConfigUtil.getInstance().getString("next_img");
	private String	firstLabel = ConfigUtil.getInstance().getString("first_label");
	private String	lastLabel = ConfigUtil.getInstance().getString("last_label");
	private String	firstImg = ConfigUtil.getInstance().getString("first_img");
	private String	lastImg = ConfigUtil.getInstance().getString("last_img");
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		// pageSize and listSize must be nonzero, since both are divisors here. Example:
		// currentPage 13, pageSize 10, listSize 10 and total 235 give blockPage 11, totalPage 24
		// and prevBlockPage 1. A total of 0 still gives totalPage 1, because -1/10 truncates to 0.
		int blockPage = (currentPage - 1) / pageSize * pageSize + 1;	/* 페이징 시작 숫자 */
		int totalPage = (total - 1) / listSize + 1;		/* 전체 페이지 수 */
		int prevBlockPage = blockPage - pageSize;
		int prevPage = currentPage - 1;
		int nextPage = currentPage + 1;
		
		/* 첫 페이지 이미지 */
		if(!firstImg.equals("")) {
			buf.append("<a href=\"").append(link).append("&page=1").append("\" style='padding:5px;'>")
				.append("<img src='").append(firstImg).append("' alt='처음'></a>");
		} else if(!firstLabel.equals("")) {
			buf.append("<a href=\"").append(link).append("&page=1").append("\" style='padding:5px;'>")
			.append("[맨앞]").append("</a>");
		}	
		
		/* 이전 이미지 */
		if(blockPage == 1) {
			buf.append("<img src='").append(prevBlockImg).append("' alt='이전'>");
		} else {
			buf.append("<a href=\"").append(link).append("&page=").append(prevBlockPage).append("\" style='padding:5px;'>")
					.append("<img src='").append(prevBlockImg).append("' alt='이전'></a>");
		}
		
		/* 페이지 넘버 */
		for(int i=0; i<pageSize; i++) {
			if(blockPage <= totalPage) {
				if(blockPage == currentPage) {
					buf.append("<a href=\"").append(link).append("&page=").append(blockPage).append("\" style='padding:5px;'>")
						.append("<b style='color:red'>").append(blockPage).append("</b></a>");
				} else {
					buf.append("<a href=\"").append(link).append("&page=").append(blockPage).append("\" style='padding:5px;'>")
						.append(blockPage).append("</a>");
				}
				blockPage++;
			}
		}
		

		/* 다음 이미지 */
		if(blockPage > totalPage) {
			buf.append("<img src='").append(nextBlockImg).append("' alt='다음'>");
		} else {
			buf.append("<a href=\"").append(link).append("&page=").append(blockPage).append("\" style='padding:5px;'>")
					.append("<img src='").append(nextBlockImg).append("' alt='다음'></a>");
		}
		
		
		/* 마지막페이지 */
		if(!lastImg.equals("")) {
			buf.append("<a href=\"").append(link).append("&page=").append(totalPage).append("\" style='padding:5px;'>")
			.append("<img src='").append(lastImg).append("' alt='마지막'></a>");
		} else if(!lastLabel.equals("")) {
			buf.append("<a href=\"").append(link).append("&page=").append(totalPage).append("\" style='padding:5px;'>")
			.append("[맨뒤]").append("</a>");
		}
		return buf.toString();
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public void setNextBlockImg(String nextBlockImg) {
		this.nextBlockImg = nextBlockImg;
	}

	public void setNextImg(String nextImg) {
		this.nextImg = nextImg;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPrevBlockImg(String prevBlockImg) {
		this.prevBlockImg = prevBlockImg;
	}

	public void setPrevImg(String prevImg) {
		this.prevImg = prevImg;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getFirstImg() {
		return firstImg;
	}

	public String getLastImg() {
		return lastImg;
	}

	public void setFirstImg(String firstImg) {
		this.firstImg = firstImg;
	}

	public void setLastImg(String lastImg) {
		this.lastImg = lastImg;
	}

	public String getFirstLabel() {
		return firstLabel;
	}

	public String getLastLabel() {
		return lastLabel;
	}

	public void setFirstLabel(String firstLabel) {
		this.firstLabel = firstLabel;
	}

	public void setLastLabel(String lastLabel) {
		this.lastLabel = lastLabel;
	}
}
