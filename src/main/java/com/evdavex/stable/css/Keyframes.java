/*
 * Holds one @keyframes block with vendor prefixes removed. The name is the text before the first
 * '{'. The body runs up to the last '}', so the nested frame blocks stay inside it.
 */
package com.evdavex.stable.css;

public class Keyframes extends CssObject {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private String body;
	private String name;

	public Keyframes(String keyframesSource) {
		keyframesSource = stripVendorPrefixes(keyframesSource);
		body = keyframesSource.substring(
				keyframesSource.indexOf("{")+1,
				keyframesSource.lastIndexOf("}")
		);

		name = keyframesSource.substring(0, keyframesSource.indexOf("{"));
	}

	public boolean equals(Object obj) {
		return false;
	}

	public String toString(){
		return "@keyframes " + name.trim() + " {" + body + "}";
	}
}
