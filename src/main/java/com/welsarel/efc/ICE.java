/*
 * Process-wide holder of the loaded configuration: the entity map, Sqls, codes, users, indicators,
 * UI lists and data integration pipes. The constructor runs at class load and, when GlobalResource
 * reports a license, loads everything except the pipes. The first licensed getInstance call then
 * builds the pipes once through init2, which also restarts the scheduler. Accessors rebuild a null
 * member on demand, and the reset methods rebuild one member or, through reset, all of them. Order
 * matters: codes, users and pipes are built from the entity map, while indicators and lists read
 * Sqls.
 */
package com.welsarel.efc;

import com.welsarel.util.SScheduler;

import org.lorberen.log.Log;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.CachePool;
import org.lorberen.util.StopWatch;

public class ICE {
	
	private static ICE ice = new ICE();
	
	EntityMap map;
	EntityStore store;
	Dips     dips;
	Users    users;
	Sqls     sqls;
	Codes    codes;
	Indicators inds;
	UILists    lists;
	
	/**
	 * Checked and set under the lock in getInstance so that init2 runs only once from there; reset
	 * calls init2 without consulting it.
	 */
	static boolean inited = false;
	
	EntityLoader loader = new EntityLoader();
	
	/**
	 * Set at the end of init even when a loading step threw, since each error is only logged.
	 */
	boolean license = false;

	
	
	//-- entity identity string 
	public final static String ENT_DATASOURCE = "010";   	// Datasource
	public final static String ENT_DIP        = "016";      // Data Integration Pipe
	public final static String ENT_USER       = "017";      // User
	public final static String ENT_SQL        = "018";      // SQL
	
	public final static String ENT_SERVICE    = "001";      // Service
	public final static String ENT_SVCGROUP   = "002";    	// Service Group
	public final static String ENT_FIELDTYPE  = "015";    	// Field Type
	public final static String ENT_DOMAIN     = "011";    	// Indicator Domain
	public final static String ENT_PERSPECTIVE= "014";    	// Indicator Perspective
	public final static String ENT_PSP_IND    = "019";    	// Perspective & Indicator Mapping
	public final static String ENT_INDICATOR  = "012";    	// Indicator
	public final static String ENT_CODETYPE   = "020";    	// Code Set
	public final static String ENT_CODE       = "021";    	// Code
	public final static String ENT_SVC_IND    = "003";    	// Service & Indicator Mapping
	
	public final static String DEFAULT_UIITEM = "Field.Default";
	
	public final static int ACT_CREATE = 1;
	public final static int ACT_MODIFY = 2;
	public final static int ACT_DELETE = 3;
	
	private ICE() {
		GlobalResource gr = GlobalResource.getInstance();
		if (!gr.license()) return;
		init();
	}
	
	public static synchronized ICE getInstance() {
		synchronized (ice) {
			if (!inited && GlobalResource.getInstance().license()) {
				inited = true;
				ice.init2();
			}
		}
		return ice;
	}
	
	//-- Entity Data보다 먼저 로딩 되어야 하는 구성요소
	protected synchronized void init() {
		if (!GlobalResource.getInstance().license()) return;

		Log.cfg.info("-----------------------------------------------------------------------------------------------------------------");
		Log.cfg.info("ICE initializing...");
		Log.cfg.info("-----------------------------------------------------------------------------------------------------------------");
		StopWatch sw = new StopWatch();
		try {
			CachePool cpool = CachePool.getInstance();
			cpool.clear();
			//-- map & Data 로딩 후에 참조 관계 컬럼을 만들기 위해 set함수를 호출한다
			_map();
			Log.info.info("EntityMap Setted.");
			//-- Sqls 로딩 
			_sqls();
			Log.info.info("Sqls Loaded.");
			//-- Code 생성
			_codes();
			Log.info.info("Codes Loaded.");
			//-- 권한객체생성
			_users();
			Log.info.info("Users Loaded.");
			//-- 지표 생성
			_inds();
			Log.info.info("Indicators Loaded.");
			//-- UI List 생성
			_lists();
			Log.info.info("UI List Loaded.");
		}
		catch(Exception e) {
			Log.sys.err("ICE.init : ", e);
		}
		catch(Error e) {
			Log.sys.err("ICE.init : ", e);
		}
		catch(Throwable e) {
			Log.sys.err("ICE.init : ", e);
		}
		license = true;
		Log.cfg.info("ICE.inited. [elapsed=" + sw.getElapsed() + "]");
		Log.cfg.info("-----------------------------------------------------------------------------------------------------------------");
	}

