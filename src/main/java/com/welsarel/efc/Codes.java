package com.welsarel.efc;

import com.welsarel.inf.IEntityObserver;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

/**
 * Codes;
 * 
 * @see CodeType
 */
public class Codes extends AList implements IBean, IEntityObserver
{
	/**
	 * Constructor;
	 */
	protected Codes(EntityMap map)
	{
		// Types must be loaded before codes, because addCode drops a code whose type is not found.
		// Registers on entities 020 and 021 as an observer.
		init(map);
		initCode(map);
		Entity ent = map.getEntity("020");
		ent.addObserver(this);
		ent = map.getEntity("021");
		ent.addObserver(this);
	}

	/**
	 * init codetypes;
	 */
	public void init(EntityMap map)
	{
		Sqls sqls = Sqls.getInstance();
		Result r = sqls.getResult("EFC.CodeType.Init");
		// A failed query is treated as an empty result, so construction goes on with no types
		// instead of throwing.
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
		int count = 0;
		while (rs.next())
		{
			addType(rs);
			count++;
		}
	}

	/**
	 * init codes;
	 */
	public void initCode(EntityMap map)
	{
		Sqls sqls = Sqls.getInstance();
		Result r = sqls.getResult("EFC.Code.Init");
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();
		int count = 0;
		while (rs.next())
		{
			addCode(rs);
			count++;
		}
	}

	/**
	 * add a code type;
	 */
	public CodeType addType(RecordSet row)
	{
		CodeType type = new CodeType(row);
		add(type.getId(), type);
		return type;
	}

	/* methods for code */
	/**
	 * add a code;
	 * 
	 * @param row
	 *            the code row;
	 */
	public Code addCode(Row row)
	{
		// A code of an unknown type is returned without being stored. The parent link is made only
		// if the parent is already stored, so rows must come parents first or the child is missing
		// from its parent's children.
		Code code = new Code(row);
		CodeType type = getType(code.getCty_id());
		if (type == null)
			return code;
		type.add(code.getId(), code);
		Code pcode = type.getCode(code.getPid());
		if (pcode != null)
		{
			pcode.add(code.getId(), code);
		}
		type.getCode(code.getSid());
		return code;
	}

	public Code addCode(RecordSet rs)
	{
		// Same as addCode(Row), but an unknown type returns null instead of the code.
		Code code = new Code(rs);
		CodeType type = getType(code.getCty_id());
		if (type == null)
			return null;
		type.add(code.getId(), code);
		Code pcode = type.getCode(code.getPid());
		if (pcode != null)
		{
			pcode.add(code.getId(), code);
		}
		type.getCode(code.getSid());
		return code;
	}

	/**
	 * get code-type;
	 * 
	 * @param id
	 *            the codetype id;
	 */
	public CodeType getType(String id)
	{
		return (CodeType) get(id);
	}

	/**
	 * get-codes by org;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @return the code list;
	 */
	public List getMtnCodesByOrgId(String cty_id, String org_id)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return new ArrayList();
		return type.getMtnCodesByOrgId(org_id, null);
	}

	/**
	 * get-codes by org;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @return the code list;
	 */
	public List getMtnCodesByOrgId(String cty_id, String org_id, String[] restricts)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return new ArrayList();
		return type.getMtnCodesByOrgId(org_id, restricts);
	}

	/**
	 * get-codes by org as array;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @return the code array;
	 */
	public String[][] getMtnCodeArrayByOrgId(String cty_id, String org_id)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return getNullArray();
		List list = type.getMtnCodesByOrgId(org_id, null);
		return type.getCodeArray(list);
	}

	/**
	 * get-codes by org as array;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @return the code array;
	 */
	public String[][] getMtnCodeArrayByOrgId(String cty_id, String org_id, String[] restricts)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return getNullArray();
		List list = type.getMtnCodesByOrgId(org_id, restricts);
		return type.getCodeArray(list);
	}

	/**
	 * get code name by code id;
	 * 
	 * @param id
	 *            the code id
	 */
	public String getCodeName(String cty_id, String id)
	{
		CodeType cty = (CodeType) get(cty_id);
		if (cty == null)
			return "";
		return cty.getCodeName(id);
	}

	/**
	 * get code full name by code id;
	 * 
	 * @param id
	 *            the code id
	 */
	public String getCodeFullname(String cty_id, String id)
	{
		CodeType cty = (CodeType) get(cty_id);
		if (cty == null)
			return "";
		return cty.getCodeFullname(id);
	}

	/**
	 * get a code;
	 */
	public Code getCode(String id)
	{
		// Code ids are six characters and the first three are the code-type id, e.g. "ABC123" is
		// looked up in type "ABC". Any other length returns null.
		if (id.length() != 6)
			return null;
		String cty_id = id.substring(0, 3);
		CodeType cty = (CodeType) get(cty_id);
		if (cty == null)
			return null;
		return cty.getCode(id);
	}

	/**
	 * get code by code val;
	 * 
	 * @param cty_id
	 *            the code cty_id;
	 * @param v
	 *            the code val;
	 */
	public Code getCodeByVal(String cty_id, String v)
	{
		// An empty value returns null before the type is looked up.
		if (v.equals(""))
			return null;
		CodeType cty = (CodeType) get(cty_id);
		if (cty == null)
			return null;
		return cty.getCodeByVal(v);
	}

	/**
	 * get code name by code id;
	 * 
	 * @param id
	 *            the code id
	 */
	public String getCodeName(String id)
	{
		// Same six-character id rule as getCode; any other length gives "".
		if (id.length() != 6)
			return "";
		String cty_id = id.substring(0, 3);
		CodeType cty = (CodeType) get(cty_id);
		if (cty == null)
			return "";
		return cty.getCodeName(id);
	}

	/**
	 * get-codes as array;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @return the code array;
	 */
	public String[][] getCodeArray(String cty_id)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return getNullArray();
		return type.getCodeArray();
	}

	/**
	 * get-codes;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @param restricts the parent code id restricts
	 * @return the code list;
	 */
	public List getCodes(String cty_id, String[] restricts)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return new ArrayList();
		return type.getCodes(restricts);
	}

	/**
	 * get-codes as array;
	 * 
	 * @param cty_id
	 *            the cty_id
	 * @param restricts the parent code id restricts
	 * @return the code array;
	 */
	public String[][] getCodeArray(String cty_id, String[] restricts)
	{
		CodeType type = getType(cty_id);
		if (type == null)
			return getNullArray();
		return type.getCodeArray(restricts);
	}

	/**
	 * get a Null array;
	 */
	protected String[][] getNullArray()
	{
		return new String[5][0];
	}

	@Override
	public void sync()
	{
		// Everything is cleared before the reload, so lookups made while types and codes are
		// reloading find nothing.
		this.clear();
		EntityMap map = ICE.getInstance().map();
		this.init(map);
		this.initCode(map);
		Log.cfg.info(getClass().getName() + " reloaded.");
	}
}
