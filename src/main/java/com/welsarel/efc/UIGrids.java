/*
 * Keeps one shared cache of UIGrid objects keyed by grd_id, loaded from the "EFC.UIGrid.All" query
 * when the singleton is created. reset empties the old cache and builds a new instance, querying
 * again.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

/**
  UIGrids class
  - Configuration for UIGrids and its behavior
*/  
public class UIGrids {

private static UIGrids grids = new UIGrids();
protected AList items;

public static UIGrids getInstance() { return grids; }
public static synchronized void reset() {
	if (grids!=null) grids.clear();
  grids = new UIGrids();
}

private UIGrids() {
  init();
}

protected void init() {

  items = new AList();

  ICE ice = ICE.getInstance();
  Sqls sqls = ice.sqls();
  Result r = sqls.getResult("EFC.UIGrid.All");
  // A failed query leaves an empty cache instead of throwing.
  if (r.isError) return;

  RecordSet rs = r.getRecordSet();
  int i=0;
  while (rs.next()) {
    UIGrid item = new UIGrid(rs);
    items.add( rs.get("grd_id"), item );
    i++;
  }
}

public UIGrid getGrid(String id) {
  AList current = items;
  // An instance that was cleared has null items, so lookups on it return null.
  if (current == null) return null;
  return (UIGrid)current.get(id);
}

protected void clear() {
  if (items != null) items.clear();
  items = null;
}

}
