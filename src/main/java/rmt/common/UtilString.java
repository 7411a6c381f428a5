package rmt.common;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class UtilString {

	/**
	 * 스트링 src에서 첫번째로 space나 tap이 나오지 않는 곳의 index 를 반환한다.
	 * @param src 
	 */
	public static int getStartPos(String src) {
	   
	   int pos = -1;
	   
		if (src == null) return pos;
        
		for (int i = 0; i < src.length(); i++) {
			int achar = src.charAt(i);

			// Skips NUL, space and tab. Returns -1 for null or for an all-blank string.
			if (achar != 0 && achar != 32 && achar !=9) {
				pos = i;
				break;
			}
        }
        
        return pos;
	}

	/**
	 * 스트링 src의 앞의 space botn tap을 &nbsp; &nsbp;  로 변환 한다. 
	 * @param src 
	 */
	public static String convPrespaceTonbsp(String src) {

		if (src == null) return null;
        
		String result = new String("");
        
		for (int i = 0; i < src.length(); i++) {
			int achar = src.charAt(i);

		   	if (achar != 0 && achar != 32 && achar !=9) {
	   			result += src.substring(i);
		   		break;
	    	}
			else {
				// A tab becomes four &nbsp; and a space or NUL one. An all-blank input yields only
				// entities.
				if (achar == 9) result += "&nbsp;&nbsp;&nbsp;&nbsp;";
				else			result += "&nbsp;";
			}
        }
        
        return result;
	}

	/**
	 * 스트링 src를 길이만큼 자른다. 2바이트 문자는 2 길이로 计算
	 * @param src 스트링
	 * @param limit 길이
	 */
	public static String cut_string(String src, int limit) throws Exception {
      return cut_string(src, limit, false);
 	}
	
	/**
	 * 스트링 src를 길이만큼 자른다. 2바이트 문자는 2 길이로 计算
	 * @param src 스트링
	 * @param limit 길이
	 * @param adddot 자르고 .. 을 붙일지 여부
	 */
	public static String cut_string(String src, int limit, boolean adddot) throws Exception {
        if (src == null) return "";

        int len   = src.length();
        int total = 0;
        int hex   = 0;
        String dotstr = "";

        if (adddot) dotstr = "..";
        
        for (int i = 0; i < len; i ++) {
			hex = (int)src.charAt(i);
			// Width is half the hex digit count of the char code. 'A' (0x41) counts 1, '가'
			// (0xAC00) counts 2, and codes below 0x10 count 0.
			total += Integer.toHexString(hex).length()/2;

			if (total > limit) {
				return src.substring(0, i) + dotstr;
			}
			else if (total == limit) {
				if (i != len -1) return src.substring(0, i + 1) + dotstr;
				else 	   	     return src;
			}
        }

        return src;
    }

	/**
	 * 스트링 src를 길이만큼 자른다. 2바이트 문자는 2 길이로 计算
	 * @param src 스트링
	 * @param limit 길이
	 * @param adddot 자르고 .. 을 붙일지 여부
	 * @param st 자를 시작 위치
	 */
	public static String cut_string(String src, int limit, boolean adddot, String st) throws Exception {
        if (src == null) return "";

        int len   = src.length();
        int total = 0;
        int hex   = 0;
        String dotstr = "";

        if (adddot) dotstr = "..";
        
        // Counting starts at the first occurrence of st. Text before it is not counted but stays
        // in the result. If st is absent, counting starts at 0.
        int is = (st == null) ? -1 : src.indexOf(st);
        if (st == null || is < 0) is = 0;
        
        for (int i = is; i < len; i++) {
			hex = (int)src.charAt(i);
			total += Integer.toHexString(hex).length()/2;

			if (total > limit) return src.substring(0, i) + dotstr;
			else if (total == limit) {
				if (i != len -1) return src.substring(0, i + 1) + dotstr;
				else 	   	     return src;
			}
        }

        return src;
    }
	
	/**
	 * 스트링을 아래와 같이 return 한다.
	 * src = "가나다라"
	 * return "가,나,다,라"
	 * or 
	 * src = "abcdeffg"
	 * return "ab,cd,ef,fg"
	 * @param src 스트링
	 * @param index 몇번째의 캐릭터에 ins 를 넣을지
	 * @param ins 넣을 캐릭터
	 */
	public static String ins_string(String src, int index, char ins) throws Exception {
		if (src == null) return "";

		String result = "";
		
		int len 	= src.length();
		// index must be positive, since 0 throws ArithmeticException. The leftover characters form
		// the first group: "abcdefg" with index 2 gives share 3 and remain 1, so "a,bc,de,fg". A
		// string shorter than index is returned unchanged.
		int share 	= len / index;
		int remain  = len % index;

		if (share == 0) return src;
		
		if (remain != 0) result = src.substring(0, remain)+ins;
	
		for (int i = 0; i < share - 1; i++)
			result = result + src.substring(remain + i * index, remain + (i+1)*index) + ins;

		result = result + src.substring(remain + (share - 1) * index, remain + share * index);

		return result;
	}
    
	/**
	 * 대 소문자 구별 없이 스트링의 위치를 찾는다.
	 * @param src 문장
	 * @param find 찾을 문장
	 * @param pos src의 시작위치
	 */
	public static int indexOfi(String src, String find, int pos) throws Exception {
		find         = find.toLowerCase();
	   	int src_len  = src.length();
	   	int find_len = find.length();

		int src_pos  = pos;
		int find_pos = 0;
		char src_char;
		
		while (find_pos < find_len && src_pos < src_len) {
			src_char = src.charAt(src_pos);
			
			if ((src_char >= 'A' && src_char <= 'Z') || (src_char >= 'a' && src_char <= 'z')) {
				// find was lowercased, so a letter matches either the same code or the code 32
				// lower (its upper case). Non-letters must match exactly.
				if (src_char == find.charAt(find_pos) || src_char == find.charAt(find_pos) - 32)
					find_pos ++;
				else
					{ src_pos -= find_pos; find_pos = 0; }
			}
			else {
				if (src_char == find.charAt(find_pos))
			   		find_pos ++;
				else
					{ src_pos -= find_pos; find_pos = 0; }
			}
				
			src_pos ++;
		}

		// src_pos is one past the end of the match, so subtracting find_len gives the match start.
		if (find_pos == find_len) return src_pos - find_len;
		else				  	  return -1;
   	}

   	/**
   	 * src에서 oldstr 을 newstr 로 바꾼다.
   	 * @param src 문장
   	 * @param oldstr 찾을 문장
   	 * @param newstr 바꿀 문장
   	 */
	public static String str_replace(String src, String oldstr, String newstr) throws Exception {
		return str_replace(src, oldstr, newstr, false);
	}

   	/**
   	 * src에서 oldstr 을 newstr 로 ignorecase 의 대 소문자 구별여부에 따라 바꾼다.
   	 * @param src 문장
   	 * @param oldstr 찾을 문장
   	 * @param newstr 바꿀 문장
   	 * @param ignorecase 대 소문자 구별
   	 */
	public static String str_replace(String src, String oldstr, String newstr, boolean ignorecase) throws Exception {
		return str_replace(src, oldstr, newstr, ignorecase, false);
	}
	
	/**
   	 * src에서 oldstr 을 newstr 로 ignorecase 의 대 소문자 구별여부에 따라  firstonly 에 따라 1개만 바꾼다.
   	 * @param src 문장
   	 * @param oldstr 찾을 문장
   	 * @param newstr 바꿀 문장
   	 * @param ignorecase 대 소문자 구별
   	 * @param firstonly 첫번째 만 바꿀지
   	 */
	public static String str_replace(String src, String oldstr, String newstr, boolean ignorecase, boolean firstonly) throws Exception {
		if (src == null) return null;

      	StringBuffer dest = new StringBuffer("");

      	int len    = oldstr.length();
	  	int srclen = src.length();
      	int pos    = 0;
      	int oldpos = 0;

      	if (ignorecase) {
            while ((pos = indexOfi(src, oldstr, oldpos)) >= 0) {
               dest.append(src.substring(oldpos, pos));
               dest.append(newstr);
               oldpos = pos + len;

               if (firstonly) break;
            }
      	}
      	else {
            while ((pos = src.indexOf(oldstr, oldpos)) >= 0) {
               dest.append(src.substring(oldpos, pos));
               dest.append(newstr);
               oldpos = pos + len;

               if (firstonly) break;
         	}
      	}

      	// Appends the text after the last match, or the whole src when nothing matched.
      	if (oldpos < srclen) dest.append(src.substring(oldpos, srclen));

      	return dest.toString();
	}

	/**
	 * xml source는 특수 문자를 손실 한다.
	 * 손실 없이 출발 하도록 specialcharacter 을 replacing 한다.
	 * @src 바꿀문장
	 */
	public static String xml_replace(String src) {
      try {
         // "&" must be replaced first. Otherwise the "&" of entities added later would be escaped
         // again, e.g. "<" would become "&amp;lt;".
         String result = str_replace(src, "&", "&amp;", false);
         result = str_replace(result, "<", "&lt;", false);
         result = str_replace(result, ">", "&gt;", false);
         result = str_replace(result, "'", "&apos;", false);
         result = str_replace(result, "\"", "&quot;", false);

         return result;
      }
		catch (Exception e) {
	  		return null;
   		}
	}

	/**
	 * 들어온 text를 html에서 보일 text로 바꾼다. 브라우져에서 특수문자를 보일수 있도록
	 * 특수문자를 엔티티에 맞게 변경 해준다.
	 * @ori_str 바꿀문장
	 */
	public static String htmlToText(String ori_str) {
      try {
         String result  = str_replace(ori_str, "&", "&amp;", false);
         result = str_replace(result, "<", "&lt;", false);
         result = str_replace(result, ">", "&gt;", false);
         // The single quote becomes the numeric reference 8242, not &apos; as in xml_replace.
         result = str_replace(result, "'", "&#8242;", false);
         result = str_replace(result, "\"", "&quot;", false);

         return result;
      }
      catch (Exception e) {
         return null;
      }
	}

	/**
	 * < > 같은 글자를 엔티티로 바꾸다 
	 */
	public static String convBracket(String src) throws Exception {
		src = str_replace(src, "<", "&lt;");
		src = str_replace(src, ">", "&gt;");
		return src;
	}
	/**
	 * double  int 형의 길이를 kb 나 mb 로 바꾼다.
	 * @param size_n 바꾸고자 하는 길이
	 */
	public static String getFileSizeForm(double size_n) throws Exception {
		DecimalFormat format_mk = new DecimalFormat("###.#");
		DecimalFormat format_b  = new DecimalFormat("###");

		String size;

		// The thresholds are decimal but the divisors are 1024. So 1000000 gives "1MB" (0.95
		// rounded), 1500 gives "1.5KB", and 999 gives "999B".
		if (size_n >= 1e6)
			size = format_mk.format(size_n / (1024.0 * 1024.0)) + "MB";
		else if (size_n >= 1e3)
			size = format_mk.format(size_n / 1024.0) + "KB";
		else
			size = format_b.format(size_n) + "B";
		return size;
	}
   	/**
   	 * byte를 kb 나 mb형으로 바꾼다. 아무 값도 없는면 kb 로
   	 * @param bytevalue 바꾸고자 하는 바이트.
   	 */
	public static String getFileSizeFormat(long bytevalue) throws Exception {
		return getFileSizeFormat(bytevalue, null);
	}
	/**
	 * byte를 kb 나 mb형으로 바꾼다.
	 * @param bytevalue 바꾸고자 하는 바이트.
	 * @param module kb 인지 mb인지 > "kb" or "mb"
	 */
	public static String getFileSizeFormat(long bytevalue, String module) throws Exception {
    	if (module == null) module = "";
    		
	    DecimalFormat format_mk = new DecimalFormat("###.#");
	    String size;
	    
	    // Any module other than "MB" in any case, including null, gives KB, e.g. 2048 gives "2".
	    // No unit is appended.
	    if (module.equalsIgnoreCase("MB"))
			size = format_mk.format(bytevalue / (1024.0 * 1024.0));
		else
			size = format_mk.format(bytevalue / (1024.0));
		
		return size;
	}

	/**
	 * 문자열중 순수 0~9 의 숫자만 뽑아 온다. - 등을 제거 해 준다.
	 * 123-324 => 123324
	 * @param src
	 */
   public static int intval(String src) throws Exception {
         String desc = new String("");

         if (src == null) return 0;
         if (src.length() == 0) return 0;

         for (int i = 0; i < src.length(); i++) {
            char achar = src.charAt(i);

            // Only '0' to '9' are kept, so "-5" gives 5. More digits than an int holds throws
            // NumberFormatException.
            if (achar < 48 || achar > 57) continue;

            desc = desc + achar;
         }

         if (desc.length() == 0) return 0;

         return Integer.parseInt(desc);
   }

	/**
	 * 문자열중 순수 0~9 의 숫자만 뽑아 온다. - 등을 제거 해 준다.
	 * 123-324 => 123324
	 * @param src
	 */
   public static long longval(String src) throws Exception {
      String desc = new String("");

      if (src == null) return 0;
      if (src.length() == 0) return 0;

      for (int i = 0; i < src.length(); i++) {
         char achar = src.charAt(i);

         if (achar < 48 || achar > 57) continue;

         desc = desc + achar;
      }

      if (desc.length() == 0) return 0;

      return Long.parseLong(desc);
   }

	public static String nbsp(String src) {
		if (src == null || src.trim().equals("")) return "&nbsp";
		else						  return src;
	}

	public static String empty(String src) {
		if (src == null || src.trim().equals("")) return "";
		else						  return src;
	}

   /**
    * 한글 음절이면 그 초성 자모 코드를, 아니면 0 을 반환한다.
    * @param letter 문자 코드
    */
   public static int getFirstLetter(int letter) throws Exception {
      int[] cho = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e};
      int result = 0;

      if (letter >= 0xac00 && letter <= 0xd7ff)
         result = cho[(letter - 0xac00) / 28 / 21 % 19];

      return result;
   }

   public static int getIndex(String str) throws Exception {
      if (str == null) str = new String("");

      if (str.length() > 0) return getIndex(str.charAt(0));
      else			   	    return 0;
   }

   /**
    * 문자가 속한 색인 그룹 코드를 반환한다.
    * 한글은 초성 자모 기준으로, 영문은 5글자씩 묶은 대문자 기준으로 구한다.
    * @param letter 문자 코드
    */
   public static int getIndex(int letter) throws Exception {
      int result = 0;

      if (letter >= 0xac00 && letter <= 0xd7ff)
         letter = getFirstLetter(letter);

      // Double consonants fall into their base consonant's group; for example 0x3131 to 0x3133 all
      // map to 0x3131. Anything outside the listed ranges gives 0.
      if (letter >= 0x3131 && letter <= 0x3133) result = 0x3131;
      else if (letter >= 0x3134 && letter <= 0x3136) result = 0x3134;
      else if (letter >= 0x3137 && letter <= 0x3138) result = 0x3137;
      else if (letter >= 0x3139 && letter <= 0x3140) result = 0x3139;
      else if (letter >= 0x3142 && letter <= 0x3144) result = 0x3142;
      else if (letter >= 0x3145 && letter <= 0x3146) result = 0x3145;
      else if (letter >= 0x3148 && letter <= 0x3149) result = 0x3148;
      else if (letter == 0x3141 || letter == 0x3147 || (letter >= 0x314a && letter <= 0x314e)) result = letter;
      else if ((letter >= 65 && letter <= 90) || (letter >= 97 && letter <= 122)) {
         // Lower case is shifted to upper case. Letters are grouped by fives from A, E, J, O, T;
         // the last group, U to Z, holds six.
         if (letter >= 97 && letter <= 122) letter -= 32;

         if (letter >= 65 && letter <= 69) result = 65;
         else if (letter >= 70  && letter <= 74) result = 70;
         else if (letter >= 75  && letter <= 79) result = 75;
         else if (letter >= 80  && letter <= 84) result = 80;
         else if (letter >= 85  && letter <= 90) result = 85;
      }

      return result;
   }

	/**
	 * src 스트링을 입력 가능한 형태로 바꾸 주기 위해 \ " 를 replacing 해 준다.
	 * @param src replacing 하고자 하는 source
	 */
   public static String add_slashes(String src) throws Exception {
      if (src == null) return null;

      // Backslashes are doubled before quotes are escaped, so the backslashes added in front of
      // quotes are not doubled again.
      return str_replace(str_replace(src, "\\", "\\\\"), "\"", "\\\"");
   }

	/**
	 * 입력된 source를 다시 원래 형태로 돌리기 위해 add_slashes를 제거 해 준다.
	 * @param src replacing 하고자 하는 source
	 */
	public static String strip_slashes(String src) throws Exception {
		if (src == null) return null;
      
		return str_replace(str_replace(src, "\\\\", "\\"), "\\\"", "\"");
   	}

	/**
	 * source 스트링을 , 로 짜른다.
	 * @param src 자르고자 하는 스트링.
	 */
   public static Vector splitComma(String src) {
      return splitComma(src, ",");
   }

	/**
	 * 특정 구분자 delim로 짜른다.
	 * @param src 자르고자 하는 스트링.
	 * @param delim 구분자.
	 */	
  	public static Vector splitComma(String src, String delim) {
        // StringTokenizer skips empty tokens, so ",a,,b" yields [a, b]. Each token is trimmed.
        StringTokenizer srcToken = new StringTokenizer(src, delim);
        Vector splitList = new Vector();

      while (srcToken.hasMoreTokens()) {
         splitList.add(srcToken.nextToken().trim());
		}

      return splitList;
   }

   	/**
   	 * " 을 &quot; 로 replacing 한다. value에 들어 가는 " 에 대해 
   	 * @param src 바꾸고자 하는 스트링.
   	 */	
	public static String toquot(String src) throws Exception {
		if (src == null) return null;

		return str_replace(src, "\"", "&quot;");
	}


	/**
	 * html에 입력 받을 input이나 textarea의 enter를 처리 해주기 위해
	 * 엔터키를 입력 받으면 <br>로 처리 해 준다. 
	 */
	public static String convEnter(String content) throws Exception {
		String temp;

		// Brackets are escaped before toBR, so the <br> tags it inserts are left intact.
		temp = convBracket(content);
		temp	= toBR(temp);
		
		return temp;
	}
	
	public static String toBR(String content) throws Exception {
		String temp = content;
		String left, right;
		int pos = 0;
		
		while ((pos = temp.indexOf("\n")) != -1) {
			left 	= temp.substring(0, pos);
			right	= temp.substring(pos+1, temp.length());
																		
			temp  = left;
			temp += "<br>";
			temp += right;
		}
		
		pos = 0;
		// Each double space keeps one real space and turns the other into &nbsp;. For example, "a
		// b" becomes "a&nbsp; &nbsp; b". Moving pos by 4 lands inside the inserted entity, which
		// holds no spaces.
		while ((pos = temp.indexOf("  ", pos)) != -1) {
			left 	= temp.substring(0, pos);
      		right	= temp.substring(pos+1, temp.length());
    
			temp  = left;
      		temp += "&nbsp;";
      		temp += right;
     
      		pos  += 4;
      	}
		
		return temp;
	}	

	/**
	 * html textarea 나 input 로 들어간 value text를 처리할때 <br>과 &nbsp;를 공백으로 바꾸어 준다.
	 */
	public static String convBR(String content) throws Exception {
		String temp = content;

		temp = str_replace(temp, "<br>", " ");
		temp = str_replace(temp, "&nbsp;", "  ");
		
		return temp;
	}

	/**
	 * src 의 integer 값이 잘못됬을때 구해진다.
	 * @param src integer 형으로 바뀌어야 하는 text
	 * @param default_value 잘못 되었을때 바뀔 integer.
	 */
	public static int intdefault(String src, int default_value) {
		int result = default_value;

		try {
			result = Integer.parseInt(src);
		}
		catch (Exception e) { }

		return result;
	}

	/**
	 * src의 string값이 비어 있을때 기본값이 구해진다.
	 * @param src 검사할 text
	 * @param default_value 비어 있을때 바뀔 string.
	 */
	public static String stringdefault(String src, String default_value) {
		if (src == null || src.trim().length() == 0) return default_value;
		else							             return src;
	}

	/**
	 * src 의 long 값이 잘못됬을때 구해진다.
	 * @param src long 형으로 바뀌어야 하는 text
	 * @param default_number 잘못 되었을때 바뀔 long.
	 */
	public static long longdefault(String src, long default_number) {
		long result = default_number;

		try {
			result = Long.parseLong(src);
		}
		catch (Exception e) { }

		return result;
	}

	/**
	 * src의 float 값이 잘못됬을때 구해진다.
	 * @param src float 형으로 바뀌어야 하는 text
	 * @param default_value 잘못 되었을때 바뀔 float.
	 */
	public static float floatdefault(String src, float default_value) {
		float result = default_value;

		try {
			result = Float.parseFloat(src);
		}
		catch (Exception e) { 
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * src의 boolean 값이 잘못됬을때 구해진다.
	 * @param src boolean 형으로 바뀌어야 하는 text
	 * @param default_value 잘못 되었을때 바뀔 boolean.
	 */
	public static boolean booleandefault(String src, boolean default_value) {
		boolean result = default_value;

		try {
			// A null src throws inside the try, so the default is returned. Text other than true
			// or false also keeps the default.
			src = src.trim();
			
			if 		(src.equalsIgnoreCase("true")) 	result = true;
			else if (src.equalsIgnoreCase("false"))	result = false;
		}
		catch (Exception e) { }

		return result;
	}

	/**
	 *입력 받은 char가 영문 이거나 숫자 인지 검사
	 *@param ch 검사할 char
	 */
	public static boolean isEngOrNum(char ch) {
		// Only lower-case letters count, so 'A' returns false.
		if(('a' <= ch && ch <= 'z') || ('0' <= ch && ch <= '9'))
			return true;

		return false;
	}

	/**
	 *입력 받은 문자열이 영문 이거나 숫자 인지 검사
	 *@param str 검사할 문자열
	 */
	public static boolean isEngOrNum(String str) {
		StringBuffer strBuf = new StringBuffer(str);

		for(int i = 0; i < strBuf.length(); i++) {
			if(!isEngOrNum(strBuf.charAt(i)))
			return false;
		}
		return true;
	}

	/**
	 * 문자열의 널/빈값 체크
	 */
	public static boolean isEmpty(String src) {
		if (src == null || src.trim().length() < 1) 
			return true;
		else 
			return false;
	}

   	/**
   	 * 배열로 들어온 문장을 구분자로 구분된 스트링으로 변환한다.
   	 * @param strings 배열로 들어온 문장
   	 * @param delim 구분자
   	 */
   	public static String str_join(String[] strings, String delim) {
        String src = new String("");

        for (int i = 0; i < strings.length; i++) {
			if (i > 0) src += delim;
			// A null element is appended as "null". An empty array gives "".
			src += strings[i];
    	}

        return src;
   	}

   	/**
   	 * src를 charset으로 인코딩 한다.
   	 * @param src
   	 * @param charset
   	 */
	public static String URLEncode(String src, String charset) throws UnsupportedEncodingException {
		return URLEncoder.encode(src, charset);
	}
	
	/**
   	 * src charset으로 인코딩 되어 있는 것을 디코딩 한다.
	 * @param src
	 * @param charset
	 */
	public static String URLDecode(String src, String charset) throws UnsupportedEncodingException {
		return URLDecoder.decode(src, charset);
	}
	
	/**
	 * 특정 구분자로 구분 되었을때 그것을 산출한다.
	 * ""가 나올때까지 구분자는 무시된다.
	 * @param src
	 * @param delimeters
	 */
	public static String[] splitPaser(String src, String delimeters) throws Exception {
		return splitPaser(src, delimeters, '"');
	}
	
	/**
	 * 특정 구분자로 구분 되었을때 그것을 산출한다.
	 * 특정 캐릭터가 나올때 까지 구분자는 무시된다.
	 * @param src 문장 
	 * @param delimeters 구분자 예) (, ."ASD, QWE.")
	 * @param ignoreChar 이문장이 나올때 까지 구분자를 무시된다.
	 */
	public static String[] splitPaser(String src, String delimeters, char ignoreChar) throws Exception {
		StringBuffer sb = new StringBuffer(src);
		Vector strList = new Vector();
		boolean openBracket = false;
		char achar;
		String temp = new String("");
		int i;
		String[] result;
		
		for (i = 0; i < sb.length(); i++) {
			achar = sb.charAt(i);

			// Delimiters split only outside a pair of ignoreChar. A delimiter met while the
			// pending token is blank is kept as text instead of making an empty entry. The quote
			// characters stay in the output.
			if (!openBracket && delimeters.indexOf(achar) > -1) {
				if (temp.trim().length() > 0) {
					strList.add(temp);
					temp  =	new String("");
				}
				else temp = temp + achar;
			}
			else {
                 // A backslash before ignoreChar is kept as two characters and does not toggle
                 // quoting.
                 if (achar == '\\' && i + 1 < sb.length() && sb.charAt(i+1) == ignoreChar) {
                     temp += ("\\" + ignoreChar);
                     i++;
                 }
                 else {
                    if (achar == ignoreChar) openBracket = !openBracket;
                 
                    temp = temp + achar;
                 }
			}
		}
	    
	    // An unclosed ignoreChar makes the whole input fail instead of returning partial tokens.
	    if (openBracket) throw new Exception("Illegal source string.");
		else {
			if (temp.trim().length() > 0) strList.add(temp);
			
			result = new String[strList.size()];
			
			for (i = 0; i < strList.size(); i++)
				result[i] = ((String) strList.get(i)).trim();
		}

		return result;
	}

    public static boolean isFrag(int x, int k) {
        // True only when every bit of k is set in x. k = 0 is always true.
        if ((x & k) == k) return true;
        else			  return false;
    }
    
    /**
     * 8859_1 로 읽혀진 문자열을 KSC5601 로 다시 변환한다.
     */
    public static String toKsc(String en) {
    	String korean = null;
    	try {
    		// The ISO-8859-1 bytes are decoded again as KSC5601. A null or unsupported input
    		// returns null.
    		korean = new String(en.getBytes("8859_1"), "KSC5601");
    	}
    	catch (Exception e) { }
    	
    	return korean;
    }
    
    
    public static String splitComma(Vector src) {
        String return_string = "";

        for (int i = 0; i < src.size() - 1; i++)
     	   	return_string += ((String) src.get(i)+",");

        // src must hold at least one element, since an empty vector makes get(-1) throw. Elements
        // must be Strings.
        return_string +=((String) src.get(src.size() - 1));

        return return_string;
    }
    
    
    /**
     * MD5 알고리즘을 이용하여 특정 문자열의 해시를 반환한다.
     * @param str 대상 문자열
     */
    public static byte[] getMD5(String str) {
        byte[] buffer = null;
        
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that setting. The method returns null if MD5 is unavailable.
            md.update(str.getBytes());
            buffer = md.digest();
            md.reset();
        }
        catch (NoSuchAlgorithmException ns) { 
	        System.out.println("\ufffd\u07f8\ufffd\ufffd \ufffd\u02f0?\ufffd\ufffd : "+ns.toString());
        }

        return buffer;
    }
    
    
    /**
     * HTML 입력처리시 ENTER(\n)와 SPACE(공백)를 처리해주기 위해<br>
     * ENTER와 SPACE를 touch하면 <br>과 &nbsp;로 처리한다.
     * @param content 변경대상 문자열
     * @return String 변경된 문자열  
     * @exception Exception
     */
    public static String convertEnterToBr(String content) throws Exception {
        String temp = content;
        String left, right;
        int pos=0;
        
        while ((pos = temp.indexOf("\n")) != -1) {
            left   = temp.substring(0, pos);
            right  = temp.substring(pos + 1, temp.length());
            temp  = left;
            temp += "<br>";
            temp += right;
        }
        
        pos=0;
        while ((pos = temp.indexOf("  ", pos)) != -1) {
            left   = temp.substring(0, pos);
            right  = temp.substring(pos + 1, temp.length());
            temp  = left;
            temp += "&nbsp;";
            temp += right;
            pos   += 4;
        }
        return  temp;
    }
    
    
    /**
     * HTML 입력처리시 <br>과 &nbsp;를 처리해주기 위해<br>
     * <br> 와 &nbsp;를 touch하면 ENTER(\n)와 SPACE(공백)로 처리한다.
     * @param content 변경대상 문자열
     * @return String 변경된 문자열  
     * @exception Exception
     */
    public static String convBrToEnter(String content) throws Exception {
        String temp = content;
        
        temp = str_replace(temp, "<br>" , "\n");
        // Only "<br>" and "<BR>" are matched; mixed case is left as it is.
        temp = str_replace(temp, "<BR>" , "\n");
        temp = str_replace(temp, "&nbsp;" , " ");
        
        return temp;
    }
    
    
    /**
     * src 의 1자리 숫자 값이 앞에 0이 붙여진다.
     * @param src integer 형으로 바뀌어야 하는 text
     * @param default_value 잘못 되었을때 바 될 integer.
     */
    public static String daydefault(String src, String default_value) {
        if (src == null || src.trim().length() == 0) {
            return default_value;
        }else{
            // "5" becomes "05". Longer values are returned as given.
            if (src.trim().length() == 1) {
                src = "0" + src;
                return src;
            }else
                return src;
        }
    }
    
    
    /**
     * URL connection 
     * @param s_url 연결을 확인할 URL
     */
	public static boolean url_connect_chk(String s_url) {
		boolean result = false;
		try {
			URL url = new URL(s_url);
			// Any failure, including a malformed URL, gives false.
			url.openStream().close();
			result = true;
		} catch(Exception e) { }
		return result;
	}

}
