package com.evdavex.stable.module2;

import android.text.InputType;

import com.evdavex.stable.module.AnimationTypes;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.json2.JsonArrayView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class DialogContext extends UZModuleContext {
	public String title;
	public String text;
	public boolean modal;
	public int style;
	public int animationType;
	// Fields of the alert (mode 0), confirm (mode 1) and prompt (mode 2) dialogs.
	public static final int MODE_ALERT = 0;
	public static final int MODE_CONFIRM = 1;
	public static final int MODE_PROMPT = 2;
	public int mode = -1;
	public String message;
	public String[] buttons;
	public int inputType;
	public String defaultValue;
	public DialogContext(String id, PageHost host) {
    	super(id, host);
    	readOptions();
	}

	public DialogContext(String id, PageHost host, int mode) {
		super(id, host);
		this.mode = mode;
		readDialogOptions();
	}

	protected void readDialogOptions() {
		title = optString("title", null);
		message = optString("msg", null);
		defaultValue = optString("text", null);
		inputType = optInt("type", mode == MODE_PROMPT ? InputType.TYPE_CLASS_TEXT : 0);
		JsonArrayView array = optJSONBundle("buttons");
		if (array != null && array.length() > 0) {
			buttons = new String[array.length()];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = array.getString(i);
			}
		} else if (mode == MODE_ALERT) {
			buttons = new String[] { UiStrings.okLabel };
		} else {
			buttons = new String[] { UiStrings.cancelAction, UiStrings.okLabel };
		}
	}

	/**
	 * 1-based position of the button with this text, 0 when no button has it.
	 */
	public int getButtonIndex(String text) {
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] != null && buttons[i].equals(text)) {
					return i + 1;
				}
			}
		}
		return 0;
	}
	
    protected void readOptions() {
    	// With no options the dialog still gets the loading title, the please-wait text, modal set
    	// and the fade animation; style stays 0.
    	if (empty()) {
			title = UiStrings.loadingLabel;
			text = UiStrings.pleaseWaitLabel + UiStrings.ellipsisLabel;
			modal = true;
			animationType = AnimationTypes.FADE;
			return;
		}
    	
    	style = optInt("style");
    	// Only a null or missing key selects the default label, so an empty string gives an empty
    	// title.
    	title = isNull("title") ? UiStrings.loadingLabel : optString("title");
    	text = isNull("text") ? UiStrings.pleaseWaitLabel + UiStrings.ellipsisLabel : optString("text");
    	modal = optBoolean("modal", true);
    	// Fade is the fallback when the animation type string is not recognised.
    	animationType = AnimationTypes.parseAnimationType(optString("animationType"), AnimationTypes.FADE);
    }
}
