package com.evdavex.stable.css;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Container to hold font face styles
 */
public class FontFace extends CssObject {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/** Map of all the descriptors defined for this font-face */
	private HashMap<String, String> descriptors = new HashMap<String, String>();

	/** The body of the @font-face element */
	private String body;

	/** font-family name */
	private String fontFamily;

	/**
	 * Creates an @font-face container
	 */
	FontFace(String fontFaceSource){
		// Only the text between the first '{' and the first '}' is read.
		body = fontFaceSource.substring(fontFaceSource.indexOf("{")+1, fontFaceSource.indexOf("}"));

		parseDescriptors();

		this.fontFamily = descriptors.get("font-family");

	}

	/**
	 * Gets the font-family for this FontFace object
	 */
	public String getFontFamily() {
		// This re-reads the value on each call, so it reflects the current descriptors.
		this.fontFamily = descriptors.get("font-family");
		return fontFamily;
	}

	/**
	 * splits string to particular descriptors.
	 */
	void parseDescriptors() {
		String[] rows = body.split(";");
		for(int i=0; i<rows.length; i++){
			if(rows[i].contains(":")){				//to ensure invalid declarations are not inluded.
				String[] parts = rows[i].split(":");
				if(parts.length == 2){			//basically can be anything like width : 23px;
					descriptors.put(parts[0].trim(), parts[1].trim());
				}
			}
		}
	}

	/**
	 * Two font faces count as equal when their font-family matches, whatever their other
	 * descriptors are.
	 */
	public boolean equals(Object obj) {
		FontFace other = (FontFace) obj;

		if (other.getFontFamily().equals(this.fontFamily)) {
			return true;
		}

		return false;
	}

	public int hashCode() {
		// The constant hash agrees with equals, which compares only the family.
		return 0;
	}

	public String toString(){
		String descriptorText = "";
		Iterator<String> it = descriptors.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = descriptors.get(key);
			descriptorText = descriptorText + "\t" + key + ":" + value + ";" + LINE_SEPARATOR;
		}
		return "@font-face {" + LINE_SEPARATOR + descriptorText + "}";
	}

}
