/*
 * Holds one code row of a code table and links it into a parent–child hierarchy. Both constructors
 * read the same cod_* columns, but only the RecordSet one replaces an invalid mtn_id with "*".
 * Codes.addCode registers each code in its CodeType under its id and, if the parent code is
 * already registered there, adds it to that parent's children. getFullname climbs the pid chain
 * through the CodeType held by ICE, and getCodes flattens a subtree into a list.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

/**
 * a code entity;
 * 
 * @see CodeType
 */
public class Code
{
	/**
	 * This is the key under which both the CodeType and the parent code store this code.
	 */
	private String id; // the primary-key
	private String val; // code value;
	private String name; // code name;
	private String label; // label to display;
	private String slabel; // short label to display;
	/**
	 * getFullname uses this value to find the owning CodeType through ICE.getInstance().codes.
	 */
	private String cty_id; // parent type id;
	private String val1; // attribute1;
	private String val2;
	private String val3;
	/**
	 * An invalid pid ends the getFullname recursion, so this code counts as a root there.
	 */
	private String pid; // parent code id, empty for root;
	private String tag; // tag;
	private int order; // display order;
	private boolean isUsed; // is valid;
	private String sid; // system id;
	private int level;
	/**
	 * CodeType.getMtnCodes matches this value against the requested ids with equals.
	 */
	private String mtn_id; // mtn_id for code mtn access;
	/**
	 * This stays null until the first add. Codes.addCode only links a child when its parent is
	 * already in the type, so parent rows must be loaded before their children.
	 */
	private AList children; // child-codes;

	/**
	 * Constructors;
	 */
	public Code(Row row)
	{
		id = row.getString("cod_id");
		name = row.getString("cod_name");
		label = row.getString("cod_label");
		slabel = row.getString("cod_shlbl");
		order = row.getInt("cod_order");
		level = row.getInt("lev");
		isUsed = row.getBoolean("cod_used");
		cty_id = row.getString("cod_cty_id");
		pid = row.getString("cod_pid");
		sid = row.getString("cod_sid");
		val = row.getString("cod_val");
		val1 = row.getString("cod_val1");
		val2 = row.getString("cod_val2");
		val3 = row.getString("cod_val3");
		tag = row.getString("cod_tag");
		mtn_id = row.getString("cod_mtn_id");
	}

	public Code(RecordSet row)
	{
		id = row.getString("cod_id");
		name = row.getString("cod_name");
		label = row.getString("cod_label");
		slabel = row.getString("cod_shlbl");
		order = row.getInt("cod_order");
		level = row.getInt("lev");
		isUsed = row.getBoolean("cod_used");
		cty_id = row.getString("cod_cty_id");
		pid = row.getString("cod_pid");
		sid = row.getString("cod_sid");
		val = row.getString("cod_val");
		val1 = row.getString("cod_val1");
		val2 = row.getString("cod_val2");
		val3 = row.getString("cod_val3");
		tag = row.getString("cod_tag");
		mtn_id = row.getString("cod_mtn_id");
		// Any invalid value becomes "*", so mtn_id matching always has a string to compare.
		if (!StringUtil.valid(mtn_id))
			mtn_id = "*";
	}

	/**
	 * With no hdelim configured the delimiter is "."; for example, code B whose parent A has no
	 * pid yields "A.B".
	 */
	public String getFullname()
	{
		if (StringUtil.invalid(pid))
			return name;
		GlobalConfig gc = GlobalConfig.getInstance();
		String v = gc.getValue("hdelim");
		if (!StringUtil.valid(v))
			v = ".";
		CodeType codeType = ICE.getInstance().codes.getType(getCty_id());
		// This relies on the parent being registered in the same CodeType, because pCode is
		// dereferenced directly.
		Code pCode = codeType.getCode(getPid());
		String nm = pCode.getFullname() + v + name;
		return nm;
	}

	/**
	 * This is a pre-order walk that appends to l (a new list if null) and returns it. For A with
	 * child B, and B with child C, self=true gives [A,B,C] and self=false gives [B,C].
	 */
	public List getCodes(List l, boolean self)
	{
		if (l == null)
			l = new ArrayList();
		if (self)
			l.add(this);
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
			{
				Code code = (Code) children.get(i);
				// When self is false, the child is added here, before its own subtree is walked,
				// which keeps the pre-order.
				if (!self)
					l.add(code);
				l = code.getCodes(l, self);
			}
			return l;
		} else
		{
			return l;
		}
	}

	/**
	 * add a child-code;
	 */
	public boolean add(String id, Code code)
	{
		// The list is created lazily, so leaves carry no empty list.
		if (children == null)
			children = new AList();
		return children.add(id, code);
	}

	/**
	 * get a child-code by id;
	 */
	public Object get(String id)
	{
		// Returns null for a leaf, since children stays null until the first add.
		if (children == null)
			return null;
		return children.get(id);
	}

	/** id **/
	public String getId()
	{
		return id;
	}

	/** id **/
	public void setId(String id)
	{
		this.id = id;
	}

	public String getVal()
	{
		return val;
	}

	public void setVal(String val)
	{
		this.val = val;
	}

	/** name **/
	public String getName()
	{
		return name;
	}

	/** name **/
	public void setName(String name)
	{
		this.name = name;
	}

	/** label **/
	public String getLabel()
	{
		return label;
	}

	/** label **/
	public void setLabel(String label)
	{
		this.label = label;
	}

	/** slabel **/
	public String getSlabel()
	{
		return slabel;
	}

	/** slabel **/
	public void setSlabel(String slabel)
	{
		this.slabel = slabel;
	}

	/** cty_id **/
	public String getCty_id()
	{
		return cty_id;
	}

	/** cty_id **/
	public void setCty_id(String cty_id)
	{
		this.cty_id = cty_id;
	}

	/** val1 **/
	public String getVal1()
	{
		return val1;
	}

	/** val1 **/
	public void setVal1(String val1)
	{
		this.val1 = val1;
	}

	/** val2 **/
	public String getVal2()
	{
		return val2;
	}

	/** val2 **/
	public void setVal2(String val2)
	{
		this.val2 = val2;
	}

	/** val3 **/
	public String getVal3()
	{
		return val3;
	}

	/** val3 **/
	public void setVal3(String val3)
	{
		this.val3 = val3;
	}

	/** pid **/
	public String getPid()
	{
		return pid;
	}

	/** pid **/
	public void setPid(String pid)
	{
		this.pid = pid;
	}

	/** tag **/
	public String getTag()
	{
		return tag;
	}

	/** tag **/
	public void setTag(String tag)
	{
		this.tag = tag;
	}

	/** order **/
	public int getOrder()
	{
		return order;
	}

	/** order **/
	public void setOrder(int order)
	{
		this.order = order;
	}

	/** isUsed **/
	public boolean isUsed()
	{
		return isUsed;
	}

	/** isUsed **/
	public void setUsed(boolean used)
	{
		isUsed = used;
	}

	/** system id **/
	public String getSid()
	{
		return sid;
	}

	/** sid **/
	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public String getMtn_id()
	{
		return mtn_id;
	}

	public void setMtn_id(String mtn_id)
	{
		this.mtn_id = mtn_id;
	}
}
