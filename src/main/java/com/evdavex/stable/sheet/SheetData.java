package com.evdavex.stable.sheet;

import com.evdavex.stable.appcontext.UiStrings;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据模型。
 */
public class SheetData {
    public String title;
    public String header;
    /**
     * Defaults to the localized cancel label, so getLastIndex counts a cancel slot unless it is
     * cleared.
     */
    public String cancelText = UiStrings.cancelAction;
    public List<String> items = new ArrayList<String>();

    public void addItem(String item) {
        items.add(item);
    }
    public void addItems(List<String> items) {
        if(items==null) return;
        this.items.addAll(items);
    }

    /**
     * Items count, plus one for the header row and one for cancel, minus one. For example, 3 items
     * with cancel text gives 3, which is one past the last item and marks cancel.
     */
    public int getLastIndex(){
        return (items!=null?items.size():0)+(hasHeader()?1:0)+(StringUtils.isEmpty(cancelText)?0:1)-1;
    }

    public boolean hasHeader() {
        return !StringUtils.isEmpty(header);
    }

    public boolean hasTitle() {
        return !StringUtils.isEmpty(title);
    }

}
