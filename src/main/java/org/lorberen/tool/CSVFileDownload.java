/*
 * Writes a RecordSet to the servlet response as tab-separated text, with every value wrapped in
 * double quotes: first a header row of labels, then one line per record. The two send variants
 * differ only in which columns they emit.
 */
package org.lorberen.tool;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.rdb.RecordSet;

public
class CSVFileDownload extends FileDownload {
  public CSVFileDownload(FileContent content, HttpServletRequest req, HttpServletResponse res) throws Exception {
    super(content, req, res);
  }

  protected void send(FileContent fileContent) throws Exception {
    CSVFileContent content = (CSVFileContent)fileContent;
    RecordSet rs = content.getRecordSet();
    PrintWriter out = res.getWriter();

    // Column metadata is loaded before labels are read; with no labels len stays 0, and each
    // record then produces an empty line.
    rs.getColumnInfo();
    String labels[] = rs.getColumnLabels();
    int len = 0;
    if (labels != null) len = labels.length;

    for (int i=0 ; i<len ; i++) {
      out.print("\"");
      out.print(labels[i]);
      out.print("\"");
      // Breaking before the last field avoids a trailing tab, so three labels give
      // "a"<tab>"b"<tab>"c".
      if (i>=len-1) break;

      out.print("\t");
    }
    out.println();


    while (rs.next()) {
      for (int i=0 ; i<len ; i++) {
        out.print("\"");
        // RecordSet columns are 1-based, so header position i maps to column i+1.
        out.print(escape(rs.get(i+1)));
        out.print("\"");
        if (i>=len-1) break;

        out.print("\t");
      }
      out.println();
    }
    
    out.flush();
  }

  /**
   * Doubles any double quote so the value stays inside its quoted field.
   */
  private static String escape(Object value) {
    return String.valueOf(value).replace("\"", "\"\"");
  }

  protected void send(FileContent fileContent, String[] cols, String[] labels) throws Exception {
    CSVFileContent content = (CSVFileContent)fileContent;
    RecordSet rs = content.getRecordSet();
    PrintWriter out = res.getWriter();

    int len = 0;
    if (labels != null) len = labels.length;

    for (int i=0 ; i<len ; i++) {
      out.print("\"");
      out.print(labels[i]);
      out.print("\"");
      if (i>=len-1) break;

      out.print("\t");
    }
    out.println();


    while (rs.next()) {
      for (int i=0 ; i<len ; i++) {
        out.print("\"");
        // Values are fetched by name from cols and paired by index with labels, so cols must be at
        // least as long as labels.
        out.print(escape(rs.get(cols[i])));
        out.print("\"");
        if (i>=len-1) break;

        out.print("\t");
      }
      out.println();
    }
    
    out.flush();
  }
}
