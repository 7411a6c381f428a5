/*
 * Serves a stored attachment to the browser. doGet and doPost share one path: it finds the board's
 * file directory from info_seq, loads the file row through FileService.getDetail, and streams the
 * file with download. The download counters are updated only when download returns true, after the
 * body is written. A missing row or missing file yields a script alert page instead, and any
 * exception is logged and answered with status 500 if the response is not yet committed.
 */
package com.welsarel.bbs.servlet;

import com.welsarel.bbs.common.BbsInfos;
import com.welsarel.bbs.model.BbsInfo;
import com.welsarel.bbs.service.FileService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.lorberen.util.StringUtil;

public class DownloadServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 2260068178725563656L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setHeader("Cache-Control", "no-cache"); 
		
		boolean result = false;
		try {
			Box box = HttpUtility.getBox(request);
			String infoSeq = request.getParameter("info_seq");

			BbsInfos infos = BbsInfos.getInstance();
			BbsInfo info = infos.getInfo(infoSeq);
			String path = info.getFilePath() + "/";
			
			FileService service = new FileService();
			// The whole request box is passed, so the row is chosen by the request's file_seq. If
			// getDetail returned null after an error, rs.next throws and the outer catch handles
			// it.
			RecordSet rs = service.getDetail(box);
			if(rs.next()) {
				result = download(path, rs.get("logical_name"), rs.get("physical_name"), request, response);
			}
			if(!result) {
				response.setContentType("text/html;charset=euc-kr");
				PrintWriter out = response.getWriter();
				out.println("<script language='javascript'>alert('존재하지 않는 파일입니다.');history.go(-1);</script>");
			}
			if(result) service.updateDownCount(box);
		} catch(Exception e) {
			Log.biz.err(e);
			if(!response.isCommitted()) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	protected boolean download(String path, String fileName, String realFileName, 
								HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		InputStream in = null;
		ServletOutputStream stream = null;
		String fileName2 = "";
		try {
			// Every ".." and "/" is stripped from the stored physical name before it is joined to
			// the directory, e.g. "../a/b.txt" becomes "/a/b.txt" and then "ab.txt".
			realFileName = StringUtil.replace(StringUtil.replace(realFileName,  "..",  ""),  "/", "");
			File file = new File(new File(path), realFileName);
			fileName2=file.getAbsolutePath();
			
			if(file.exists()) {
				file = new File(fileName2);
				in = new BufferedInputStream(new FileInputStream(file)) ;
				// reset clears headers set earlier, including the Cache-Control header from
				// doPost, before the download headers are written.
				response.reset();
				
				String option = "attachment;";
				
				try {
					ServletContext ctx = this.getServletContext();
					// The display name is converted by StringUtil.getExcelFileName using the
					// servlet context; if that call throws, the logical name from the row is used
					// unchanged.
					fileName = StringUtil.getExcelFileName(fileName, ctx);					
				} catch (Exception e) { }				
				
				response.setContentType("application/x-force-download"); 
				response.setContentLength((int) file.length());
				response.setHeader("Content-Disposition", option + "filename=" + fileName + ";");
				stream = response.getOutputStream();
				int bytesRead = - 1;
				byte[] buffer = new byte[4096] ;
				// Copies in 4096-byte chunks until read returns -1; true is returned only after
				// the whole file is written and flushed.
				while((bytesRead = in.read(buffer)) != - 1) {
					stream.write(buffer, 0, bytesRead);
				}
				stream.flush();
				return true;
			}
		} catch(Exception e) {
			// Any failure here, including one partway through the stream, returns false, which
			// makes doPost try to write the alert page.
			Log.biz.err("File Download", e);
		} finally {
			// Both streams are closed quietly on every path, whether the copy finished, failed or
			// never started.
			if(in != null) {
				try{ in.close();}catch(Exception ignore){}
			}
			if(stream != null) {
				try{  stream.close();  }  catch(Exception ignore )  {}
			}
		}
		return false;
	}
}
