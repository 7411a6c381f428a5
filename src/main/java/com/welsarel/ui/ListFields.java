/*
 * Builds an ordered collection of ListField columns from a JSON array, stores each under its id,
 * and sorts them once loaded; lookups by index or by id return null instead of throwing.
 */
package com.welsarel.ui;

import java.util.Collections;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.Sorter;

public class ListFields extends AList {

	public ListFields(){
	}

	public ListFields(String s){
		try{
			JSONArray obj = (JSONArray)JSONValue.parse(s);
			init(obj);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public ListFields(JSONArray o){
		init(o);
	}

	/**
	 * A null array yields an empty list; any failure while building prints its stack trace and
	 * keeps the fields added so far, unsorted if it happened before sort.
	 */
	public void init(JSONArray arr){
		try{
			for(int i=0; arr!=null && i<arr.size(); i++){
				ListField f = new ListField((JSONObject)arr.get(i));
				add(f.id,f);
			}
			sort();
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	public ListField getField(int i){
		try{
			return (ListField) get(i);
		}catch(Exception e){
			return null;
		}
	}
	public ListField getField(String id){
		try{
			return (ListField) get(id);
		}catch(Exception e){
			return null;
		}
	}
	public void sort(){
		Collections.sort(this, new Sorter());
	}

}
