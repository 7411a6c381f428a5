/*
 * Node of a parsed condition tree. setStatement splits a leaf's text into two operands and a
 * comparison operator, and check resolves the operands through Function.value and compares them as
 * numbers, booleans or strings. A node with children ignores its own comparison and combines its
 * children's results with && or ||, using the operator text each child carried before its opening
 * bracket. A leading "!" negates the node's result.
 */
package com.welsarel.util.formula;

import java.util.Stack;

import org.lorberen.lang.IData;

/**
* <b>
* Statement for Parser.
* </b>
*/

public class FStatement {
	
	/** the statement */
	String stmt="";
	
	/** orperator */
	String oper="";
	
	/** suboperator */
	String suboper="";
	
	/** stack */
	Stack stack = new Stack();
	
	/** the parent statement */
	FStatement parent;
	
	/**
	 * Set by a "!" after the joining operator or at the start of the statement text; check negates
	 * the result when it is true.
	 */
	boolean not=false;
	
	String arg1;
	String arg2;
	char op = ' ';
	boolean op_equal=false;
	
	boolean empty = false;
	
	FStatement(){
		
	}
	
	/**
	* constructor
	*/ 
	FStatement(String oper){
		// Only the first two characters are kept as the joining operator and the rest becomes
		// suboper: "||!" gives oper "||", suboper "!" and not true, while "&&" is kept whole.
		this.oper = oper.trim();
		if( this.oper.length() > 2 ){
			suboper = this.oper.substring(2).trim();
			this.oper = this.oper.substring(0,2);
			if( suboper.equals("!"))
				not=true;
		}
	}
	
	public void setStatement(String s){
		stmt = s.trim();
		if( stmt.length() == 0 ){
			empty = true;
			return;
		}
		char c = stmt.charAt(0);
		if( c == '!' ){
			suboper = "!";
			not = true;
			stmt = stmt.substring(1);
		}
		
		int len = stmt.length();
		StringBuffer buf1 = new StringBuffer();
		StringBuffer buf2 = new StringBuffer();
		StringBuffer cbuf = buf1; 
		// Example: "#{a}>='5'" puts "#{a}" in buf1, sees '>' followed by '=', skips the '=' and
		// sends "'5'" to buf2, giving arg1 "#{a}", op() ">=" and arg2 "5". A second operator
		// character overwrites op and is dropped. An operator character at the very end leaves
		// cbuf on buf1.
		for( int i = 0 ; i < len ; i ++ ){
			c = stmt.charAt(i);
			switch(c){
				case Operator.EQUAL :
				case Operator.NOT :
				case Operator.LESS :
				case Operator.GREATER :
					op=c;
					if( i+1 < len ){
						char c1 = stmt.charAt(i+1);
						op_equal = (c1 == '=');
						if( op_equal )
							i++;
						cbuf = buf2;
					}
					break;
				default :
					cbuf.append(c); 
			}
		}
		arg1 = fix(buf1.toString());
		arg2 = fix(buf2.toString());
	}
	
	private String fix(String s){
		s = s.trim();
		int len = s.length();
		if( len == 0 ) return s;
		if( s.charAt(0) == '\'' && s.charAt(len-1) == '\'' ){
			s = s.substring(1,len-1);
		}
		return s;
	}
	
	/**
	 * Folds a single leaf child into this statement's second argument.
	 */
	public void validate(){
		// Example: for "x==(y)" the parent's text "x==" leaves arg2 empty and it has one leaf
		// child "y". The child is popped, arg2 becomes "y" and stmt becomes "x== y", so the parent
		// is then checked as a leaf. arg1 and op keep their earlier values.
		if( stack.size() == 1 && this.stmt.trim().length() > 0 ){
			FStatement s = (FStatement)stack.get(0);
			if( s.stack.size() == 0 ){
				s = (FStatement)stack.pop();
		        arg2 = s.arg1;
		        String stmt = this.stmt;
		        this.stmt = stmt + " " + s.arg1;
			}
		}
	}
	
	public String op(){
		return (op+(op_equal?"=":"")).trim();
	}
	
	public void addStatement(FStatement s){
		s.parent = this;
		stack.push(s);
	}
	
	public int getDepth(){
		if( parent == null ) return 1;
		// The root is depth 1, a child 2 and a grandchild 3; disp indents with depth minus one
		// tabs.
		int depth = parent.getDepth(2);
		return depth;
	}
	
