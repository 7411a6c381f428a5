/*
 * Adds a history.info column to a record set and fills it on each row with the JSON array parsed
 * from that row's his_info text. It then rewinds the set and returns the same object. Rows whose
 * text cannot be cast to a JSON array are skipped.
 */
package com.welsarel.util.rschg;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.lorberen.rdb.Column;
import org.lorberen.rdb.RecordSet;

public class HistoryRecordSet {

	public RecordSet change(RecordSet rs) {

		// 히스토리 칼럼 추가
		String[] arr = {"history.info"};
		
		Column[] cols = new Column[arr.length];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = new Column(arr[i]);
		}
		rs.addColumns(cols);

		// 추가된 칼럼 인덱스
		int[] idxs = new int[arr.length];
		for (int i = 0; i < idxs.length; i++) {
			idxs[i] = rs.getColumnIndex(arr[i]);
		}
		
		int i = 0;
		while (rs.next()) {
			try {
				// 히스토리 JSONArray에 설정
				String info = rs.get("his_info");
				JSONArray arr1 = (JSONArray)JSONValue.parse(info);
				rs.put(idxs[0], arr1);
			} catch (Exception e) {
			}
			i++;
		}
		// Rewinding lets the caller read the rows from the start again.
		rs.reset();
		
		return rs;
	}
	
}
