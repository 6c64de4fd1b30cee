/*
 * Reports its element type as "li" and otherwise behaves exactly as the DivElement it extends.
 */
package com.evdavex.stable.list;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.element.DivElement;

/**
 * 列表项元素类
 * 对应HTML的li标签
 */
public class ListItemElement extends DivElement {
	
	
	@Override
	public String getType() {
		return "li";
	}
    
    public ListItemElement(RefererListener host) {
        super(host);
    }
}
