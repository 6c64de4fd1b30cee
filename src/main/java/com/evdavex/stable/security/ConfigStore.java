/*
 * Reads name/value pairs from XML item elements into stores cached per key. get maps an empty key
 * to "deft", then returns the cached store or builds one from key.xml under that key's data
 * directory. loadBytes instead decodes bytes with Crypto.decode and parses them into an existing
 * store. Both paths share parseItems, so a parse error is only logged and keeps whatever items
 * were read before it.
 */
package com.evdavex.stable.security;

import android.util.Xml;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.storage2.PathManager;
import com.evdavex.stable.util2.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigStore {

	private Hashtable<String, String> values;
	private static Hashtable<String, ConfigStore> stores = new Hashtable<>();

	public static ConfigStore get(String key) {
		if(StringUtils.isEmpty(key))
			key = "deft";

		ConfigStore value = stores.get(key);
		if(value == null) {
			value = new ConfigStore();
			value.loadFile(key);
			stores.put(key, value);
		}
		return value;
	}

	public ConfigStore() {
		this.values = new Hashtable<>();
	}

	private void loadStream(InputStream is) {
		XmlPullParser pu = null;

		try {
			pu = Xml.newPullParser();
			pu.setInput(is, null);
			parseItems(pu);

		} catch (Exception e) {
			AppLogger.warn("loadValue: keyxml exception!");
		}
	}

	private void parseItems(XmlPullParser pu) {
		boolean inside = true;
		try {
			do {
				int event = pu.next();
				// Events 1 and 2 are XmlPullParser.END_DOCUMENT and START_TAG; every other event,
				// including end tags and text, is ignored.
				if(event == 1) {
					inside = false;
				} else if(event == 2) {
					// Tag names are lower-cased, so "Item" matches too; attribute names are
					// matched exactly.
					String key = pu.getName().toLowerCase();
					if("security".equals(key)) {
						;
					} else if("item".equals(key)) {
						String name = pu.getAttributeValue(null, "name");
						String value = pu.getAttributeValue(null, "value");
						// Items with a missing or empty name are skipped, and a repeated name
						// overwrites the earlier value.
						if(!StringUtils.isEmpty(name)) {
							this.values.put(name, value);
						}
					}
				}
			} while(inside);
		} catch (Exception e) {
			AppLogger.warn("loadProperty: keyxml exception!");
		}

	}

	public void loadBytes(byte[] data) {
		if(data != null && data.length != 0) {
			try {
				byte[] decoded = Crypto.decode(data);
				XmlPullParser pu = Xml.newPullParser();
				String xml = new String(decoded);
				StringReader sr = new StringReader(xml);
				pu.setInput(sr);
				parseItems(pu);
			} catch (XmlPullParserException e) {
				AppLogger.warn("loadValue: keyxml exception!");
			}

		}
	}

	private void loadFile(String key) {
		try {
			String dir = PathManager.getInstance().getDataDir() + key;
			File keyFile = new File(dir, "/res/key.xml");
			// A missing file leaves the store empty, and get still caches it, so the file is not
			// looked for again under that key.
			if(!keyFile.exists()) {
				return;
			}

			FileInputStream is = new FileInputStream(keyFile);
			this.loadStream(is);
			is.close();
		}catch (Exception e) {
			AppLogger.warn("Delegate: keyxml exception!");
		}

	}

	public String getValue(String key) {
		return this.values.get(key);
	}

}
