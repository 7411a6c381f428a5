package com.welsarel.servlet;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.lorberen.util.StringUtil;

public class TestServlet extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public TestServlet() {
		super();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		Log.act.info("TEST SERVLET!!!!!!!!!");
		
		process(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		Log.act.info("TEST SERVLET222!!!!!!!!!");
		process(request, response);
	}

	protected void process(HttpServletRequest request
			, HttpServletResponse response) throws IOException, ServletException
	{
		Box box = HttpUtility.getBox(request);
		
		Result r = null;
		if (box.getBoolean("direct")){
			String	tab_name	= box.get("tab_name");
			String	att_id		= box.get("att_id");
			String	src_id		= box.get("src_id");
			
			ICE		ice			= ICE.getInstance();
			Sqls	sqls		= ice.sqls();
			HashMap	vars		= new HashMap();
			vars.put("tab_name", 	tab_name);
			String[] args		= new String[1];
			args[0]				= att_id;
			if (tab_name != null && tab_name.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?"))
				r = sqls.getResult("Attach.Detail", vars, args);
			
		}else{
			String	ent_id		= box.get("ent_id");
			String	att_id		= box.get("att_id");
			String	src_id		= box.get("src_id");
			
			ICE		ice			= ICE.getInstance();
			EntityMap	map		= ice.map();
			Entity		ent		= map.getEntity(ent_id);
			if (ent != null)
				r = ent.getFile(src_id, att_id);		
		}
	
		if (r != null && !r.isError) {
			RecordSet	rs = r.getRecordSet();
			if (rs.next()) {
				String	dir = rs.get("att_path");
				String	fname = rs.get("att_filename");
				String	org_name = rs.get("att_orgname");
				download(dir, fname, org_name, request, response);
				return;
			}
		}
		response.getOutputStream().println("<script language=javascript>alert('File not found.');history.go(-1);</script>");
	}

	protected boolean download(String dir, String fname, String org_name, HttpServletRequest request, HttpServletResponse response) {
		InputStream in = null;
		ServletOutputStream stream = null;
		
		try {
			GlobalConfig	cfg			= GlobalConfig.getInstance();

			Log.act.info("Attach File Infomation-----------------------------------------");
			Log.act.info("directory : " + dir);
			Log.act.info("file_name : " + fname);
			Log.act.info("Attach File Infomation-----------------------------------------");
			
			File file=new File(dir, fname);
			if (!file.exists()) {
				response.getOutputStream().println("<script language=javascript>alert('File not found');history.go(-1);</script>");
				return false;
			}
			
			in =new BufferedInputStream(new FileInputStream(file));
			response.reset();
			
			String option = "attachment;";
			
			try{
				ServletContext ctx = this.getServletContext();
				org_name = StringUtil.getExcelFileName(org_name, ctx);
			}catch(Exception e){
			}

			response.setContentType("application/x-force-download");
			response.setContentLength((int) file.length());
			response.setHeader("Content-Disposition", option + "filename="+org_name+";");
			stream =  response.getOutputStream();
			
			byte[] b=new byte[(int) file.length()];
			int leng = 0;
			while((leng = in.read(b)) > 0){
				stream.write(b,0,leng);
			}
			stream.flush();
			return true;

		} catch (Exception e) {
			Log.biz.err("File Download", e);

			try {
				response.getOutputStream().println("<script language=javascript>alert('"+e+"');history.go(-1);</script>");
				return false;
			} catch (IOException ex) {
				return false;
			}
	
		} finally{
		
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		
			if (stream != null)
				try {
					stream.close();
				} catch (Exception e) {
				}
		}
	}

}
