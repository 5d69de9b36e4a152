/*
 * Fills named placeholders in a registered text template and renders the result. Templates are
 * stored once through the static add methods in the shared StatementManager registry. Each
 * instance clones one by key, so assign and include edit only its own copy's text and parameter
 * offsets. assign replaces ${key}$ placeholders, or those inside an optional block when addressed
 * as block.key, and include inserts a static block's text. toSqlString returns the text with each
 * still-unfilled parameter removed.
 */
package com.wm.utils.text;

import java.util.List;

public class CachedStatement {
	private static final StatementManager __mgr = StatementManager.getInstance();
	
	private final StatementManager.Statement _st;
	
	
	public static synchronized String add(String key, String sql) {
		return __mgr.add(key, new StringBuilder(sql));
	}
	
	public static synchronized String add(String key, StringBuffer sql) {
		StringBuilder builder = new StringBuilder(sql);
		
		return __mgr.add(key, builder);
	}
	
	public static synchronized String add(String key, StringBuilder sql) {
		return __mgr.add(key, new StringBuilder(sql));
	}
	
	/**
	 * The deep clone keeps assignments out of the registered template; an unknown key leaves _st
	 * null.
	 */
	public CachedStatement(String key) {
		StatementManager.Statement st = null;
		try {
			st = __mgr.get(key);
			if (st != null)
				st = (StatementManager.Statement)st.clone();
		} catch (CloneNotSupportedException ex) { }
		_st = st;
	}
	
	
	public void assign(String key, double value) {
		assign(key, String.valueOf(value));
	}
	
	public void assign(String key, long value) {
		assign(key, String.valueOf(value));
	}
	
	public void assign(String key, int value) {
		assign(key, String.valueOf(value));
	}
	
	public void assign(String key, String[] values) {
		String value = getQuoteFormattedValue(values);
		assign(key, value);
	}
	
	/**
	 * A null or empty list is ignored. The first element picks the format for all of them: a
	 * Number gives unquoted 1,2,3, and anything else gives quoted values with inner quotes
	 * doubled, e.g. 'a','o''k'.
	 */
	public void assign(String key, List list) {
		if (list == null || list.isEmpty())
			return;
		
		String value = null;
		if (list.get(0) instanceof Number)
			value = getCommaSeparatedValues(list.toArray());
		else
			value = getQuoteFormattedValue(list.toArray());
		assign(key, value);
	}
	
	public void assign(String key, String value) {
		if (value == null)
			return;
		
		assign(key, value, _st, 0, 0);
	}
	
	public void include(String key) {
		includeStatic(key);
	}
	
	/**
	 * Works on a copy of the current text, so it changes no state and can be called more than
	 * once.
	 */
	public String toSqlString() {
		int index = 0;
		
		StatementManager.Statement.Param[] params = _st._params;
		int len = params.length;
		int carryOnDelLen = 0;
		StringBuilder sql = new StringBuilder();
		sql.append(_st._sql);
		for (; index < len; index++) {
			StatementManager.Statement.Param param = params[index];
			// A static param that was never included is removed with its @{key}@ text.
			if (!param.isValueAssigned()) {
				int start = param._offset - carryOnDelLen;
				// A mandatory placeholder spans its key plus 4 marker chars, so ${id}$ is 6 long, and so
				// does a static @{key}@.
				// Offsets predate these deletions, so carryOnDelLen moves each later start left by
				// what was already cut.
				int delLen = (param._type == StatementManager.Statement.Param.TYPE_OPTIONAL) ? param._length : (param._key.length() + 4);
				int end = start + delLen;
				
				sql.delete(start, end);
				carryOnDelLen += delLen;
			}
		}
		
		return sql.toString();
	}
	
