/*
 * Keeps every explorer definition in one shared registry keyed by lst_id. It is built when the
 * class loads by running the "EFC.UIExplorer.All" query through ICE's Sqls. Each row becomes a
 * UIExpl, and a row that fails is logged and skipped without stopping the rest. reload empties the
 * registry and runs the same load again.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class UIExpls extends AList
{
    /**
     * Created eagerly, so the first use of the class loads every explorer from the database.
     */
    private static UIExpls sets = new UIExpls();

    private UIExpls()
    {
        init();
    }

    public static UIExpls getInstance()
    {
        return sets;
    }

    public void init()
    {
        Log.cfg.info("UIExpls initing....");

        try
        {
            ICE ice = ICE.getInstance();
            Sqls sqls = ice.sqls();
            Result result = sqls.getResult("EFC.UIExplorer.All");

            // A failed query is logged and leaves the registry empty.
            if (result.isError)
            {
                Log.cfg.err(result.getException());
                return;
            }

            RecordSet rs = result.getRecordSet();

            int i = 0;

            while (rs.next())
            {
                try
                {
                    UIExpl o = new UIExpl(rs);
                    add(o.id, o);
                }
                catch(Throwable e)
                {
                    Log.cfg.err("UIExplorer init failed."+rs.get("lst_id"), e);
                }

                i++;

            }

            Log.cfg.info("UIExpls inited.");
        }
        catch (Exception e)
        {
            Log.cfg.err("UIExpls init failed.",e);
        }
     }

    public static void reload()
    {
        // Between clear and init, lookups find no or only some explorers.
        sets.clear();
        sets.init();
    }

    public UIExpl getUIExpl(String id)
    {
        return (UIExpl)get(id);
    }

    /**
     * Adds an id that is new; an existing id is handed to the inherited put.
     */
    public void put(String id, Object obj)
    {
        Object o = get(id);
        if (o==null)
        {
            add(id,obj);
            return;
        }
        super.put(id,obj);
    }
}
