/*
 * Holds paging state for a query: the requested page and rows per page, and after pageCorrection
 * the row and page totals, with the page clamped to the last page. DBResultSet calls
 * pageCorrection and getFirstPosition to choose the rows to read. getPagesString then renders HTML
 * list items as page links, either as a window around the current page or as fixed blocks with
 * first, previous, next and last arrow links. Link markup comes from patterns that setters can
 * replace.
 */
package rmt.common.db;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.ServletRequest;

/**
 * this class is Page Variables
 */
public class Page implements Serializable {

	public static final int DEFAULT_MAXROW = 15;

	/**
	 * Filled only by pageCorrection; while totalPage is 0 getPagesString produces no links.
	 */
	protected int totalPage = 0;
	protected int totalCount = 0;
	protected int page = 1;
	protected int maxrow = DEFAULT_MAXROW;
	protected int firstPage = 0;
	protected int lastPage = 0;
	protected int lateral = 10;
	/**
	 * {0} is filled with the page number through MessageFormat, so literal apostrophes in a
	 * replacement pattern must be doubled.
	 */
	protected String psPattern =
		" <li><a href=\"#\" onclick=\"gotoPage({0}); return false\" title=\"{0}페이지\"> {0} </a></li> ";
	protected String psActivePattern =
		" <li class=\"currFootLink\" title=\"현재페이지\"> {0} </li> ";
	protected String psSeparator = "";
	
	protected String psFirstPattern =
		"<img src='/xefc/jsp/ui/rmt/images/bt_pre_02.gif' width='16' height='13' alt='처음페이지로'/>";
	protected String psPrvPattern =
		"<img src='/xefc/jsp/ui/rmt/images/bt_pre_01.gif' width='11' height='13' alt='이전10개페이지'/>";
	protected String psNxtPattern =
		"<img src='/xefc/jsp/ui/rmt/images/bt_next_01.gif' width='11' height='13' alt='다음10개페이지'/>";
	protected String psLastPattern =
		"<img src='/xefc/jsp/ui/rmt/images/bt_next_02.gif' width='16' height='13' alt='마지막페이지로'/>";
	
	/**
	 * Not written by getPagesString(int, String), whose locals of the same names hide them.
	 */
	protected int pageblockfirst = 1;
	protected int pageblocklast = 1;	

	public Page(int page_, int maxrow_) {
		page = Math.max(1, page_);
		maxrow = Math.max(1, maxrow_);
	}

	/**
	 * Reads the "page" and "maxrow" request parameters.
	 */
	public Page(ServletRequest request) {
		// Missing or non-numeric parameters keep the defaults 1 and DEFAULT_MAXROW; values below 1
		// become 1.
		String pageString = request.getParameter("page");
		String maxrowString = request.getParameter("maxrow");
		int p = 1;
		int m = DEFAULT_MAXROW;
		try {
			p = Integer.parseInt(pageString);
		} catch (Exception e) {
		}
		try {
			m = Integer.parseInt(maxrowString);
		} catch (Exception e) {
		}

		page = Math.max(1, p);
		maxrow = Math.max(1, m);
	}

	public Page(ServletRequest request, int maxrow_) {
		String pageString = request.getParameter("page");
		int p = 1;
		try {
			p = Integer.parseInt(pageString);
		} catch (Exception e) {
		}

		page = Math.max(1, p);
		maxrow = Math.max(1, maxrow_);
	}

	public int getPage() {
		return page;
	}

