/*
 * Pairs a RecordSet with the download filename and extension so CSVFileDownload can stream its
 * rows.
 */
package org.lorberen.tool;

import org.lorberen.rdb.RecordSet;

public
class CSVFileContent extends FileContent {
  protected RecordSet rs;
  
  public CSVFileContent(RecordSet rs, String filename, String extention) {
    super(filename, extention);
    this.rs = rs;
  }
  
  public RecordSet getRecordSet() {return rs;}
}
