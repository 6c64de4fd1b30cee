/*
 * Applies script properties to a RefreshHeaderView. It turns the names "threshold", "type" and
 * "state" into the view's numeric threshold, type flag and state flag. Names it does not recognise
 * are ignored.
 */
package com.evdavex.stable.refresh;

import java.util.Set;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.style.StyleManager;

public class RefreshHeaderParser extends ComponentModule<RefreshHeaderView> {
    public RefreshHeaderParser(RefererListener app) {
        super(app);
    }

    @Override
    public void write(RefreshHeaderView bar, JsonMap properties) {
        Set<String> keys = properties.keySet();
        for (String key : keys) {
            switch (key) {
                case "threshold":
                    parseThreshold(bar, properties);
                    break;
                case "type":
                    parseType(bar, properties);
                    break;
                case "state":
                    parseState(bar, properties);
                    break;
            }
        }
    }

    /**
     * Maps normal, dragging and refreshing to 0, 1 and 2. A missing or unknown name leaves the
     * view unchanged, and the view notifies its offset listeners only if the flag differs from the
     * current one.
     */
    private void parseState(RefreshHeaderView bar, JsonMap properties) {
        String state = properties.getString("state");
        if (state == null) return ;
        int flag = -1;
        switch (state) {
            case "normal":
                flag = 0;
                break;
            case "dragging":
                flag = 1;
                break;
            case "refreshing":
                flag = 2;
                break;
        }
        if (flag != -1) {
            bar.setState(flag);
        }
    }

    private void parseThreshold(RefreshHeaderView bar, JsonMap properties) {
        Integer threshold = properties.getInteger("threshold");
        if (threshold != null) {
            // The raw number is rounded to pixels before it is stored, so the view holds a pixel
            // threshold.
            bar.setThreshold(StyleManager.roundToPx(threshold));
        }
    }

    /**
     * Maps "header" to 0 and "footer" to 1. The view uses 0 to choose the header default height;
     * any other string is ignored.
     */
    private void parseType(RefreshHeaderView bar, JsonMap properties) {
        String type = properties.getString("type");
        if (type == null) {
            return ;
        }
        int flag = -1;
        switch (type) {
            case "header":
                flag = 0;
                break;
            case "footer":
                flag = 1;
                break;
        }
        if (flag != -1) {
            bar.setType(flag);
        }
    }
}
