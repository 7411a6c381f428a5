package org.lorberen.tool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileDownload 기본객체.
 *  - 모든 FileDownload 객체는 이 클래스를 상속받아야 한다.
 */
public
abstract 
class FileDownload {
  protected HttpServletRequest req;
  protected HttpServletResponse res;
  
  protected FileContent content;
  
  public FileDownload(FileContent content, HttpServletRequest req, HttpServletResponse res) throws Exception {
    this.req = req;
    this.res = res;
    this.content = content;
  }
  
  /**
   *  Download 실행 요청
   */
  public void send() throws Exception {
    // Headers are set before send writes the body, because headers must be on the response before
    // it is written.
    setHeader(content.getFilename(), content.getExtention());
    
    send(content);
  }

  /**
   * Download 실행 요청.
   *  -Row Data 중 필요한 필드만 추출
   * @param cols : 추출할 필드명 리스트
   * @param labels : cols에 대한 라벨 리스트
   */
  public void send(String[] cols, String[] labels) throws Exception {
    setHeader(content.getFilename(), content.getExtention());
    
    send(content, cols, labels);
  }
  
  protected void setHeader(String filename, String ext) throws Exception {
    String option = "attachment;";
    String fname = filename + "." + ext;

    try {
      // Re-reads the name's default-charset bytes as ISO-8859-1 so the header carries those raw
      // bytes. How non-ASCII names arrive depends on the platform default charset.
      fname = new String(fname.getBytes(), "ISO8859_1");
    } catch(Exception e){
      e.printStackTrace();
    }

    res.setContentType("application/x-force-download;charset=KSC5601");
    // For example, filename report and extension csv give "attachment;filename=report.csv;".
    res.setHeader("Content-Disposition", option + "filename=" + fname+";");
  }
  
  /**
   *  Download 구현부.
   */
  abstract protected void send(FileContent fileContent) throws Exception;
  
  /**
   * Download 구현부.
   *  -Row Data 중 필요한 필드만 추출
   */
  abstract protected void send(FileContent fileContent,  String[] cols, String[] labels) throws Exception;
}
