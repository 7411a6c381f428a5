/*
 * Adds point.weight, point.min and point.goal columns to a record set. For each row it parses the
 * point column into a Point and writes its weight and its goal's min and goal as strings. The
 * cursor is rewound before the same record set is returned.
 */
package com.welsarel.util.rschg;

import com.welsarel.util.RecordSetChanger;

import org.lorberen.lang.Point;
import org.lorberen.rdb.Column;
import org.lorberen.rdb.RecordSet;

public class PointRecordSet implements RecordSetChanger {

	public RecordSet change(RecordSet rs) {

		// 포인트 칼럼 추가
		String[] arr = {"point.weight", "point.min", "point.goal"};
		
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
				// 포인트 정보
				String point = rs.get("point");
				Point p = new Point(point);
				Point.Goal goal = p.getGoal();
	
				rs.put(idxs[0], String.valueOf(p.weight));
				rs.put(idxs[1], String.valueOf(goal.min));
				rs.put(idxs[2], String.valueOf(goal.goal));
			} catch (Exception e) {
			}
			i++;
		}
		rs.reset();
		
		return rs;
	}

}
