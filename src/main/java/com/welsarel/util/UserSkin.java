/*
 * Keeps a per-session skin under the session attribute "egene.skin" and returns its css, script,
 * image and jsp directory names. Each getter falls back to the matching static default when the
 * session or the attribute is null.
 */
package com.welsarel.util;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

public class UserSkin implements Serializable {
	static final long serialVersionUID = -8693329312026515421L;
	String css;
	String js;
	String img;
	String jsp;
	String type;
	String style;
	
	String def_dir="default";
	
	/**
	 * These defaults are public and can be changed. A skin copies the values present when it is
	 * built, so later changes do not affect skins that already exist.
	 */
	public static String DEF_CSS="css";
	public static String DEF_JS="script";
	public static String DEF_IMG="images";
	public static String DEF_JSP="jsp";
	
	/**
	 * Stores type and style, but the four directories are always the current defaults and do not
	 * depend on either argument.
	 */
	public UserSkin(String type, String style) {
		this.type = type;
		this.style = style;

		String css_dir=DEF_CSS;
		String js_dir=DEF_JS;
		String img_dir=DEF_IMG;
		String jsp_dir=DEF_JSP;
		
		this.css = css_dir;
		this.js = js_dir;
		this.img = img_dir;
		this.jsp = jsp_dir;
	}

	/**
	 * Replaces any earlier skin in the session. A null session does nothing.
	 */
	public static void setSkin(HttpSession session, String type, String style) {
		if (session != null) {
			UserSkin skin = new UserSkin(type, style);
			session.setAttribute("egene.skin", skin);
		}
	}

	public static String getCssDir(HttpSession session) {
		if (session != null) {
			// Whatever is stored under this key must be a UserSkin, or the cast throws.
			UserSkin skin = (UserSkin) session.getAttribute("egene.skin");
			if (skin != null) {
				return skin.css;
			}
		}

		return DEF_CSS;
	}

	public static String getJsDir(HttpSession session) {
		if (session != null) {
			UserSkin skin = (UserSkin) session.getAttribute("egene.skin");
			if (skin != null) {
				return skin.js;
			}
		}

		return DEF_JS;
	}

	public static String getImgDir(HttpSession session) {
		if (session != null) {
			UserSkin skin = (UserSkin) session.getAttribute("egene.skin");
			if (skin != null) {
				return skin.img;
			}
		}

		return DEF_IMG;
	}
	
	public static String getJspDir(HttpSession session) {
		if (session != null) {
			UserSkin skin = (UserSkin) session.getAttribute("egene.skin");
			if (skin != null) {
				return skin.jsp;
			}
		}

		return DEF_JSP;
	}
}
