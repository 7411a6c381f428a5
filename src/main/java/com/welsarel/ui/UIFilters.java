/*
 * A plain list of filter items with a typed getter that returns null for a bad index or a foreign
 * element, and sorting through Sorter.
 */
package com.welsarel.ui;

import java.util.ArrayList;
import java.util.Collections;

import org.lorberen.lang.Sorter;

public class UIFilters extends ArrayList {

	public UIFilters(){

	}

	public UIFilterItem getItem(int i){
		try{
			return (UIFilterItem) super.get(i);
		}catch(Exception e){
			return null;
		}
	}

	public void sort(){
		Collections.sort(this, new Sorter());
	}
}
