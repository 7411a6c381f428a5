/*
 * Contract for turning one RecordSet into another.
 */
package com.welsarel.util;

import org.lorberen.rdb.RecordSet;

public interface RecordSetChanger {
	public RecordSet change(RecordSet rs);
}
