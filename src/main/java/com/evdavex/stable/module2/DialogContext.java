package com.evdavex.stable.module2;

import com.evdavex.stable.module.AnimationTypes;
import com.evdavex.stable.json2.PageHost;
import com.evdavex.stable.appcontext.UiStrings;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class DialogContext extends UZModuleContext {
	public String title;
	public String text;
	public boolean modal;
	public int style;
	public int animationType;
	public DialogContext(String id, PageHost host) {
    	super(id, host);
    	readOptions();
	}
	
    protected void readOptions() {
    	// With no options the dialog still gets the loading title, the please-wait text, modal set
    	// and animation type 2; style stays 0.
    	if (empty()) {
			title = UiStrings.loadingLabel;
			text = UiStrings.pleaseWaitLabel + UiStrings.ellipsisLabel;
			modal = true;
			animationType = 2;
			return;
		}
    	
    	style = optInt("style");
    	// Only a null or missing key selects the default label, so an empty string gives an empty
    	// title.
    	title = isNull("title") ? UiStrings.loadingLabel : optString("title");
    	text = isNull("text") ? UiStrings.pleaseWaitLabel + UiStrings.ellipsisLabel : optString("text");
    	modal = optBoolean("modal", true);
    	// 2 is the fallback when the animation type string is not recognised.
    	animationType = AnimationTypes.parseAnimationType(optString("animationType"), 2);
    }
}
