/*
 * A Data record tied to an Entity, whose col object supplies the column names for id, name, label,
 * dates, pid, descr, order and used. When no entity is attached, each getter returns "", 0 or
 * false. setKey writes the key into the id column only when that column is empty, so an id that is
 * already loaded is kept.
 */
package com.welsarel.efc;

import org.lorberen.lang.Data;

/**
 * 엔티티-엔티티 등록정보를 구성하는 클래스.
 * 각 엔티티에 따른 키 정보와 엔티티 클래스를 가진다.
 */
public class Ent extends Data
{
    public String key;
    public Entity ent;

    protected Ent()
    {
    }

    public Ent(String prefix)
    {
    }

    public Ent(String key, Entity ent)
    {
        this();
        this.key = key;
        this.ent = ent;
    }

    public String getEntityID()
    {
        return ent != null ? ent.id : "";
    }

    @Override
    public String toString()
    {
        return "[" + key + "]-" + super.toString();
    }

    public String getKey()
    {
        return key;
    }

    /**
     * The key is always stored, but it is copied into the record only when an entity is attached
     * and the current id is null or empty.
     */
    public void setKey(String key)
    {
        this.key = key;
        if(ent == null)
            return;
        String v = getID();
        if(v == null || v.equals(""))
            put(ent.col.id, key);
    }

    public String getID()
    {
        if(ent == null)
            return "";
        else
            return get(ent.col.id);
    }

    public String getName()
    {
        if(ent == null)
            return "";
        else
            return get(ent.col.name);
    }

    /**
     * An empty label falls back to the name column.
     */
    public String getLabel()
    {
        if(ent == null)
            return "";
        String v = get(ent.col.label);
        if(v.equals(""))
            return getName();
        else
            return v;
    }

    public String getCreated()
    {
        return ent != null ? get(ent.col.dttm_created) : "";
    }

    public String getModified()
    {
        return ent != null ? get(ent.col.dttm_modifyd) : "";
    }

    public String getPid()
    {
        return ent != null ? get(ent.col.pid) : "";
    }

    public String getDescr()
    {
        return ent != null ? get(ent.col.descr) : "";
    }

    public int getOrder()
    {
        return ent != null ? getInt(ent.col.order) : 0;
    }

    public boolean isUsed()
    {
        return ent != null ? getBoolean(ent.col.used) : false;
    }

    public String identy()
    {
        return getID() + "/" + getName();
    }
}