	public int getMaxrow() {
		return maxrow;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getFirstPosition() {
		// Page 3 at 15 rows gives row 31. The page is 0 only after pageCorrection saw zero rows,
		// and 0 then means nothing to read.
		return page == 0 ? 0 : (page - 1) * maxrow + 1;
	}

	/**
	 * Rounds up: 47 rows at 15 per page give 4 pages; with 0 rows totalPage and page both become
	 * 0.
	 */
	public void pageCorrection(int totalCount) {
		this.totalCount = totalCount;
		totalPage = (totalCount + maxrow - 1) / maxrow;
		page = Math.min(totalPage, page);
	}

	public String toString() {
		return "page:" + page + " / maxrow:" + maxrow;
	}

	/**
	 * page selector for the multiple pages: the pages around the current one,
	 * with " ... " where pages are left out.
	 */
	public String getPagesString() {
		StringBuffer sb = new StringBuffer();
		firstPage = 1;
		lastPage = totalPage;

		// With lateral 10 and 50 pages, page 5 shows 1..21, and page 30 shows 21..41 with " ... "
		// on both sides.
		if (page + 1 < lateral) {
			firstPage = Math.max(firstPage, page + 1 - lateral);
			lastPage = Math.min(lastPage, firstPage + lateral * 2);
		} else {
			lastPage = Math.min(lastPage, page + 1 + lateral);
			firstPage = Math.max(firstPage, lastPage - lateral * 2);
		}

		if (firstPage > 1) {
			sb.append(" ... ");
		}

		for (int pageno = firstPage; pageno <= lastPage; pageno++) {
			if (pageno == page) {
				sb.append(genPageString(pageno, true));
			} else {
				sb.append(genPageString(pageno, false));
			}
			if (pageno != lastPage) {
				sb.append(psSeparator);
			}
		}

		if (lastPage < totalPage) {
			sb.append(" ... ");
		}

		return sb.toString();

	}

	protected String genPageString(int pageno, boolean active) {

		return MessageFormat.format(
			active ? psActivePattern : psPattern,
			Integer.toString(pageno));
	}

	public void printPages(Writer out) throws IOException {
		out.write(getPagesString());
	}

	public void setPattern(String s) {
		psPattern = s;
	}

	public void setActivePattern(String s) {
		psActivePattern = s;
	}

	public void setSeparator(String s) {
		psSeparator = s;
	}

	public void setLaternal(int i) {
		lateral = i;
	}

	/**
	 * A null DBResultSet yields an EmptyPage; a set built without a Page yields null.
	 */
	public static Page getPage(DBResultSet rs) {
		if (rs == null) {
			return new EmptyPage();
		} else {
			return rs.getPage();
		}
	}
	/**
	 * Page 23 with pageblock 10 gives block 21..30, cut to totalPage; since 21 > 10, links to page
	 * 1 and page 11 come first, and when 30 < totalPage links to page 31 and the last page follow.
	 */
	public String getPagesString(int pageblock, String gotoName) {
		StringBuffer stringbuffer = new StringBuffer();

		String strPrv = "";
		String strNxt = "";
		String strPage = "";
		// 한페이지당 보여질 페이지 갯수
		if(pageblock <1){
			pageblock = 10; 	
		}
		// gotoName is used only in the arrow links; numbered links come from psPattern.
		if(gotoName==null || gotoName.length()<1){
			gotoName="gotoPage";
		}

		firstPage = 1;
		lastPage = totalPage;
		int pageblockfirst = ((this.page - 1) / pageblock) * pageblock + 1;
		int pageblocklast = ((this.page - 1) / pageblock) * pageblock + pageblock;

		if (totalPage < pageblocklast) {
			pageblocklast = totalPage;
		}

		if (pageblockfirst > pageblock) {

			strPrv =
				"<li><a href=\"#\" onclick=\""
					+ gotoName
					+ "("
					+ firstPage
					+ "); return false\">"
					+ psFirstPattern
					+ "</a></li>";
			stringbuffer.append(strPrv);

			strPage = String.valueOf(pageblockfirst - pageblock);
			strPrv =
				"<li><a href=\"#\" onclick=\""
					+ gotoName
					+ "("
					+ strPage
					+ "); return false\">"
					+ psPrvPattern
					+ "</a></li>";
			stringbuffer.append(strPrv);

		}

		for (int i = pageblockfirst; i <= pageblocklast; i++) {
			if (i == page) {
				stringbuffer.append(genPageString(i, true));
			} else {
				stringbuffer.append(genPageString(i, false));
			}

			// Compared with totalPage, not pageblocklast, so a block ending before the last page
			// also gets a separator after its final number.
			if (i != lastPage) {
				stringbuffer.append(psSeparator);
			}
		}

		if (pageblocklast < totalPage) {
			strPage = String.valueOf(pageblocklast + 1);
			strNxt =
				"<li><a href=\"#\" onclick=\""
					+ gotoName
					+ "("
					+ strPage
					+ "); return false\">"
					+ psNxtPattern
					+ "</a></li>";
			stringbuffer.append(strNxt);

			strNxt =
				"<li><a href=\"#\" onclick=\""
					+ gotoName
					+ "("
					+ lastPage
					+ "); return false\">"
					+ psLastPattern
					+ "</a></li>";
			stringbuffer.append(strNxt);

		}

		return stringbuffer.toString();

	}

	public void setPrvPattern(String s) {
		psPrvPattern = s;
	}

	public void setNxtPattern(String s) {
		psNxtPattern = s;
	}

	/**
	 * flag true formats psPrvPattern, false psNxtPattern, with i as {0}.
	 */
	protected String genPagePrvNxtString(int i, boolean flag) {
		return MessageFormat.format(
			flag ? psPrvPattern : psNxtPattern,
			Integer.toString(i));
	}

}
