/*
 * Builds an FStatement tree from formula text. parse runs Parser1, which recurses on each opening
 * bracket to build a child node. It ends a node at its closing bracket or at the end of input,
 * then calls setStatement and validate on it. Calls written as F$name(...) stay plain text, so
 * their brackets open no child. main parses a sample formula and checks it against two data sets.
 */
package com.welsarel.util.formula;

import java.io.Reader;
import java.io.StringReader;

import org.lorberen.lang.Data;

public class FormulaParser {
	
	Parser1 parser;
	
	public FormulaParser(){
		parser = new Parser1();
	}
	
	public FStatement parse(String stmt) {
	    StringReader in =
	        new StringReader(stmt);
	    // Filled in place, so on a parse error the printed trace is followed by returning whatever
	    // was built so far.
	    FStatement s = new FStatement();
	    try {
	      s = parser.parse(in,s);
	    }
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    finally {
	      try {
	        in.close();
	      }
	      catch (Exception ex) {}
	    }
	    return s;
	  }

	  public static void main(String[] args) {
		String s = "nvl(#{reg_dt},'0')=='0'";
	    System.out.println(s);
	    FormulaParser parser = new FormulaParser();
	    FStatement stmt = parser.parse(s); 
	    stmt.disp();
	    System.out.println("--------------------------------");
	    Data d = new Data();
	    d.put("except","0");
	    d.put("except2","1.0");
	    d.put("cat","자료요구");
	    d.put("clo_dt","20090223110000");
	    boolean b = stmt.check(d);
	    System.out.println("\n-------------------------------->"+b);
	    d.put("except","0");
	    d.put("except2","1.0");
	    d.put("cat","단순문의");
	    d.put("reg_dt","20090224100000");
	    d.put("clo_dt","20090224110000");
	    b = stmt.check(d);
	    System.out.println("\n-------------------------------->"+b);
	  }
	  
	  class Parser1 {
		public FStatement parse(Reader in, FStatement stmt) throws Exception{
		    StringBuffer buf = new StringBuffer();
		    StringBuffer oper = new StringBuffer();
		    int n;
		    char c;
		    int idx = 0;
		    // first stays true until the first child is added; after that, non-bracket characters
		    // go to oper and become the joining operator of the next child. Example:
		    // "(a==1)&&(b==2)" gives a root with no text and two leaves, the second with oper
		    // "&&". Text after the last child is discarded.
		    boolean first = true;
		    while (true) {
		      n = in.read();
		      if (n == -1) {
		        // An empty buffer at the end of input leaves the node's text unset, whereas a
		        // closing bracket always calls setStatement.
		        if (buf.length() > 0) {
		          stmt.setStatement(buf.toString());
		          stmt.validate();
		        }
		        return stmt;
		      }
		      c = (char) n;
		      if (c == Operator.BRACKET_B) {
		    	FStatement child = new FStatement(oper.toString());
		        oper = new StringBuffer();
		        child = parse(in, child);
		        stmt.addStatement(child);
		        first = false;
		      }
		      else
		      if (c == Operator.BRACKET_E) {
		    	stmt.setStatement(buf.toString());
		        stmt.validate();
		        return stmt;
		      }
		      else{
		        if( !first ) {
		          oper.append(c);
		          continue;
		        }
		        // An 'F' not followed by '$' is kept as plain text, and the next character is
		        // read again as usual.
		        if( c=='F' ){
		        	in.mark(1);
		        	n = in.read();
		            if( n=='$' ){
		            	// Example: "F$nvl(#{reg_dt},'0')=='0'" appends "nvl(#{reg_dt},'0')" to
		            	// buf. An unknown name appends nothing, dropping the text read up to its
		            	// '('.
		            	String kword = matchKeyword(in);
		              if( kword != null )
		              buf.append(kword);
		            } else {
		            	in.reset();
		            	buf.append(c);
		            }
		          } else
		        	buf.append(c);
		        }
		      }
		    }
		  
		// function matching.
		  protected String matchKeyword(Reader in) throws Exception {
		    int n;
		    char c;
		    String fn="";
		    StringBuffer fbuf = new StringBuffer();
		    int i = 0;
		    // Reads the name up to '(' and throws if the input ends first.
		    while( true ){
		      n = in.read();
		      if (n == -1) throw new FormulaException("Formular invalid.");
		      c = (char) n;
		      if( c == '(' ){
		    	  fn = fbuf.toString();
		    	  StringBuffer buf = new StringBuffer();
		    	  buf.append(fn);
		    	  buf.append('(');
		    	  String[] fns = Function.fns;
		    	  for( i = 0 ; i < fns.length ; i ++ ){
		    		if( fn.equals(fns[i]) ){
		    			// Counts nested brackets so only the ')' matching the call's own '(' ends
		    			// it; "nvl(substr(a,1),0)" returns the whole call. If the input ends
		    			// inside the arguments, only the bare name is returned.
		    			int open = 0;
				    	while( true ){
					       n = in.read();
					       if (n == -1) return fn;
					       char c1 = (char) n;
					       if( c1 == ')' ){
					    	if( open-- == 0 )
					    	  return buf.append(')').toString();
					       }
					       else if( c1 == '(' ) open++;
					       buf.append(c1);
					    }
		    		}
		    	  }
		    	  return null;
		      }
		      else
		    	  fbuf.append(c);
		    }
		  }
		}

	  /**
	   * Finds calls by the text before '(' instead of an F$ prefix. If the trimmed, lower-cased
	   * buffer equals a name in Function.fns, the bracketed argument text is appended after the
	   * name already in the buffer; otherwise the bracket opens a child. It returns at the end of
	   * input without setting the node's text.
	   */
	  class Parser2 {
		public FStatement parse(Reader in, FStatement stmt) throws Exception{
		    StringBuffer buf = new StringBuffer();
		    StringBuffer oper = new StringBuffer();
		    int n;
		    char c;
		    boolean first = true;
		    while (true) {
		      n = in.read();
		      if (n == -1) return stmt;
		      c = (char) n;
		      if (c == Operator.BRACKET_B) {
		    	String kword = matchKeyword( buf.toString(), in );
		    	if( kword != null )
		    		buf.append(kword);
		    	else{
			    	FStatement child = new FStatement(oper.toString());
			        oper = new StringBuffer();
			        child = parse(in, child);
			        stmt.addStatement(child);
			        first = false;
		    	}
		    }
		      else
		      if (c == Operator.BRACKET_E) {
		    	stmt.setStatement(buf.toString());
		        stmt.validate();
		        return stmt;
		      }
		      else{
		        if( !first ) {
		          oper.append(c);
		          continue;
		        }
		        buf.append(c);
		      }
		      }
		    }
		  
		// function matching.
		  protected String matchKeyword(String s, Reader in) throws Exception {
		    int n;
		    char c;
		    s = s.trim().toLowerCase();
		    StringBuffer buf = new StringBuffer();
		    buf.append('(');
		    
			int open;
	    	String[] fns = Function.fns;
	    	int i = fns.length;
	    	for( int j=0 ; j<i ; j++){
	    		if( !s.equals(fns[j]) )
	    			continue;
				open = 0;
		    	while( true ){
			       n = in.read();
			       if (n == -1) return s;
			       c = (char) n;
			       if( c == ')' ){
			    	if( open-- == 0 )
			    	  return buf.append(')').toString();
			       }
			       else if( c == '(' ) open++;
			       buf.append(c);
			      }
		      }
	    	return null;
		}
      }

}
