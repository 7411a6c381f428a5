package org.lorberen.servlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.util.UniqueKey;

public class HttpUtility {

	/**
	 * The request parameters: one value as a String, several as a String[].
	 */
	public static Box getBox(HttpServletRequest request) {
		Box box = new Box("request");
		try {
			if( request.getCharacterEncoding() == null ) {
				request.setCharacterEncoding("UTF-8");
			}
		} catch( Exception e ) {
		}
		Enumeration en = request.getParameterNames();
		while( en.hasMoreElements() ) {
			String key = (String)en.nextElement();
			String[] vals = request.getParameterValues(key);
			box.put(key, vals != null && vals.length == 1 ? vals[0] : vals);
		}
		return box;
	}

	public static Box getMultipartBox(HttpServletRequest request, String dir, int maxSize) {
		return getMultipartBox(request, dir, maxSize, null);
	}

	/**
	 * Reads a multipart request. Form fields go into the box as getBox puts them. Each file is
	 * saved under dir with a new unique name; the box gets "<field>.name" (the saved name),
	 * "<field>.org_name" and "<field>.size", the values "org_name", "name" and "size" once per file,
	 * and "_files", a List of one Data per file (att_id, org_name, name, size, dir, path,
	 * contentType). maxSize is in MB. A request over it, or a file whose extension is listed in
	 * disabledExt, saves nothing and puts the reason in "exception" (with the extension in
	 * "extention.name").
	 */
	public static Box getMultipartBox(HttpServletRequest request, String dir, int maxSize, String[] disabledExt) {
		Box box = new Box("multipart");
		List files = new ArrayList();
		box.put("_files", files);
		try {
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
			upload.setHeaderEncoding("UTF-8");
			upload.setSizeMax((long)maxSize * 1024 * 1024);
			List items = upload.parseRequest(request);

			for( Iterator it = items.iterator(); it.hasNext(); ) {
				FileItem item = (FileItem)it.next();
				if( item.isFormField() ) {
					add(box, item.getFieldName(), item.getString("UTF-8"));
					continue;
				}
				String org = new File(item.getName() == null ? "" : item.getName().replace('\\', '/')).getName();
				if( org.length() == 0 ) {
					continue;
				}
				String ext = org.lastIndexOf('.') > -1 ? org.substring(org.lastIndexOf('.') + 1).toLowerCase() : "";
				for( int i = 0; disabledExt != null && i < disabledExt.length; i++ ) {
					if( disabledExt[i].trim().equalsIgnoreCase(ext) ) {
						box.put("exception", "invalidFileExtention");
						box.put("extention.name", ext);
						files.clear();
						return box;
					}
				}
				files.add(item);
			}

			// Only when every file passed are they written.
			List saved = new ArrayList();
			for( int i = 0; i < files.size(); i++ ) {
				FileItem item = (FileItem)files.get(i);
				String org = new File(item.getName().replace('\\', '/')).getName();
				String key = UniqueKey.getInstance().getKey();
				String ext = org.lastIndexOf('.') > -1 ? org.substring(org.lastIndexOf('.')) : "";
				File d = new File(dir);
				d.mkdirs();
				File f = new File(d, key + ext);
				item.write(f);

				Data fd = new Data();
				fd.put("att_id", key);
				fd.put("field", item.getFieldName());
				fd.put("org_name", org);
				fd.put("name", f.getName());
				fd.put("size", String.valueOf(item.getSize()));
				fd.put("dir", d.getPath());
				fd.put("path", d.getPath());
				fd.put("contentType", item.getContentType() == null ? "" : item.getContentType());
				saved.add(fd);

				box.put(item.getFieldName() + ".name", f.getName());
				box.put(item.getFieldName() + ".org_name", org);
				box.put(item.getFieldName() + ".size", String.valueOf(item.getSize()));
				add(box, "org_name", org);
				add(box, "name", f.getName());
				add(box, "size", String.valueOf(item.getSize()));
			}
			box.put("_files", saved);
		} catch( FileUploadBase.SizeLimitExceededException e ) {
			box.put("exception", "Content length exceeds the limit of " + maxSize + "MB");
			box.put("_files", new ArrayList());
		} catch( Exception e ) {
			Log.sys.err("HttpUtility.getMultipartBox", e);
			box.put("exception", String.valueOf(e.getMessage()));
			box.put("_files", new ArrayList());
		}
		return box;
	}

	/** Adds a value, turning the key into a String[] once it holds more than one. */
	static void add(Box box, String key, String v) {
		Object old = box.getObject(key);
		if( old == null ) {
			box.put(key, v);
		} else {
			String[] a = box.getArray(key);
			String[] b = new String[a.length + 1];
			System.arraycopy(a, 0, b, 0, a.length);
			b[a.length] = v;
			box.put(key, b);
		}
	}

	/**
	 * Undoes a wrong decoding: a value whose characters are UTF-8 bytes read one by one as
	 * ISO-8859-1 is decoded as UTF-8. Any other value comes back as it is.
	 */
	public static String translate(String s) throws Exception {
		if( s == null ) {
			return "";
		}
		for( int i = 0; i < s.length(); i++ ) {
			if( s.charAt(i) > 0xFF ) {
				return s;
			}
		}
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		String t = new String(b, StandardCharsets.UTF_8);
		return t.indexOf('\uFFFD') > -1 ? s : t;
	}
}
