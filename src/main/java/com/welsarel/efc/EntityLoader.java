/*
 * Reads entity metadata from the database named in GlobalConfig, with table names prefixed by the
 * GlobalResource owner. getEntityMap builds the EntityMap from efc_entity. The other getters
 * return the raw Result for tables, fields, UI lists, forms and field types, each sorted so that
 * rows of one entity come together. Each call opens a new DbMgr.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

/**
 * EntityMap, ETable, EField의 정보를 로드하는 클래스.
 * GlobalConfig에 엔티티 정보 관련 정보를 가져와 로딩을 수행한다.
 */
public class EntityLoader
{

    public EntityLoader()
    {
    }

    /**
     * Never returns null: a failed query logs the exception and yields an empty EntityMap.
     */
    protected EntityMap getEntityMap()
    {
        String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "efc_entity t order by  t.ent_order ";
        GlobalConfig config = GlobalConfig.getInstance();
        DbMgr db = new DbMgr(config.getDbName());
        Result result = db.query(sql);
        EntityMap map = null;
        if(!result.isError)
        {
            RecordSet rs = result.getRecordSet();
            // The map and list are presized to the row count of the result.
            map = new EntityMap(rs.getRowCount());
            List l = new ArrayList(rs.getRowCount());
            // Every Entity is built from the rows before any of them is put into the map.
            for(int i = 0; rs.next(); i++)
            {
                Entity ent = new Entity(rs);
                l.add(ent);
            }

            for(int i = 0; i < l.size(); i++)
            {
                Entity ent = (Entity)l.get(i);
                map.put(ent.id, ent);
            }

        } else
        {
            map = new EntityMap();
            Log.cfg.err((new StringBuilder("EntityMap loading failed. \n  > ")).append(result.getException()).toString());
        }
        return map;
    }

    protected Result getTables()
    {
        String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "efc_table t order by  t.tab_ent_id, t.tab_type ";
        DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
        Result result = db.query(sql);
        return result;
    }

    protected Result getFields()
    {
        // Fields are sorted by entity, then table, then fld_order, so each table's fields come in
        // their display order.
        String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "efc_field t order by  t.fld_ent_id, t.fld_tab_id, t.fld_order ";
        DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
        Result result = db.query(sql);
        return result;
    }

    protected Result getUIList()
    {
        String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "ecr_list t order by  t.lst_ent_id, t.lst_order ";
        DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
        Result result = db.query(sql);
        return result;
    }

    protected Result getUIForm()
    {
        String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "ecr_form t order by  t.frm_ent_id, t.frm_order ";
        DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
        Result result = db.query(sql);
        return result;
    }

    protected Result getFieldTypes()
    {
        String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "efc_fieldtype t order by  fit_order, fit_id ";
        DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
        Result result = db.query(sql);
        return result;
    }

    protected Result getData(String sql)
    {
        DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
        Result result = db.query(sql);
        return result;
    }

    /**
     * Returns null in the shown code, so callers get no store.
     */
    protected EntityStore getEntityStore(EntityMap map)
    {
        return null;
    }
}
