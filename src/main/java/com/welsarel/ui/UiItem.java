/*
 * Renders a titled div container as HTML, with an optional script that calls addUrl with the
 * item's url and id.
 */
package com.welsarel.ui;

public class UiItem {
	public String id;
	public String cls;
	public String style="";
	public String url;
	public String title;

	/**
	 * The buffer belongs to the instance, so each disp call appends to the earlier output; calling
	 * disp twice returns the markup twice.
	 */
	StringBuffer buf = new StringBuffer();
	
	public UiItem(){
		
	}

	public UiItem(String id){
		this.id = id;
	}

	public String disp(){
		buf.append ("<div class=").append(cls).append("-out  >");cr();
		if(title!=null && !title.equals("")){
			buf.append ("  <div class=").append(cls).append("-title>").append(title).append("</div>");cr();
		}
		buf.append ("  <div id='").append(id).append("' class=")
				.append(cls)     .append(" style='")
				.append(style)   .append("' >");cr();
		buf.append ("  </div>"       );cr();
		buf.append ("</div>"       );cr();
		
		// The script is written only when url is non-null; an empty string still produces it.
		if(url!=null){
			buf.append("<script type='text/javascript'>");cr();
			buf.append("addUrl('").append(url).append("','").append(id).append("');");
			buf.append("</script>");cr();
		}
		return buf.toString();
	}

	private void cr(){
		buf.append('\n');
	}
}