	protected synchronized void init2() {
		if (!GlobalResource.getInstance().license()) return;
		Log.cfg.info("-----------------------------------------------------------------------------------------------------------------");
		Log.cfg.info("ICE init2 initializing...");
		Log.cfg.info("-----------------------------------------------------------------------------------------------------------------");
		StopWatch sw = new StopWatch();
		try {
			_dips();
			Log.info.info("Data Integration Pipe Loaded.");
		}
		catch(Exception e) {
			Log.sys.err("ICE.init2 : ", e);
		}
		catch(Error e) {
			Log.sys.err("ICE.init2 : ", e);
		}
		catch(Throwable e) {
			Log.sys.err("ICE.init2 : ", e);
		}
		Log.cfg.info("ICE init2 inited. [elapsed=" + sw.getElapsed() + "]");
		Log.cfg.info("-----------------------------------------------------------------------------------------------------------------");
		
	}


	public EntityMap map() {
		// Rebuilt here when init left it null; _map returns without loading when unlicensed, so
		// this can still return null.
		if (map==null) _map();
		return map;
	}
	
	public Dips dips() {
		if (dips==null) _dips();
		return dips;
	}
	
	public Users users() {
		if (users==null) _users();
		return users;
	}
	
	public Sqls sqls() {
		// Always the shared Sqls, so a resetSqls sync is seen by every caller.
		return Sqls.getInstance();
	}
	
	public Codes codes() {
		if (codes==null) _codes();
		return codes;
	}
	
	public Indicators inds() {
		if (inds==null) _inds();
		return inds;
	}
	
	public UILists lists() {
		if (lists==null) _lists();
		return lists;
	}

	/**
	 * Tables, field types and fields must be set before loadData, and setReference needs both the
	 * map and its data loaded.
	 */
	protected synchronized void _map() {
		if (!GlobalResource.getInstance().license()) return;
		map = loader.getEntityMap();
		Log.info.info("> EntityMap Loaded.");
		
		Result t_result = loader.getTables();
		map.setTables(t_result.getRecordSet());
		Log.info.info("> Entity's Table Loaded.");
		
		Result r = loader.getFieldTypes();
		map.setFieldTypes(r.getRecordSet());
		
		Result f_result = loader.getFields();
		map.setFields(f_result.getRecordSet());
		Log.info.info("> Entity's Fields Loaded.");
		
		//-- 테이블과 필드 설정 후 Data를 로딩한다.
		map.loadData();
		Log.info.info("> Entity's Data Loaded.");
		
		//-- entity attrib 중에 reference attrib가 있다면 
		//-- map과 data가 로딩된 후 실행시킨다.
		map.setReference();
		Log.info.info("> Entity's Reference Column setted.");
	}

	//-----------------------------------------------------------------------------------
	public void resetSqls() {
		Sqls sqls = Sqls.getInstance();
		sqls.sync();
	}
	
	public void resetDips() {
		dips = null;
		_dips();
	}
	
	/**
	 * Reloads only the data of the code-type and code entities inside the existing map, then
	 * notifies the code-type entity's observers. The Codes object is not rebuilt, and map must
	 * already be loaded.
	 */
	public void resetCodes() {
		map.reloadData(ICE.ENT_CODETYPE);
		map.reloadData(ICE.ENT_CODE);
		Entity ent = map.getEntity(ICE.ENT_CODETYPE);
		ent.notifyObserver();
	}
	
	public void resetInds() {
		inds = null;
		_inds();
	}

	public void resetLists() {
		lists = null;
		_lists();
	}
	
	public void resetUsers() {
		users = null;
		_users();
	}
	
	//-----------------------------------------------------------------------------------
	protected synchronized void _dips() {
		SScheduler s = SScheduler.getInstance();
		s.clear();
		Log.bat.info("Scheduler stopped.");
		dips = new Dips(map());
		s.start();
		Log.bat.info("Scheduler started.");
	}

	protected synchronized void _users() {
		if (!GlobalResource.getInstance().license()) return;
		users = new Users(map);
	}

	protected synchronized void _sqls() {
		if (!GlobalResource.getInstance().license()) return;
		sqls = Sqls.getInstance();
	}

	protected synchronized void _codes() {
		codes = new Codes(map());
	}
	
	protected synchronized void _inds() {
		inds = new Indicators(sqls());
	}
	
	protected synchronized void _lists() {
		lists = new UILists(sqls());
	}
	
	/**
	 * Each call uses a new loader and reloads the store from the current map, replacing the field.
	 */
	public synchronized EntityStore store() {
		EntityLoader loader = new EntityLoader();
		store = loader.getEntityStore(map);
		Log.cfg.info("EntityStore Loaded.");
		return store;
	}
	
	/**
	 * Runs init, which clears the cache pool and rebuilds everything except the pipes, then init2
	 * for the pipes.
	 */
	public void reset() {
		Log.cfg.info("ICE all reloading...");
		System.gc();
		init();
		init2();
		System.gc();
		Log.cfg.info("ICE all reloaded...");
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
			System.out.println("#ICE.finalized.");
		}
	    catch (Exception e) { Log.cfg.err("in ICE finalize() " , e); }
		try { dips.destroy(); }
		catch(Exception e) { Log.cfg.err("dips.destory() in ICE finalize() " , e); }
	}
	
	public boolean validLicense() {
		return license;
	}
	

}
