/*
 * Holds the base filename and extension that FileDownload joins as "name.ext" in the
 * Content-Disposition header.
 */
package org.lorberen.tool;

public
class FileContent {
  protected String filename;
  protected String extention;
  
  public FileContent(String filename, String extention) {
    this.filename = filename;
    this.extention = extention;
  }
  
  public String getFilename() {return filename;}
  public String getExtention() {return extention;}
}
