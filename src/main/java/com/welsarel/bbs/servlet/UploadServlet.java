/*
 * Receives a multipart upload into the file directory of the board chosen by info_seq and answers
 * with the stored name as a small XML fragment. upload reads the board's size limit and directory,
 * creates the directory if it is absent, and lets HttpUtility.getMultipartBox save the file under
 * that limit and the extensions allowed by GlobalConfig. A failure reported in the box under
 * "exception", or any other exception, is logged and sets status 500.
 */
package com.welsarel.bbs.servlet;

import com.welsarel.bbs.common.BbsInfos;
import com.welsarel.bbs.model.BbsInfo;
import com.welsarel.efc.GlobalConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.log.Log;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;

public class UploadServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 2209653669641072376L;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		upload(request, response);
	}
	
	protected void upload(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The writer is taken first; if no Filedata.name comes back, the body stays empty and the
		// status keeps its default.
		PrintWriter out = response.getWriter();
		
		String infoSeq = request.getParameter("info_seq");
		GlobalConfig gc = GlobalConfig.getInstance();
		String[] file_ext = gc.getFileExt();
		
		try {
			BbsInfos infos = BbsInfos.getInstance();
			BbsInfo info = infos.getInfo(infoSeq);
			int maxFileSize = info.getMaxFileSize();
			
			File path = new File(info.getFilePath());
			if(!path.exists()) {
				path.mkdirs();
			}
			Box box = HttpUtility.getMultipartBox(request, path.getAbsolutePath(), maxFileSize, file_ext);
			if(box.valid("exception")) throw new Exception(box.get("exception"));
			if(box.valid("Filedata.name")) {
				out.println("<filename>" + escapeXml(box.get("Filedata.name")) + "</filename>");
			}
		} catch(Exception e) {
			Log.biz.err(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Replaces the five XML-special characters with entities and maps null to an empty string,
	 * e.g. a&b<c>.txt becomes a&amp;b&lt;c&gt;.txt.
	 */
	private static String escapeXml(String value) {
		if(value == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
