package org.lorberen.rdb;

/**
 * A computed column that RecordSet.addColumns appends to every row.
 */
public class Column {

	String name;

	public Column(String name) {
		this.name = name;
	}
}
