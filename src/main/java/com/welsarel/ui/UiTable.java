/*
 * Builds an HTML table step by step: the constructor opens it, nl starts each row, add places an
 * item's markup in a cell, and disp closes the last row and the table.
 */
package com.welsarel.ui;

public class UiTable {

	StringBuffer buf;
	String cls;
	/**
	 * Tracks whether a row is open, so nl closes it before starting the next one; call nl before
	 * the first add.
	 */
	private boolean start = false;

	public UiTable(String cls){
		buf = new StringBuffer();
		this.cls = cls;
		init();
	}
	private void cr(){
		buf.append('\n');
	}

	protected void init(){
		buf.append("<table class=").append(cls).append(">");cr();
	}
	
	public void nl(){
		if(start){
			buf.append("</tr>");cr();
		}
		start = true;
		buf.append("<tr>");cr();
	}
	
	public void add(UiItem item){
		buf.append("<td>");cr();
		buf.append(item.disp());cr();
		buf.append("</td>");cr();
	}
	
	public void add(UiItem item, int colspan, int rowspan){
		buf.append("<td ");
		// Each span attribute is written only when positive, so a value of 0 leaves it out.
		if(colspan>0)
			buf.append("colspan=").append(colspan);
		if(rowspan>0)
			buf.append(" rowspan=").append(rowspan);
		buf.append(">");cr();
		
		buf.append(item.disp());cr();
		buf.append("</td>");cr();
	}
	
	public String disp(){
		buf.append("</tr></table>");cr();
		return buf.toString();
	}
	
}
