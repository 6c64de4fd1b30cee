package com.evdavex.stable.operator;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本Operator注册表
 * 
 */
public class OperatorRegistry {

	/**
	 * One operator per type name; registering a name again replaces the earlier operator.
	 */
	private final Map<String, Operator<?>> operators = new HashMap<String, Operator<?>>();

	public Operator getOperator(String name) {
		return operators.get(name);
	}
	
	/**
	 * 注册给定的脚本Type类型
	 *
	 * @param name 脚本类型
	 * @param operator 该类型对应的Operator
	 */
	public void register(String name ,Operator<?> operator){
		operators.put(name,operator);
	}

}
