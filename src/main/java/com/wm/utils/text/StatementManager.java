/*
 * Keeps a shared registry of parsed templates and parses their placeholder syntax. Registering
 * text builds a Statement, which scans the text once and records each ${key}$ and @{key,body}@ as
 * a Param with its offset. The scan also rewrites optional and static markers into shorter forms,
 * and a body that holds placeholders becomes a nested Statement registered under its own key. The
 * registry and the added-statement counter are static, so all instances share them.
 */
package com.wm.utils.text;

import java.util.Hashtable;

/**
 * Singleton implementation
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StatementManager {
	private static StatementManager __instance = null;
	private static final Hashtable __st = new Hashtable(17);
	private static int __statementsAdded;
	
	
	static synchronized StatementManager getInstance() {
		if (__instance == null)
			__instance = new StatementManager();
		
		return __instance;
	}
	
	
	/** 
	 * @param key statement key
	 * @param sql statement string
	 */
	String add(String key, StringBuilder sql) {
		// A duplicate key gets the current time appended, again while it is still taken, so callers
		// must keep the returned key.
		while (get(key) != null)
			key = key + System.currentTimeMillis();
		
		// The counter is raised before the Statement is built, so its _num equals this count, the
		// number that prefixes the registry keys of its optional blocks.
		__statementsAdded++;
		
		Statement st = new Statement(sql);
		__st.put(key, st);
		
		return key;
	}
	
	private String add(String key, Statement st) {
		while (get(key) != null)
			key = key + System.currentTimeMillis();
		
		__statementsAdded++;
		
		__st.put(key, st);
		
		return key;
	}
	
	Statement get(String key) {
		return (Statement)__st.get(key);
	}
	

	/**
	 * Parses mandatory params written as ${key}$ and optional or static
	 * params written as @{key,sql}@.
	 */
	class Statement implements Cloneable {
		/**
		 * _num ties optional params to their statement: a block is registered as _num_key, and
		 * CachedStatement.assign matches that form.
		 */
		final static String SEPARATOR_FOR_OPTIONAL_STATEMENT_KEY = "_";
		final static char SEPARATOR_FOR_OPTIONAL_PARAM_KEY = '.';
		
		final static private char PARAM_START_END = '$';
		final static private char OPTIONAL_PARAM_START_END = '@';
		final static private char START = '{';
		final static private char END = '}';
		final static private char SPLITTER = ',';
		int _num;
		/** original sql */
		StringBuilder _sql;
		Param[] _params;
		final static private int ITERATING = 1;
		final static private int ST_FOUND = 2;
		
		@SuppressWarnings("unused")
		private Statement(String sql) {
			this(new StringBuilder(sql));
		}
		
		private Statement(StringBuilder sql) {
			_sql = sql;
			_num = __statementsAdded;
			processSql();
		}
	
		/**
		 * Grows the array by one per param in scan order, so offsets rise along it as toSqlString
		 * expects.
		 */
		private void add(Param param) {
			if (_params == null) {
				_params = new Param[] {param};
			} else {
				int len = _params.length;
				Param[] params = new Param[len + 1];
				for (int i = 0; i < len; i++)
					params[i] = _params[i];
				params[len] = param;
				
				_params = params;
			}
		}
		
		private void processSql() {
			int len = _sql.length();
			char[] chars = new char[len];
			_sql.getChars(0, len, chars, 0);
			int type = -1;
			int state = ITERATING;
			int start = 0;
			int end = 0;
			
			// A marker closes only on the character it opened with, directly after }, so a ${x}$
			// inside an @{...}@ body does not end the block; an opening with no matching close
			// yields no param.
			for (int index = 0; index < len; index++) {
				char c = chars[index];
				if (c == PARAM_START_END || c == OPTIONAL_PARAM_START_END) {
					int t = (c == PARAM_START_END) ? 0 : 1;
					if (state == ITERATING) {
						type = t;
						
						if (type != -1 && chars[index + 1] == START) {
							start = index; state |= ST_FOUND;
						}
					} else if (state == (ITERATING | ST_FOUND) && type == t && chars[index - 1] == END) {
						state = ITERATING;
						end = index;
						
						Param param = null;
						
						int s = start + 2;
						int e = end - 1;
						if (type == 0) {
							param = new Param(String.copyValueOf(chars, s, e - s), start);
						} else if (type == 1) {
							String value = String.copyValueOf(chars, s, e - s);
							String[] keys = splitInTwo(value, SPLITTER);
							
							// A body without a comma yields no param and stays in the text
							// unchanged.
							if (keys.length == 2) {
								String key = keys[0];
								param = new Param(key, start, keys[1]);
								if (param._type == Param.TYPE_OPTIONAL) {
									// Deleting "key," leaves @{body}@, whose full length goes into
									// _length; e.g. @{f,AND a=${a}$}@ becomes @{AND a=${a}$}@ with
									// _length 15.
									int delLen = key.length() + 1;
									param._length = keys[1].length() + 4;
									start += 2;
									_sql.delete(start, start + delLen);
									index -= delLen;
								} else {
									// Deleting ",body" leaves @{key}@, e.g. @{lim,LIMIT 10}@
									// becomes @{lim}@ with _length 7, and the body is kept in
									// _staticValue.
									int delLen = keys[1].length() + 1;
									param._length = key.length() + 4;
									start += 2;
									_sql.delete(start + key.length(), start + delLen + key.length());
									index -= delLen;
								}
						
								// chars is reread because _sql just shrank; index was stepped back
								// by the same amount, so scanning resumes at the closing marker.
								len = _sql.length();
								chars = new char[len];
								_sql.getChars(0, len, chars, 0);
							}
						}
						
						if (param != null)
							add(param);
						
						type = -1;
					}
				}
			}
		}
		
		/**
		 * Copies the text buffer and each Param, and Param.clone copies an optional block's nested
		 * Statement as well, so edits to a clone do not reach the registered template.
		 */
		protected Object clone() throws CloneNotSupportedException {
			Object retValue = super.clone();
			
			Statement st = (Statement)retValue;
			st._sql = new StringBuilder(_sql.length());
			st._sql.append(_sql);
			
			if (_params != null) {
				int len = _params.length;
				st._params = new Param[len];
				for (int index = 0; index < len; index++) {
					st._params[index] = (Param)_params[index].clone();
				}
			}
			
			return retValue;
		}
		
	
		class Param implements Cloneable {
			final static int TYPE_MANDATORY = 0;
			final static int TYPE_OPTIONAL = 1;
			final static int TYPE_STATIC = 2;
			int _offset;
			int _length;
			final String _key;
			final int _type;
			int _isValueAssigned;
			/** applied with {@link #TYPE_OPTIONAL} param */
			Statement _rel;
			/** applied with {@link #TYPE_STATIC} param */
			String _staticValue;
			
			/**
			 * The body is parsed here. With placeholders it becomes an optional param whose
			 * counter is the nested param count, registered as _num_key with the returned key
			 * kept. Without any, it is static text with a counter of 1.
			 */
			Param(String key, int offset, String sql) {
				Statement cst = new Statement(sql);
				Object[] params = cst._params;
				
				if (params != null) { 
					key = _num + SEPARATOR_FOR_OPTIONAL_STATEMENT_KEY + key;
					_key = StatementManager.getInstance().add(key, cst);
					
					_isValueAssigned = params.length;
					_rel = get(_key);
					_type = TYPE_OPTIONAL;
				} else {
					_key = key;
					_type = TYPE_STATIC;
					_staticValue = sql;
					_isValueAssigned = 1;
				}
				
				_offset = offset;
			}
			
			Param(String key, int offset) {
				_key = key;
				_offset = offset;
				_type = TYPE_MANDATORY;
				_isValueAssigned = 1;
			}
			
			/**
			 * Each param starts with a positive count and is complete once assign or include has
			 * counted it down to zero.
			 */
			boolean isValueAssigned() {
				return (_isValueAssigned == 0);
			}
			
			protected Object clone() throws CloneNotSupportedException {
				Object retValue = super.clone();
				
				Param param = (Param)retValue;
				
				if (param._type == TYPE_OPTIONAL)
					param._rel = (Statement)param._rel.clone();
				
				return retValue;
	
			}
		}
	}
	
	// Splits at the first splitter only, e.g. a,b,c on ',' gives [a, b,c]; with no splitter the
	// whole value comes back alone.
	static String[] splitInTwo(String value, char splitter) {
		char[] chars = value.toCharArray();
		int len = chars.length;
		int index = 0;
		
		for (; index < len && chars[index] != splitter; index++) {
		}
		
		if (index == len)
			return new String[] {value};
		
		return new String[] {String.copyValueOf(chars, 0, index++), String.copyValueOf(chars, index, len - index)};
	}
}
