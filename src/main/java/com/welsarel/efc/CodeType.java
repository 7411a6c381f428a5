package com.welsarel.efc;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;

/**
 * Code Table;
 * 
 * @see Codes
 */
public class CodeType
{
	private String id; // id
	private String name; // type name;
	private String label; // label;
	private String slabel; // short label;
	private int order; // order
	private boolean isHierarchy;// is hierarchy;
	/**
	 * Keyed by code id and also read by position through getCode(int). Null until the first add.
	 */
	private AList codes; // codes;

	/**
	 * Constructor;
	 */
	CodeType(RecordSet row)
	{
		id = row.getString("cty_id");
		name = row.getString("cty_name");
		label = row.getString("cty_label");
		slabel = row.getString("cty_slabel");
		order = row.getInt("cty_order");
		isHierarchy = row.getBoolean("cty_hierarchy");
	}

	/**
	 * add a code to codetype;
	 * 
	 * @param key
	 * @param o
	 */
	public boolean add(String key, Object o)
	{
		if (codes == null)
			codes = new AList();
		return codes.add(key, o);
	}

	/**
	 * get a code;
	 * 
	 * @param key
	 */
	public Object get(String key)
	{
		if (codes == null)
			return null;
		return codes.get(key);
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

	/** hierarchy */
	public boolean isHierarchy()
	{
		return isHierarchy;
	}

	/** hierarchy */
	public void setHierarchy(boolean hierarchy)
	{
		isHierarchy = hierarchy;
	}

	/**
	 * get code by id ;
	 * 
	 * @param id
	 *            the code id
	 */
	public Code getCode(String id)
	{
		return (Code) get(id);
	}

	/**
	 * get code by idx in codes;
	 * 
	 * @param idx
	 *            index in the code-array;
	 */
	public Code getCode(int idx)
	{
		return (Code) codes.get(idx);
	}

	/**
	 * get code name by code id;
	 * 
	 * @param id
	 *            the code id
	 */
	public String getCodeName(String id)
	{
		Code code = (Code) get(id);
		if (code != null)
			return code.getName();
		return "";
	}

	/**
	 * get code full name by code id;
	 * 
	 * @param id
	 *            the code id
	 */
	public String getCodeFullname(String id)
	{
		Code code = (Code) get(id);
		if (code != null)
			return code.getFullname();
		return "";
	}

	/**
	 * get code by code val;
	 * 
	 * @param v
	 *            the code val;
	 */
	public Code getCodeByVal(String v)
	{
		// An empty value returns null without scanning the codes.
		if (v.equals("") || codes == null)
			return null;
		for (int i = 0; i < codes.size(); i++)
		{
			Code code = (Code) codes.get(i);
			if (code.getVal().equals(v))
				return code;
		}
		return null;
	}

	/**
	 * get all codes as array;
	 * 
	 * @return the code array;
	 */
	public String[][] getCodeArray()
	{
		return getCodeArray(codes);
	}

	public List getCodes(String[] restricts)
	{
		return getCodes(restricts, true);
	}

	/**
	 * With no restricts, returns the internal list itself, not a copy. With one restrict, f
	 * decides whether that code is included before its descendants; an unknown id gives an empty
	 * list. With several, each known code is always included with its descendants, f is ignored,
	 * unknown ids are skipped, and overlapping subtrees add a code more than once.
	 */
	public List getCodes(String[] restricts, boolean f)
	{
		if (restricts == null || restricts.length == 0)
			return codes;
		List list = new ArrayList();
		if (restricts.length == 1)
		{
			Code code = this.getCode(restricts[0]);
			if (code == null)
				return list;
			list = code.getCodes(list, f);
			return list;
		} else
		{
			for (int i = 0; i < restricts.length; i++)
			{
				Code code = this.getCode(restricts[i]);
				if (code != null)
					list = code.getCodes(list, true);
			}
			return list;
		}
	}

	/**
	 * get codes as array;
	 * 
	 * @param restricts
	 *            the parent code id restricts
	 * @return the code array;
	 */
	public String[][] getCodeArray(String[] restricts)
	{
		List list = getCodes(restricts);
		return getCodeArray(list);
	}

	/**
	 * get-codes by org;
	 * 
	 * @param org_id
	 *            the org id
	 * @return the code list;
	 */
	public List getMtnCodesByOrgId(String org_id, String[] restricts)
	{
		Mtns mtns = Mtns.getInstance();
		String[][] arr = mtns.getMtnArray(org_id);
		// Only the first row of the array from Mtns is matched against each code's mtn_id.
		return getMtnCodes(arr[0], restricts);
	}

	/**
	 * get-codes by mtn ids as array;
	 * 
	 * @param mtn_id
	 *            the mtn ids
	 * @return the code array;
	 */
	public String[][] getMtnCodeArray(String[] mtn_id, String[] restricts)
	{
		List l = getMtnCodes(mtn_id, restricts);
		return getCodeArray(l);
	}

	/**
	 * Keeps the codes whose mtn_id equals any of the given ids, in the order getCodes returns
	 * them.
	 */
	public List getMtnCodes(String[] mtn_id, String[] restricts)
	{
		List list = new ArrayList();
		List l = getCodes(restricts);
		if (l == null)
			return list;
		for (int i = 0; i < l.size(); i++)
		{
			Code code = (Code) l.get(i);
			boolean b = false;
			for (int j = 0; j < mtn_id.length; j++)
			{
				if (code.getMtn_id().equals(mtn_id[j]))
				{
					b = true;
					break;
				}
			}
			if (b)
				list.add(code);
		}
		return list;
	}

	public List getMtnCodes(String mtn_id, String[] restricts)
	{
		List list = new ArrayList();
		List l = getCodes(restricts);
		if (l == null)
			return list;
		for (int i = 0; i < l.size(); i++)
		{
			Code code = (Code) l.get(i);
			if (code.getMtn_id().equals(mtn_id))
				list.add(code);
		}
		return list;
	}

	/**
	 * codes to array;
	 */
	protected String[][] getCodeArray(List list)
	{
		// A null list yields the five-row empty array from getNullArray instead.
		if (list == null)
			return getNullArray();
		int size = list.size();
		// Row k holds one field for every code, column i being the i-th code: 0 id, 1 name, 2 val,
		// 3 level as text, 4 pid, 5 val1. E.g. two codes give a 6 x 2 array.
		String[][] arr = new String[6][];
		arr[0] = new String[size];
		arr[1] = new String[size];
		arr[2] = new String[size];
		arr[3] = new String[size];
		arr[4] = new String[size];
		arr[5] = new String[size];
		for (int i = 0; i < size; i++)
		{
			Code code = (Code) list.get(i);
			arr[0][i] = code.getId();
			arr[1][i] = code.getName();
			arr[2][i] = code.getVal();
			arr[3][i] = String.valueOf(code.getLevel());
			arr[4][i] = code.getPid();
			arr[5][i] = code.getVal1();
		}
		return arr;
	}

	/**
	 * get a Null array;
	 */
	protected String[][] getNullArray()
	{
		return new String[5][0];
	}

}
