package com.evdavex.stable.css;

import java.util.ArrayList;

/**
 * The RuleList class includes some methods for use on a List of StyleRule
 * objects, in order to provide some oft needed functionality to that object.
 */
public class RuleList<Node> extends ArrayList<Node> {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Checks to see if any StyleRules have a specified selector.
	 * @param selector The StyleRule's selector.
	 * @return boolean whether the RuleList contains the StyleRule with the specified selector.
	 */
	public boolean containsSelector(String selector){
		return 0 <= indexOfSelector(selector);
	}

	/**
	 * Gets index of a particular StyleRule with the specified selector.
	 * @param selector The StyleRule's selector.
	 * @return The StyleRule's index where the selector matches the one provided.
	 */
	public int indexOfSelector(String selector){
		// This is a linear scan that returns the first match. Each element must be a StyleRule, or
		// the cast throws ClassCastException.
		for(int i=0; i<this.size(); i++){
			StyleRule r = (StyleRule) this.get(i);
			if(r.getSelector().equals(selector)){
				return i;
			}
		}
		return -1;
	}
}
