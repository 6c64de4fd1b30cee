/*
 * Subclass of ActionSheetDialog that answers the one api call it was built with. The base class
 * hands onItemSelected a 0-based position, and this class turns that position into a success
 * result for the call.
 */
package com.evdavex.stable.sheet;

import android.content.Context;
import android.content.DialogInterface;

import com.evdavex.stable.util2.JsonBuilder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Action sheet of an api call: the chosen row is reported to the call as a 1-based buttonIndex,
 * items first, then the cancel button.
 */
public class CallbackSheetDialog extends ActionSheetDialog {
    private final UZModuleContext call;

    public CallbackSheetDialog(Context context, UZModuleContext call) {
        super(context);
        this.call = call;
    }

    @Override
    public void onItemSelected(DialogInterface dialog, int position) {
        JsonBuilder json = new JsonBuilder();
        // Adding one makes positions 1-based, so position 0, the first item, is reported as
        // buttonIndex 1.
        json.put("buttonIndex", position + 1);
        call.success(json.build(), true);
    }
}
