/*
 * Holds a parsed stylesheet's rules, font faces, keyframes, imports and media. toMap keys each
 * rule's declarations by selector, so a later rule with the same selector replaces an earlier one.
 */
package com.evdavex.stable.css;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StyleSheet {

	public boolean minified;
	public RuleList<StyleRule> rules;
	public ArrayList<FontFace> fontFaces;
	public ArrayList<Keyframes> keyframes;

	public ArrayList<String> imports;
	public ArrayList<String> media;

	public String name;

	public Map<String, Object> toMap() {
		Map<String, Object> selectorMap = new HashMap<>();
		for (StyleRule rule: rules) {
			selectorMap.put(rule.getSelector(), rule.getDeclarations());
		}
		return selectorMap;
	}

}
