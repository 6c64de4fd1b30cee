/*
 * Reads and writes plain clipboard text through a lazily created singleton. The ClipboardManager
 * is looked up on first use rather than in the constructor, and lookup or access failures are
 * swallowed, so callers get a boolean or a string instead of an exception.
 */
package com.evdavex.stable.device;

import android.content.ClipboardManager;
import android.content.Context;

import com.evdavex.stable.util.ContextUtils;

public class ClipboardHelper {

	private Context context;
	private ClipboardManager clipboard;

	private ClipboardHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	private void initClipboard() {
		if (clipboard == null) {
			try {
				clipboard = ContextUtils.getClipboardManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static ClipboardHelper instance;
	
	public static final ClipboardHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ClipboardHelper(context);
		}
		return instance;
	}
	
	public boolean copyText(String text) {
		initClipboard();
		if (clipboard != null) {
			try {
				clipboard.setText(text);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	public String readText() {
		initClipboard();
		// An empty string, never null, comes back when there is no manager, no text, or an
		// exception.
		String result = "";
		if (clipboard != null) {
			try {
				CharSequence text = clipboard.getText();
				if (text != null) {
					result = text.toString();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
}
