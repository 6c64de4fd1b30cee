package com.evdavex.stable.css;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class StyleRule extends CssObject {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, String> declarations = new LinkedHashMap<String, String>();
	private String body;
	private String source;

	/**
	 * Selector of this style rule.
	 */
	public String selector;

	/**
	 * Adds a copy of each listed property under every vendor prefix. The copies go into a separate
	 * map first, because putting into the map while iterating its keys would fail.
	 */
	public static void addPrefixes(LinkedHashMap<String, String> declarations){

		ArrayList<String> prefixes = new ArrayList<String>(
				Arrays.asList("-webkit-", "-moz-", "-o-", "-ms-")
		);
		Iterator<String> it = declarations.keySet().iterator();
		LinkedHashMap<String, String> newDeclarations = new LinkedHashMap<String, String>();

		while(it.hasNext()){
			String key = it.next();
			if(PrefixedProperties.names.contains(key)){
				String value = declarations.get(key);
				for(String name : PrefixedProperties.names){
					if(name.equals(key)){
						for(String prefix : prefixes){
							newDeclarations.put(prefix + key, value);
						}
					}
				}
			}
		}

		for(String key : newDeclarations.keySet()) {
			declarations.put(key, newDeclarations.get(key));
		}
	}

	public LinkedHashMap<String, String> getDeclarations() {
		return declarations;
	}

	/**
	 * Properties from other overwrite any with the same name here. New ones are appended in other's
	 * order.
	 */
	public void mergeDeclarations(StyleRule other) {
		LinkedHashMap<String, String> otherDeclarations = other.getDeclarations();
		for (String property: otherDeclarations.keySet()) {
			String value = otherDeclarations.get(property);
			this.declarations.put(property, value);
		}
	}



	/**
	 * StyleRule objects are made to cover selector-declaration pairs in a stylesheet.
	 * @param source Sample source would look like this.
	 * 						.classname{
	 * 								property: value;
	 * 								property: value;
	 * 						}
	 * 				Note that selectors could be treated as one.
	 */
	public StyleRule(String source){
		this.source = source;
		// The selector is the text before the first '{', and the body runs to the first '}'.
		// Source without both braces throws StringIndexOutOfBoundsException.
		this.selector = source.substring(0, source.indexOf('{')).trim();
		body = source.substring(source.indexOf('{') + 1, source.indexOf('}'));
		parseDeclarations();
	}


	/**
	 * Gets the selector, provide you with the selector of this class. This could be treated as a matcher.
	 */
	public String getSelector() {
		return selector;
	}

	/**
	 * splits string to particular declarations.
	 */
	void parseDeclarations(){
		String[] rows = body.split(";");
		for(int i=0; i<rows.length; i++){
			if(rows[i].contains(":")){				//to ensure invalid declarations are not inluded.
				// Only the first ':' ends the name, so a value such as url(http://...) keeps its own.
				String[] parts = rows[i].split(":", 2);
				if(parts.length == 2){			//basically can be anything like width : 23px;
					String key = parts[0].trim();
					String value = parts[1].trim();
					// For example, "-webkit-border-radius" becomes "borderRadius".
					key = toCamelCase(stripVendorPrefixes(key));
					value = stripVendorPrefixes(value);		//removes all prefixes
					declarations.put(key, value);			//adds to a map.
				}
			}
		}
	}

	/**
	 * Checks selector, and all declarations one by one for equality.
	 */
	public boolean equals(Object obj){
		// Declaration order does not matter for equality, only the selector and the key-value
		// pairs.
		StyleRule other = (StyleRule) obj;
		if(!selector.equals(other.getSelector()) || declarations.size() != other.declarations.size()){
			return false;
		}else{
			LinkedHashMap<String, String> map = other.getDeclarations();
			for(String key : map.keySet()){
				if(!declarations.containsKey(key) || !map.get(key).equals(declarations.get(key))){
					return false;
				}
			}
			return true;
		}
	}

	public int hashCode() {
		// A constant hash still agrees with equals, but every rule falls in the same hash bucket.
		return 0;
	}

	public String toString(){
		// The prefixed copies go into a copy of the declarations, so the rule itself is unchanged;
		// the copy's names are dashed again, as CSS writes them.
		LinkedHashMap<String, String> printed = new LinkedHashMap<String, String>();
		for (String key : declarations.keySet()) {
			printed.put(key.replaceAll("([A-Z])", "-$1").toLowerCase(), declarations.get(key));
		}
		addPrefixes(printed);				//appends the declarations with possible browser prefixes
		String declarationText = "";
		Iterator<String> it = printed.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = printed.get(key);
			declarationText = declarationText + "\t" + key + ":" + value + ";" + LINE_SEPARATOR;

		}
		return selector + "{" + LINE_SEPARATOR + declarationText + "}";
	}
}