	public int getDepth(int depth){
		if( parent == null ) return depth;
		return parent.getDepth(depth+1);
	}
	
	
	public void disp(){
		try{
		int depth = getDepth();
		for( int i = 0 ; i < depth-1 ; i ++ )
			System.out.print("\t" );
			System.out.println(
			"[" + stmt + "]" +
			"[" + oper + "] ");
		
		
		for( int i = 0 ; i < stack.size() ; i ++ ){
			FStatement s = (FStatement)stack.get(i);
			s.disp();
		}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	* checker.
	* 
 	* @param data
 	* @return boolean. checked result.
 	*/
	
	public boolean check(IData data){
		
		if(stack.empty()) {
			boolean b = _check(data);
			return not?!b:b;
		}
		else{
			boolean and = true;
			boolean b = true;
			int size = stack.size();
			   		
			for( int i = 0 ; i < size ; i ++ ){
				// Children are visited from last pushed to first. Each child's oper joins it to
				// the sibling before it, so the flag read from the child just visited decides how
				// the next, earlier child is combined. Example: children A, B("||"), C("&&") give
				// A || (B && C). Every child is evaluated, with no precedence.
				FStatement s = (FStatement)stack.get(size-i-1);
			    boolean cb = s.check(data);
			    if( i == 0 )
			    	b = cb && b;
			    else
				    if( and )
				    	b = cb && b;
				    else
				    	b = cb || b;
				and = s.and(); 
			}
			
			return not?!b:b;
		}
	}
	
	
    public String identy(){
    	String str =
		"[" + arg1 + "^" +
		op() + "^" +
		arg2 + "]";
    	return str +
		"[" + oper + ":" +
		suboper + "] ";
    }
    
    protected boolean and(){
    	// Any joining operator other than "&&", including "||" and the empty one, counts as OR.
    	return Operator.AND.equals(oper);
    }
	
	protected boolean _check(IData data){
		boolean b = true;
		Object s1 = Function.value(arg1, data);
		Object s2 = Function.value(arg2, data);
		System.out.print(stmt+" ==> ");
		System.out.print("$["+s1+"]{"+op()+"}["+s2+"]");
		b = _compare( s1, s2 , op() );
		System.out.println(" #"+b+"#");
		return b;
	}
	
	protected boolean _compare(Object s1, Object s2, String opr ){
		boolean b = true;
		// Cases in order: two Doubles compare as numbers, two Booleans as booleans, and a Boolean
		// with no operator is its own result. Anything else is first tried as two numeric strings,
		// so "10" > "9" is true. It falls back to string comparison when either side is empty or
		// does not parse.
		if( s1 instanceof Double && s2 instanceof Double ){
			b = _compare((Double)s1, (Double)s2, opr);
		}
		else if( s1 instanceof Boolean && s2 instanceof Boolean ){
			b = _compare((Boolean)s1, (Boolean)s2, opr );
		}
		else if( opr.equals("") && s1 instanceof Boolean ){
			b = (boolean)((Boolean)s1);
		}
		else{
			boolean flag = false;
			try{
				if( !s1.toString().equals("") && !s2.toString().equals("")){
					b = _compare(Double.parseDouble((String)s1), Double.parseDouble((String)s2),opr);
					flag = true;
				}
			}catch(Exception e){
			}
			
			if( flag ){
				return b;
			}else{
				b = _compare( s1.toString(), s2.toString() , opr);
			}
		}
		return b;
	}
	
	protected boolean _compare(Double s1, Double s2, String opr){
		boolean b = false;
		// Indices follow Operator.opers; an operator outside that list leaves the result false.
		if( opr.equals(Operator.opers[0])  )
			b = s1.doubleValue()==s2.doubleValue();
		else if( opr.equals(Operator.opers[1])  )
			b = !(s1.doubleValue()==s2.doubleValue());
		else if( opr.equals(Operator.opers[4])  )
			b = s1 >= s2;
		else if( opr.equals(Operator.opers[5])  )
			b = s1 <= s2;
		else if( opr.equals(Operator.opers[3])  )
			b = s1 > s2;
		else if( opr.equals(Operator.opers[2])  )
			b = s1 < s2;
		return b;
	}
	
	protected boolean _compare(double s1, double s2, String opr){
		boolean b = false;
		if( opr.equals(Operator.opers[0])  )
			b = s1==s2;
		else if( opr.equals(Operator.opers[1])  )
			b = !(s1==s2);
		else if( opr.equals(Operator.opers[4])  )
			b = s1 >= s2;
		else if( opr.equals(Operator.opers[5])  )
			b = s1 <= s2;
		else if( opr.equals(Operator.opers[3])  )
			b = s1 > s2;
		else if( opr.equals(Operator.opers[2])  )
			b = s1 < s2;
		return b;
	}
	
	protected boolean _compare(Boolean s1, Boolean s2, String opr){
		boolean b = false;
		// != is true only when the values differ; other operators compare "true" and "false" as
		// strings.
		if( opr.equals(Operator.opers[0])  )
			b = (s1.booleanValue()==s2.booleanValue());
		else if( opr.equals(Operator.opers[1])  )
			b = (s1^s2);
		else
			b = _compare(s1.toString(), s2.toString(),opr);
		return b;
	}
	
	protected boolean _compare(String s1, String s2, String opr){
		boolean b = false;
		if( opr.equals(Operator.opers[0])  )
			b = s1.equals(s2);
		else if( opr.equals(Operator.opers[1])  )
			b = !s1.equals(s2);
		else if( opr.equals(Operator.opers[4])  )
			b = s1.compareTo(s2) >= 0;
		else if( opr.equals(Operator.opers[5])  )
			b = s1.compareTo(s2) <= 0;
		else if( opr.equals(Operator.opers[3])  )
			b = s1.compareTo(s2) > 0;
		else if( opr.equals(Operator.opers[2])  )
			b = s1.compareTo(s2) < 0;
		return b;
	}
	
	
}
