/*
 * Tag listener for rich-text parsing that sends errors and unsupported opening tags to the host's
 * error reporter.
 */
package com.evdavex.stable.richtext2;

import android.text.Editable;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptError;

import org.xml.sax.XMLReader;

class RichTextTagHandler implements RichText.TagListener {

    private RefererListener host;

    RichTextTagHandler(RefererListener host) {
        this.host = host;
    }

    @Override
    public void onError(String info) {
        host.getErrorReporter().report(ScriptError.ofMessage("rich-text receive exception: " + info));
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String msg = null;
        // Every opening tag it receives, other than html and body, is reported; closing tags are
        // ignored.
        if (!tag.equals("html") && !tag.equals("body") && opening) {
            msg = "Unsupported tag with rich-text: " + tag;
        }
        if (msg != null) {
            host.getErrorReporter().report(ScriptError.ofMessage(msg));
        }
    }
}
