package org.lorberen.slim.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.lorberen.log.Log;
import org.lorberen.slim.BizConfigException;
import org.lorberen.slim.Globals;
import org.lorberen.util.L;
import org.lorberen.util.StringUtil;

/**
 * 슬림의 전역 자원들을 사용할 수 있게 추상화 한다.
 * 이 클래스를 사용하여 HTTP 요청과 간련된 명령어 자원,
 * 사용자 정의된 속성 값(Property) 사용법
 * 환경변수 변경 방법등 설정된 정보를 얻을 수 있다.
 * 이 클래스는 싱글톤으로 구현되어 있으며 최초 한번만 생성된다.
 * 
 */
public class GlobalResource {

	/**
	 * 자원 로딩을 위한 설정 파일이 들어 있는 디렉토리
	 */
	File configDir;

	/**
	 * 자원 파일이 가장 최근에 변경된 시간
	 * millisec.
	 */
	long lastModified = 0L;

	/**
	 * 자원파일들이 위차한 디렉토리 이름
	 */
	String cfg_dir = "WEB-INF/config";

	/**
	 * 자원파일들의 정보를 저장한 실제 파일명
	 */
	String cfg_file = "slim.cfg";
		
	/**
	 * Resolved against the base directory in loadConfig, not against configDir.
	 */
	String ls_file = "WEB-INF/lic/license";

	/**
	 * 자원파일을 의미하는 래핑 클래스
	 */
	ConfigFile cfile;

	/**
	 * 명령어 자원을 래핑하는 클래스
	 */
	CommandResource commandResource = new CommandResource();

	/**
	 * 단일 인스턴스를 가지며 여기서는 자기 자신으로 초기화 한다.
	 */
	private static GlobalResource config = new GlobalResource();
		
	/**
	 * 화면을 캐싱하지 않는지 여부
	 */
	boolean nocached = false;
	
	String contentType = "text/html;";
	
	/**
	 * 애플리케이션의 물리적 위치( Base Path )
	 */
	public static String basedir;
			
	public static GlobalResource getInstance() {
		return config;
	}
	
	public File getConfigDir() {
		return configDir;
	}
	
	/**
	 * <pre>
	 * basedir 위치를 애플리케이션이 직접 지정할 수 있다.
	 * </pre>
	 * @param dir
	 */
	public static void setBaseDir(String dir) {
		
		basedir = dir;
	}
	
	/**
	 * <pre>
	 * 애플리케이션의 물리적 위치(경로)를 알려준다.
	 * 
	 * $(basedir)/WEB-INF
	 * 
	 * 과 같은 형태로 사용하면 파일 시스템 접근방법을 알 수 있다.
	 * </pre>
	 */
	public static String getBaseDir() {
		
		return basedir;
	}

	public String getConfigFile() {
		return cfg_file;
	}
	
	public String getLicenseFile() {
		return lic_file;
	}