	/** returns back offset Carry */
	private int assign(String key, String value, StatementManager.Statement st, int offset, int offsetCarry) {
		// The part of key before the first dot is matched against st's mandatory params, or
		// against its optional params stored as st._num_name; the part after the dot is then
		// assigned inside that block's nested statement, so a block must be addressed with a dot.
		// All edits go into _st._sql, with offset giving where st's text starts in it.
		StatementManager.Statement.Param[] params = st._params; 
		if (params == null)
			return offsetCarry;
		
		String[] paramKeys = StatementManager.splitInTwo(key, StatementManager.Statement.SEPARATOR_FOR_OPTIONAL_PARAM_KEY);
		String paramKey = paramKeys[0];
		int keyLen = paramKey.length() + 4;
		// Length change per replacement, e.g. value "42" for ${id}$ gives 2 - 6 = -4.
		int carry = value.length() - keyLen;
		
		int len = params.length;
		for (int index = 0; index < len; index++) {
			StatementManager.Statement.Param param = params[index];
			
			boolean notAssigned = !param.isValueAssigned();
			if (notAssigned && param._type == StatementManager.Statement.Param.TYPE_MANDATORY && param._key.equals(paramKey)) {
				int start = offset + offsetCarry + param._offset;
				_st._sql.replace(start, start + keyLen, value);
				
				if (_st == st)
					param._isValueAssigned--;
				
				offsetCarry += carry;		
			} else if (notAssigned && param._type == StatementManager.Statement.Param.TYPE_OPTIONAL 
					&& param._key.equals(st._num + StatementManager.Statement.SEPARATOR_FOR_OPTIONAL_STATEMENT_KEY + paramKey)) {
				// The +2 skips the @{ marker, so nested offsets, which are relative to the block
				// body, land inside it.
				int start = offsetCarry + param._offset + 2;
				StatementManager.Statement cst = param._rel;
				offsetCarry += assign(paramKeys[1], value, cst, start, 0);
				
				if (_st == st) {
					param._isValueAssigned--;
					// _length tracks the block text as its placeholders are replaced, so
					// toSqlString can still cut the whole block while any nested value is missing.
					param._length += (value.length() - paramKeys[1].length() - 4);
					// Once the last nested value is in, the @{ and }@ markers are deleted to leave
					// only the filled body, and the carry drops by those 4 characters.
					if (param.isValueAssigned()) {
						_st._sql.delete(param._offset, param._offset + 2);
				
						param._offset -= 2;
				
						int s = param._offset + param._length - 2;
				
						_st._sql.delete(s, s + 2);
						
						offsetCarry -= 4;
					}
				}
			} else if (offsetCarry != 0) {
				// Params not matched here are shifted by the length already changed before them.
				param._offset += offsetCarry;
			}
		}
		
		return offsetCarry;
	}
	
	private void includeStatic(String key) {
		// Replaces each matching static @{key}@ marker with its stored text and counts it down so
		// toSqlString keeps it. For example, a 7-char @{lim}@ replaced by LIMIT 10 shifts later
		// params by +1.
		StatementManager.Statement.Param[] params = _st._params; 
		if (params == null)
			return;
		
		int offsetCarry = 0;
		
		int len = params.length;
		for (int index = 0; index < len; index++) {
			StatementManager.Statement.Param param = params[index];
			
			if (param._type == StatementManager.Statement.Param.TYPE_STATIC && param._key.equals(key)) {
				int start = offsetCarry + param._offset;
				_st._sql.replace(start, start + param._length, param._staticValue);
				param._isValueAssigned--;
				offsetCarry += param._staticValue.length() - param._length;
			} else if (offsetCarry != 0) {
				param._offset += offsetCarry;
			}
		}
	}
	
	private static String getQuoteFormattedValue(String[] values) {
		StringBuilder value = new StringBuilder();
		
		int len = values.length;
		for (int index = 0; index < len; index++) {
			value.append('\'');
			value.append(values[index].replace("'", "''"));
			value.append('\'');
			value.append(',');
		}

		value.deleteCharAt(value.length() - 1);

		return value.toString();
	}
	
	private static String getQuoteFormattedValue(Object[] values) {
		StringBuilder value = new StringBuilder();
		
		int len = values.length;
		for (int index = 0; index < len; index++) {
			value.append('\'');
			value.append(String.valueOf(values[index]).replace("'", "''"));
			value.append('\'');
			value.append(',');
		}
		
		value.deleteCharAt(value.length() - 1);
		
		return value.toString();
	}
	
	private static String getCommaSeparatedValues(Object[] values) {
		StringBuilder value = new StringBuilder();
		
		int len = values.length;
		for (int index = 0; index < len; index++) {
			value.append(String.valueOf(values[index]));
			value.append(',');
		}
		
		value.deleteCharAt(value.length() - 1);
		
		return value.toString();
	}
}
