/*
 * Builds a multipart/form-data POST by hand. addParam and addFile collect fields in two maps, and
 * send() writes every text field, then every file, each preceded by a boundary line. It then
 * closes the body with the terminating boundary and returns the server's response decoded as
 * UTF-8. File paths are checked when added and read only during send(). Any failure outside a
 * single file's upload makes send() return null.
 */
package org.lorberen.tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.lorberen.log.Log;

/**
 * Multi-Part Form 전송.
 */
public
class MFRequest {
  public String url;
  
  /**
   * 헤더에 Content-Type을 설정하고,
   * multi-part 파라미터 구분자로 사용된다.
   */
  final String boundary = "---------------------------7d115d2a20060c";

  //전송할 파라미터 리스트
  //key value pair
  HashMap params = new HashMap();
  
  //전송할 파일 리스트
  // key:  name        value: 파일 시스템상 full 파일명
  HashMap files = new HashMap();

  public MFRequest(String url) {
    this.url = url;
  }
  
  public void addParam(String name, String value) {
    params.put(name, value);
  }

  public void addFile(String name, String fname) {
    File file = new File(fname);
    // Missing paths and directories are logged and dropped, so they never appear in the request.
    if (!file.exists() || file.isDirectory()) {
      Log.biz.debug("File invalid : [" + name + ":" + fname + "]");
      return;
    }
    // Adding the same name twice keeps only the last path, and addParam behaves the same way.
    files.put(name, fname);
  }

  /**
   * 파라미터와 파일을 multi-part form으로 전송하고 서버 응답을 반환한다.
   * 
   * @return 서버 응답, 오류 시 null
   */
  public String send() {
    StringBuffer log = new StringBuffer();
    
    BufferedInputStream lin = null;
    HttpURLConnection conn = null;
    BufferedOutputStream out = null;
    try {
      URL servlet = new URL(url);
      conn = (HttpURLConnection)servlet.openConnection();
      conn.setRequestMethod("POST");

      // Send multipart form data necesssary to upload file.
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
      conn.setRequestProperty("Cache-Control", "no-cache");

	    conn.setDoOutput(true);
		  conn.setDoInput(true);
		  conn.setUseCaches(false);

      //수신서버와 연결을 열고 파라미터, 파일을 전송한다.
      out = new BufferedOutputStream(conn.getOutputStream());
      
      //일반 파라미터 전송
      Set set = params.entrySet();
      Iterator it = set.iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        String name = (String)entry.getKey();
        String value = (String)entry.getValue();
      
         //===============헤더정보
      	  write(out, "--");
      	  write(out, boundary);
          write(out, "\r\n");
          
          // Write field name parameter.
          write(out, "Content-Disposition: form-data; name=");
          write(out, "\"");
          write(out, name);
          write(out, "\"");
          write(out, "\r\n");
          write(out, "\r\n");
      	  
      	  //===============데이타
      	  write(out, value);
      	  write(out, "\r\n");
      }
      
      //파일 전송
      set = files.entrySet();
      it = set.iterator();
      while (it.hasNext()) {       
		    Map.Entry entry = (Map.Entry)it.next();
		    String name = (String)entry.getKey();
		    String fname = (String)entry.getValue();
        
        BufferedInputStream in = null;
        try {
		      File file = new File(fname);
          Log.biz.info(fname + ":" + file.exists());
		      in = new BufferedInputStream(new FileInputStream(file));
		    
		      //===============헤더정보
        	write(out, "--");
        	write(out, boundary);
          write(out, "\r\n");
          
          // Write file field name parameter.
          write(out, "Content-Disposition: form-data; name=");
          write(out, "\"");
          write(out, name);
          write(out, "\"");
          write(out, "; filename=");
          write(out, "\"");
          // The full local path given to addFile is sent as the filename, not only its last
          // component.
          write(out, fname);
          write(out, "\"");
          write(out, "\r\n");
	      
          write(out, "Content-Type: application/octet-stream");
          write(out, "\r\n");
      	  write(out, "\r\n");
      	
      	  int c;
      	  //===============데이타
      	  byte[] fileBuffer = new byte[8192];
      	  int len = -1;
      	  while ((len = in.read(fileBuffer)) != -1) {
      	    out.write(fileBuffer, 0, len);
      	  }
      	
      	  write(out, "\r\n");
        } catch (Exception e) {
          // The input stream is opened before any header is written, so a file that cannot be
          // opened is logged and left out of the body entirely.
          Log.biz.err(e);
          continue;
        } finally {
          try {in.close();} catch (Exception e) {}
        }
      }
      // The closing delimiter is the boundary followed by two dashes, which marks the end of the
      // body.
      write(out, "--");
      write(out, boundary);
      write(out, "--");
      write(out, "\r\n");
	  
      //서버에서 수신된 로그 수신
      out.flush();
      out.close();

      // Reading the input stream sends the request and waits for the response. An error status of
      // 400 or above throws, which makes send() return null.
      InputStream in = conn.getInputStream();  //Connection Open........
      lin = new BufferedInputStream(in);
      
      InputStreamReader rin = new InputStreamReader(lin, "UTF-8");
      int i = 0;
      while ((i = rin.read()) != -1) log.append((char)i);
      
      return log.toString();
    } catch (Exception e) {
      Log.biz.err("MFRequest [" + url + "] error occurred.", e);
      return null;
    } finally {
      try {lin.close();} catch (Exception e) {}
      try {out.close();} catch (Exception e) {}
      try {conn.disconnect();} catch (Exception e) {}
    }
  }
  
  private 
  void write(BufferedOutputStream out, String s) throws Exception {
    if (s==null) s = "";
    // Strings are encoded with the platform default charset, so non-ASCII names and values depend
    // on the JVM's setting.
    out.write(s.getBytes());
  }
}