	public boolean isNocache() {
		return nocached;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	protected GlobalResource() {
	}
	
	/**
	 *  주어진 명령을 등록한다.
	 */
	public void addCommand(CommandInfo cmd) {
		commandResource.addCommand(cmd);
	}
	
	/**
	 * Command files are rechecked at most once per 10000 ms.
	 */
	long timeout = 10000L;
	long lasttime = 0L;
	
	/**
	 * 마지막 갱신 후 timeout 이 지났으면 true
	 */
	protected boolean canRefresh() {
		
		Calendar cal = Calendar.getInstance();
		long curtime = cal.getTimeInMillis();
				
		// Example: lasttime 0 makes the first call return true. A call 4000 ms after a refresh
		// returns false.
		if( curtime < lasttime + timeout) {
			return false;		
		}
		
		lasttime =  curtime;;
		
		return true;
	}
	
	/**
	 * 주어진 명령과 액션에 대한 액션정보를 검색한다.
	 * 
	 * @param cmd 명령어 명
	 * @param act 액션 명
	 * @param request 현재 실행요청
	 * @param ctx 슬림 서블릿 컨텍스트
	 * @return 액션 정보 만일 액션이 존재하지 않을 경우 null
	 */
	public ActionInfo getAction(String cmd, String act, 
			HttpServletRequest request, ServletContext ctx) {
		
		CommandInfo cmdInfo = getCommand(cmd, request, ctx);
		
		if( cmdInfo != null ) {
			return cmdInfo.getAction(act);
		}
		
		return null;
	}
	
	/**
	 * Order matters. init sets configDir, and loadConfig reads slim.cfg and registers the command
	 * files, both before any lookup. Every failure is logged and gives null, the same result as an
	 * unknown command.
	 */
	public synchronized CommandInfo getCommand(String cmd, 
			HttpServletRequest request, ServletContext ctx) {
		try {
			
			init();
			loadConfig();
			
			if( canRefresh() ) {
				
				List l = new ArrayList(configFiles.values());
				
				for( int i=0; i < l.size(); i++ ) {
					ConfigFile f = (ConfigFile)l.get(i);
					getConfigFile(f.fname);
				}
			}			
			
			if( commandResource == null ) {
				return null;
			}
			
			return commandResource.get(cmd);
			
		} catch( BizConfigException e ) {
			Log.cfg.err(e);
			return null;
			
		} catch( Exception e ) {
			Log.cfg.err(e);
			return null;
		}
	}

	/**
	 * configDir is fixed on the first call. setBaseDir must run before then, because later changes
	 * to basedir don't move it.
	 */
	public void init() {
		
		if( configDir != null ) {
			return;
		}
		
		String dirname = getBaseDir();
		configDir = new File(dirname , cfg_dir);
	}
	
	/**
	 * 설정파일을 읽는다. '\'로 끝나는 줄은 다음 줄과 이어 붙인다.
	 * @param f
	 */
	public void initConfig(File f) {
			
		BufferedReader r = null;
		
		try {
		
			r = new BufferedReader(new FileReader(f));					
			String line = null;
			String line1 = "";

			int i = 0;
				
			while( r.ready() ) {
				
				line = r.readLine();
					
				if( line == null ) {
					break;
				}			
							
				if( line.trim().length() != 0 ) {
				
					if( line.trim().charAt(0) != '#' ) {
						
						if( line.endsWith("\\") ) {
							line1 += line.substring(0, line.length()-1);
							
						} else {
							line1 += line;							
							parseConfig(line1);
							line1 = "";
						}
					}
				}
				i++;
			} // end of while( r.ready() )
			
		} catch( Exception e ) {			
			Log.cfg.err("GlobalResource.initConfig", e);
			
		} finally {
			
			try {
				r.close();
				
			} catch( Exception e ) {  }				
		}
	}
	
	/**
	 * <pre>
	 * 서버 IP 주소가 붙은 파일(파일명.IP)이 있으면 그 파일을,
	 * 없으면 기본 파일을 리턴한다.
	 * </pre>
	 * @param dir
	 * @param file
	 * @return
	 */
	File getDuplexFile(File dir, String file) {
		
		File f = new File(dir, file + "." + ip_addr);
		
		if( f.exists() ) {
			return f;
		}
		
		f = new File(dir, file);
		return f;
	}	
	
	/** 
	 * <pre>
	 * 전역 설정값을 읽는다.
	 * 설정파일이 변경된 경우에만 다시 읽고, 라이선스 파일을 검사한다.
	 * </pre>
	 */
	public void loadConfig() throws BizConfigException {
		
		// Nothing is reread until the watched file gets a newer timestamp. The first call always
		// loads.
		if( cfile != null ) {
			if( !cfile.isModified() ) {
				return;
			}
		}

		BufferedReader r = null;
		File f = null;
		
		try {
		
			InetAddress addr = InetAddress.getLocalHost();			
				      					
			ip_addr = addr.getHostAddress();
			
			Log.cfg.info("--------------------------------------------------" );
			Log.cfg.info("Server IP Address :" + ip_addr );
			Log.cfg.info("--------------------------------------------------" );
			
			System.out.println("Server IP Address :" + ip_addr );
			
			f = getDuplexFile(configDir, cfg_file);
			
			if( f == null || !f.exists()) {
				Log.cfg.err("Global Resourece Loading Failed.");
				Log.cfg.info("--------------------------------------------------" );				
				return;		
			}
			
			Log.cfg.info("Global Resourece Loading... [" + f.getAbsolutePath() + "]");
			Log.cfg.info("--------------------------------------------------" );
			
			System.out.println("Global Resourece Config File : "+f.getName());					
			
			initConfig(f);
				
			// From here on, cfg_file and cfile name the file actually chosen, which may be the
			// host-specific one.
			cfg_file =  f.getName();
			
			
			cfile = new ConfigFile(configDir, cfg_file);
			// Set before the license step, so a license failure doesn't trigger a reload on the
			// next call.
			cfile.setLastModified(f.lastModified());
			
					
			String line = null;
			
			try {
												
				f = getDuplexFile(new File( getBaseDir() ), ls_file);
				
			    if( f != null && f.exists() ) {
			    	
			    	lic_file =  f.getName();
			    	
					System.out.println("License File : "+f.getName());					
					System.out.println("---------------------------------------------------" );	
					
					r = new BufferedReader(new FileReader(f));
					
					line = null;
					this.l = new String();
					
					int i = 0;
					
					while( r.ready() ) {
						
						line = r.readLine();
							
						if( line == null ) {
							break;
						}			

						l +=  line;;
							
						i++;
					}
					
					l = l.trim();
				    						
					boolean valid = true;
					
					
					Log.cfg.info("----------------------------------------------------------------------------------------------------" );
					Log.cfg.info("License Check [ file = " + f.getName() + " ]");
					Log.cfg.info("----------------------------------------------------------------------------------------------------" );
					
					// The license flag becomes true only when this returns true. Nothing in this
					// class sets it back to false.
					valid = L.verify(l);

					if( !valid ) {
						
						System.out.println("License inavalid. Check License." );	
						System.out.println("---------------------------------------------------" );	
						
						Log.cfg.info("----------------------------------------------------------------------------------------------------" );
						Log.cfg.err("!!!!!!! License invalid. Check License. !!!!!!!");		
						Log.cfg.info("----------------------------------------------------------------------------------------------------" );
			
					}
					else {						
					    ;
					    
						Log.cfg.info("----------------------------------------------------------------------------------------------------" );						
						Log.cfg.info("!!! License  valid !!!");							
						Log.cfg.info("----------------------------------------------------------------------------------------------------" );
						
						System.out.println("!!! License  valid !!!");	
						System.out.println("---------------------------------------------------" );	
						license = true;
					}
					
		 			return;

			    }

				Log.cfg.info("--------------------------------------------------" );					
				Log.cfg.err("License File not found."+"["+f.getName() + "]" + f.getAbsolutePath() );
				Log.cfg.info("--------------------------------------------------" );					
										
			} catch( Exception e ) {
				
				return;				
			}			
					
		} catch( Exception e ) {
			
			Log.cfg.err(e);
			throw new BizConfigException("CFG-0002", e,
					f != null ? f.getAbsolutePath() : new File(configDir, cfg_file).getAbsolutePath());	
			
		} finally {
			
			try {
				r.close();
				
			} catch( Exception e ) {  }			
		}
	}
	
	boolean license = false;
	String l;
	public boolean license() {
		return license;
	}
	
	protected String ip_addr;
	protected String lic_file;
	
	public String l() {
		return l;
	}
	
	
	/**
	 * 단일 로그인 여부
	 * @return
	 */
	public boolean isSingleLogin() {
		
		// Only the exact value "true" enables it.
		String single = get("login.single");
		
		if( StringUtil.valid(single) && single.equals("true") ) {
			return true;
		}				
		
		return false;
	}
	
	/**
	 * 한 줄을 읽어들여 Key=Value 쌍으로 이루어진 설정정보를 저장하는 맵에
	 * 이 정보를 저장한다.
	 *
	 * @param line
	 */
	private void parseConfig(String line) throws Exception {
		
		String[] arr = { "", ""};
		
		int sidx = line.indexOf('=');
		
		if( sidx == -1 ) {
			return;
		}
		
		arr[0] = line.substring(0, sidx);
		arr[1] = line.substring(sidx+1);
			
		if( arr.length < 2 ) {
			return;
		}
		
		arr[0] = arr[0].trim();
		arr[1] = arr[1].trim();
				
		// "command" lists command files separated by ", ". Each one is parsed and registered at
		// once.
		if( "command".equals(arr[0]) ) {
			
			String[] cmds = StringUtil.getArray(arr[1], ", ");
			
			for( int i=0; i<cmds.length; i++ ) {
				addConfigFile(cmds[i]);
			}
			
		} else if( "no-cache".equals(arr[0]) ) {
			if( arr.length > 1 ) {
				// Only the exact value "1" turns caching off. Nothing here turns it back on.
				if( arr[1].equals("1") ) {
					nocached = true;
				}
			}
			
		} else if( "content-type".equals(arr[0]) ) {
			
			if( arr.length > 1 ) {
				
				// Replaces the default "text/html;" with the configured value.
				contentType = "";
								
				for( int i=1; i < arr.length; i++ ) {
					
					if( i > 1 ) {
						contentType += "=";
					}
					contentType += arr[i];
				}				
			}				
							
		} else {
			
			// Only keys other than command, no-cache and content-type reach prop. The three page
			// keys are also copied into Globals.
			Log.cfg.info(arr[0]+":"+arr[1]);
			
			prop.put(arr[0], arr[1]);

			if( arr[0].equals("err_page") ) {
				try {
					Globals.ERR_PAGE = arr[1];
				} catch( Exception e) {}
				
			} else if( arr[0].equals("begin_page") ) {
				try {
					Globals.BEGIN_PAGE = arr[1];
				} catch( Exception e) {}
				
			} else if( arr[0].equals("end_page") ) {
				try {
					Globals.END_PAGE = arr[1];			
				} catch( Exception e) {}			
			}
		}
	}
	
	public String get(String key) {
		
		return (String)prop.get(key);
	}
	
	/**
	 * A value accepted by StringUtil.valid gets a trailing dot, so "X" becomes "X.". Otherwise the
	 * result is "".
	 */
	public String getDbOwner() {
		String nm = get("db_owner");
		
		if( StringUtil.valid(nm) ) {
			return nm + ".";
		}
		
		return "";
	}
	
	public void put(String key, String v) {
		prop.put(key, v);			
	}
	
	public HashMap getProp() {
		return prop;
	}
	
	/**
	 * 자원 파일 정보를 담고 있다.
	 */
	HashMap prop = new HashMap();
		
	HashMap configFiles = new HashMap();
	
	/**
	 * Parses the file and stores its ConfigFile under the file name. A repeated name replaces the
	 * earlier entry.
	 */
	protected void addConfigFile(String fname) {
		
		ConfigFile f = getConfigFile(fname);		
		configFiles.put(f.fname, f);		
	}
	
	/**
	 * 명령 파일이 처음이거나 변경되었으면 다시 읽는다.
	 */
	protected ConfigFile getConfigFile(String fname) {
		
		ConfigFile tmp = (ConfigFile)configFiles.get(fname);
		File file = new File(configDir, fname);
		
		if( tmp != null ) {
			
			// Skips the reload unless the file's timestamp is strictly newer than the recorded
			// one.
			if( file.lastModified() <= tmp.lastModified ) {
				return tmp;
			}			
		}

		Log.cfg.info("Command File[" + fname + "]" + " reload.");
		
		tmp = loadConfigFile(fname);
		return tmp;
	}
	
	/**
	 * Commands from this file are added to commandResource keyed by path. A path already present
	 * from another file is replaced.
	 */
	protected ConfigFile loadConfigFile(String fname) {
				
		ConfigFile tmp = new ConfigFile(configDir, fname);		
		CommandParser parser = new CommandParser();
		
		CommandPool pool = parser.parse(tmp);
		
		List l = new ArrayList(pool.commands.values());
		
		for( int i=0; l != null && i < l.size(); i++ ) { 
			addCommand((CommandInfo)l.get(i));
		}
		
		return tmp;
	}
	
	protected void parseConfigFile(File file) {
	}
	
	/**
	 * 화면에 실행중이라는 메시지를 보여주기 위한 동적 메서드
	 * <b><br><br>
	 * showRun()
	 * </b><br><br>
	 * @return HTML 형식의 문자열
	 */
	public String getRunning() {
		
		StringBuffer buf = new StringBuffer();
		
		// The box starts off-screen at -500px. The script moves it to 200,200 and shows it as soon
		// as the markup is parsed.
		buf.append("<div id=run_area style='position:absolute; "+
				"left:-500px; top:-500px; z-index:10; "+
				" visibility:show;'> ");
		
		buf.append("<table><tr>"+
					"	<td>"+
					"	<img src='/images/running.gif'>"+
					"	</td></tr></table>	");
		
		buf.append("</div>");
		
		buf.append("<script language=javascript>");
		buf.append("function showRun( ){");		
			buf.append("	var run_area = document.all['run_area'];");
			
			buf.append("	if( run_area){ "+
							"		run_area.style.visibility = 'visible';"+
							"	run_area.style.pixelLeft = 200;"+
							"	run_area.style.pixelTop = 200;"+
						"	}");
		buf.append("}");
		buf.append("showRun();");
		buf.append("</script>");
	
		return buf.toString();
	}			
	
	public String getErrorPage(String key) {
		// For example, key "404" looks up "err-page.404". An unset key gives null.
		String page = (String)prop.get("err-page."+key);
		return page;
	}
}
