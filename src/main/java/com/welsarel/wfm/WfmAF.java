/*
 * Plain holder that links an ActFlow to its parent WorkflowMap, with an id and a label.
 */
package com.welsarel.wfm;

public class WfmAF {
	public String id;
	public WorkflowMap parent; 
	public ActFlow af;
	public String label;
}
