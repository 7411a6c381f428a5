/*
 * Holds TableManager, whose createMasterTable reads the entity's master table name and passes it
 * to existTable. existTable returns false. The other create methods have empty bodies.
 */
package com.welsarel.efc;

import org.lorberen.lang.ConfigError;

public class EntityManager
{
    public class TableManager
    {

        protected void createMasterTable(Entity ent)
            throws ConfigError
        {
            String tname = ent.getMasterTableName();
            existTable(tname);
        }

        protected void createCustomTable(Entity entity)
        {
        }

        protected void createHistoryTable(Entity entity)
        {
        }

        protected void createExtendTable(Entity entity)
        {
        }

        protected void createFileTable(Entity entity)
        {
        }

        protected boolean existTable(String tname)
        {
            return false;
        }
    }
}
