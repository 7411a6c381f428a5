/*
 * Command-line tool that copies a directory tree and re-encodes each text file whose extension is
 * in the chosen list from one charset to another, MS949 to UTF-8 by default. converts() checks the
 * source root and then recurses through subdirectories, mirroring them under the target root.
 * convert() rewrites one file line by line. Files with other extensions are neither copied nor
 * converted.
 */
package org.lorberen.tool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.lorberen.util.StringUtil;

public 
class CharsetConvert {
  String from = "MS949";
  String to = "UTF-8";
  
  /**
   * Default extension list, used when none is given or when the given string splits into nothing.
   */
  String EXTS[] = {"jsp", "jspf", "js", "css"};
  String srcDir;
  String destDir;
  String exts[];
  
  public CharsetConvert(String src, String dest, String strExts) {
    src  = src.replace('\\', '/');
    dest = dest.replace('\\', '/');
    
    this.srcDir  = src;
    this.destDir = dest;
    
    // Extensions given on the command line are separated by semicolons, for example "jsp;js".
    if (strExts!=null) exts = StringUtil.getArray(strExts, ";");
    if (exts==null || exts.length==0) exts = EXTS;
  }
  
  public void setCharset(String from, String to) {
    this.from = from;
    this.to   = to;
  }
  
  public void setExtends(String s) {
    // Splits on commas, unlike the constructor, which splits on semicolons.
    exts = StringUtil.getArray(s, ',');
  }
  
  protected boolean isConvert(String fname) {
    boolean flag = false;
    
    String ext = "";
    int idx = fname.lastIndexOf('.');
    // A dot at position 0, as in ".htaccess", counts as no extension. Matching is case-sensitive,
    // so "JSP" does not match "jsp".
    if (idx>0) {
      ext = fname.substring(idx+1);
      for (int i=0 ; i<exts.length ; i++) {
        if (exts[i].equals(ext)) return true;
      }
      
      return false;
    }
    
    return false;
  }
  
  protected void converts() {
    System.out.println("--------------------------------------------------------------------------------");
    System.out.println("File Conversion : " + from + " -> " + to);
    System.out.println("Source : " + srcDir);
    System.out.println("Target : " + destDir);
    System.out.println("--------------------------------------------------------------------------------");
    
    File sdir = new File(srcDir);
    if (!sdir.exists()) {
      System.out.print(srcDir + " is not found.");
      return;
    }

    converts(srcDir, destDir);
  }
  
  protected void converts(String sdname, String tdname) {
    sdname = sdname.replace('\\', '/');
    tdname = tdname.replace('\\', '/');
    
    System.out.println("> " + sdname + " -> " + tdname);
    
    File sdir = new File(sdname);
    if (!sdir.exists()) return;
    
    File tdir = new File(tdname);
    if (!tdir.exists()) tdir.mkdirs(); 
    
    File f;
    File files[] = sdir.listFiles();
    if (files==null) return;
    for (int i=0 ; i<files.length ; i++) {
      f = files[i];
      String nm = f.getName();
      if (f.isDirectory()) {
        converts(f.getAbsolutePath(), tdname + "/" + nm);
      } else {
        if (isConvert(nm)) {
          File nf = new File(tdir, nm);
          try {
            nf.createNewFile();
          } catch (Exception e) {
            ;
          }
          // The first file that fails to convert ends processing of the current directory, so the
          // files and subdirectories after it are skipped. The parent directory's loop still
          // continues.
          if (!convert(f, nf)) return;
        }
      }
    }
  }
  
  protected boolean convert(File f, File nf) {
    System.out.print("  -.  " + f.getAbsolutePath() + " -> " + nf.getAbsolutePath() + " ...");
    
    BufferedReader in = null;
    BufferedWriter out = null;
    try {
      in = new BufferedReader(
                     new InputStreamReader(
                     new FileInputStream(f), from));
      out = new BufferedWriter(
                     new OutputStreamWriter(
                     new FileOutputStream(nf), to));

      String s;
      while ((s = in.readLine())!=null) {
        out.write(s);
        // Every line is ended with the platform line separator, so the original line endings are
        // not kept, and a file without a final newline gains one.
        out.newLine();
      }

      System.out.println("  converted.");
      return true;
    } catch (IOException e) {
      System.out.println(e);
      return false;
    } finally {
      try  {in.close(); } catch (Exception e) {} 
      try {out.close();} catch (Exception e) {}
    }    
  }
  
  public static 
  void main(String[] args) {
    if (args.length<2) {
      System.out.println("Usage : java CharsetConvert \"src-Dir\" \"dest-Dir\" [ext1;ext2;...]");
      
      System.exit(1);
    }
    
    String exts = null;
    // The extension list is read only when exactly three arguments are given; with four or more it
    // stays null and the defaults apply.
    if (args.length==3) {
      exts = args[2];
    } 
    
    CharsetConvert cc = new CharsetConvert(args[0], args[1], exts);
    
    cc.converts();
  }

}
