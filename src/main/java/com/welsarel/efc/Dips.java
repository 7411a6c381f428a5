/*
 * Loads the enabled DIP rows from ecc_dip, ordered by dip_order and then dip_id, and builds one
 * Dip per row according to its dip_type. Each Dip gets the entity "010" from the EntityMap as its
 * data source and is stored in this list under its id. Dips that have a schedule are also
 * registered on the shared SScheduler singleton, unless a scheduler.disabled setting turns
 * scheduling off. init clears that scheduler before registering, and destroy clears it again. The
 * static getDip overloads build a single Dip by reflection, outside the list.
 */
package com.welsarel.efc;

import com.welsarel.ecc.Dip;
import com.welsarel.ecc.dip.CallFile;
import com.welsarel.ecc.dip.Db2Db;
import com.welsarel.ecc.dip.Db2Entity;
import com.welsarel.util.SScheduler;

import java.lang.reflect.Constructor;

import org.lorberen.lang.AList;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;

/**
 * DIP을 관리하는 클래스
 */
public class Dips extends AList implements IBean {
	/**
	 * Entity map given to init and passed to each Dip built by getDip(IData).
	 */
	EntityMap map;

	/**
	 * Loads the list and registers schedules at construction, so the database query runs here.
	 */
	protected Dips(EntityMap map) {
		init(map);
	}

	public void init( EntityMap map) {
		this.map = map;
		map.getEntity("016");
		Entity datasource = map.getEntity("010");

		String query	=	"select * from "+GlobalResource.getInstance().getDbOwner() + "ecc_dip where dip_used = '1' order by dip_order, dip_id";
		DbMgr mgr		= new DbMgr( GlobalConfig.getInstance().getDbName() );
		Result r		= mgr.query(query);

		RecordSet rs;
		// A failed query gives an empty RecordSet, so no Dip is built, but the scheduler below is
		// still cleared.
		if ( r.isError ) {
			rs = new RecordSet();
		} else {
			rs = r.getRecordSet();
		}

		// Dips => Scheduler 추가.
		SScheduler	s = SScheduler.getInstance();
		// Clearing before registering means calling init again drops earlier schedules instead of
		// adding duplicates.
		s.clear();

		// scheduler run :  run or disable
		boolean bSchedule = true;
		// 1. GlobalConfig에서 읽어서 처리.
		GlobalConfig gcfg	= GlobalConfig.getInstance();
		String sdis			= gcfg.getValue("scheduler.disabled");
		// Scheduling is off only when the GlobalConfig value is exactly "true"; a missing value
		// leaves it on.
		bSchedule			= !(sdis != null && sdis.equals("true"));
		// 2. GloabalResource에서 읽어서 처리 ( 오버라이드 )
		GlobalResource gr	= GlobalResource.getInstance();
		GlobalResource.getBaseDir();
		String sd			= gr.get("scheduler.disabled");
		// A non-empty GlobalResource value overrides GlobalConfig: with config "true" and resource
		// "false", bSchedule ends true.
		if ( StringUtil.valid(sd) ) {
			bSchedule		= !(sd.equals("true"));
		}
		Log.cfg.info("===============================================");
		Log.cfg.info("Scheduler run : "+bSchedule+"["+sdis+":"+sd+"]");
		Log.cfg.info("===============================================");

		//
		// dip 초기화 : dip를 생성하여 리스트에 담고, 스케줄이 있으면 scheduler에 등록한다.
		//
		int j = 0;
		// A failure in one row is logged and the loop moves on to the next row, so one bad DIP
		// does not stop the others.
		while ( rs.next() ) {
			String id = rs.get("dip_id");
			try {
				Dip dip = this.getDip(rs);
				dip.setDataSource(datasource);
				// The Dip is listed even when it is not scheduled, so getDip(String) can still
				// find it.
				this.add(dip.id, dip);
				// dip service를 scheduler에 등록한다.
				if ( dip.schedule != null && dip.schedule.length() > 0 ) {
					if ( bSchedule ) {
						s.schedule(dip.schedule, dip);
						Log.bat.info("> DIP:"+dip.id+"/"+dip.name+" started.");
					}
				}
			} catch ( Exception e ) {
				Log.cfg.err("Dip["+id+"] init failed : "+e);
			} catch ( Throwable e ) {
				Log.cfg.err("Dip["+id+"] init failed : "+e);
			}
			j++;
		}
	}

	/**
	 * Builds a label such as "D1/Import" from dip_id and dip_name.
	 */
	public String identy(Row row) {
		return row.get("dip_id") + "/" + row.get("dip_name");
	}
	public Dip getDip(String id) {
		return (Dip)this.get(id);
	}

	/**
	 * Only "Db2Db", "Db2Entity" and "CallFile" are accepted; the match is exact and
	 * case-sensitive, and any other type, including null, throws ConfigError.
	 */
	protected Dip getDip(IData row) throws Throwable {
		String dip_type = row.get("dip_type");

		Dip dip = null;

		if ( "Db2Db".equals(dip_type)	) {
			dip = new Db2Db(row, map);
			return dip;
		}
		if ( "Db2Entity".equals(dip_type) ) {
			dip = new Db2Entity(row, map);
			return dip;
		}
		if ( "CallFile".equals(dip_type) ) {
			dip = new CallFile(row, map);
			return dip;
		}

		throw new ConfigError("ECC-001",  "["+dip_type+"]  not found.");
	}

	/**
	 * Builds a Dip by reflection from com.welsarel.ecc.dip plus dip_type, through a public (String,
	 * EntityMap) constructor, with the map from ICE. Any failure is printed and null is returned,
	 * so callers must check for null.
	 */
	public static Dip getDip(String dip_type, String config) {
		String cla = "com.welsarel.ecc.dip." + dip_type;
		try {
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();

			Class c	= Class.forName(cla);
			Class params[]  = new Class[2];
			params[0]	= String.class;
			params[1]	= EntityMap.class;

			Object args[]	= new Object[2];
			args[0]		= config;
			args[1]		= map;

			Constructor cons = c.getConstructor(params);
			Dip dip  = (Dip)cons.newInstance(args);

			Entity datasource = map.getEntity("010");
			dip.setDataSource(datasource);

			return dip;
		} catch ( Exception e ) {
			System.out.println(dip_type + ":" + cla);
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Same as the two-argument builder, except that for dip_type "CallFile" the file argument is
	 * passed to the constructor instead of config.
	 */
	public static Dip getDip(String dip_type, String config, String file) {
		String cla = "com.welsarel.ecc.dip." + dip_type;
		try {
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();

			Class c	= Class.forName(cla);

			Class  params[]		= new Class[2];
			params[0]			= String.class;
			params[1]			= EntityMap.class;

			Object args[]		= new Object[2];
			if( dip_type.equals("CallFile")) args[0]= file;
			else 				args[0]= config;
			args[1]				= map;

			Constructor cons	= c.getConstructor(params);
			Dip dip				= (Dip)cons.newInstance(args);
			Entity datasource	= map.getEntity("010");
			dip.setDataSource(datasource);

			return dip;
		} catch ( Exception e ) {
			System.out.println(dip_type + ":" + cla);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears the shared scheduler, as init does before it registers schedules.
	 */
	protected void destroy() throws Throwable {
		super.finalize();
		System.out.println("#Dips Destoried.");
		SScheduler	s = SScheduler.getInstance();
		s.clear();
	}

	@Override
	public void put(String id, Object obj) {
		Object o = get(id);
		if ( o == null ) {
			this.add(id, obj);
			return;
		} else {
			super.put(id, obj);
		}
	}
}
