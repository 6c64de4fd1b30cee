/*
 * Static text helpers shared by the CSS objects: one removes vendor prefixes and one turns dashed
 * property names into camel case. The class also exposes the platform's line and file separators.
 */
package com.evdavex.stable.css;

import java.io.Serializable;

public class CssObject implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	public static String stripVendorPrefixes(String tag){
		// replace removes every occurrence anywhere in the string, so values are cleaned as well
		// as names; "-webkit-transform" becomes "transform".
		tag = tag.replace("-webkit-", "");
		tag = tag.replace("-moz-", "");
		tag = tag.replace("-ms-", "");
		tag = tag.replace("-o-", "");
		tag = tag.replace("@keyframes ", "");
		return tag;
	}

	/**
	 * This function turns a dash seporated property string to camel case
	 */
	public static String toCamelCase(String dashedPropertyString){
		if (dashedPropertyString == null) {
			return "";
		}
		int dashedPropLength = dashedPropertyString.length();
		int indexLimit = dashedPropLength-1;

		StringBuilder camelCaseProperty = new StringBuilder(dashedPropLength);

		// Each dash is dropped and the next character is upper-cased and consumed, so
		// "background-color" becomes "backgroundColor". A trailing dash is simply dropped.
		for (int i = 0; i < dashedPropLength; i++) {
			char tempChar = dashedPropertyString.charAt(i);
			if (tempChar == '-') {
				if (i < indexLimit) {
					tempChar = Character.toUpperCase(
							dashedPropertyString.charAt(i + 1)
					);
					camelCaseProperty.append(tempChar);
					i++;
				}
			} else {
				camelCaseProperty.append(tempChar);
			}
		}
		return camelCaseProperty.toString();
	}
}
