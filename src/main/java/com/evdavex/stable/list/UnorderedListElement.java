/*
 * Reports its element type as "ul" and inherits all other behavior, including construction with a
 * host, from DivElement.
 */
package com.evdavex.stable.list;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.element.DivElement;

/**
 * 无序列表元素类
 * 对应HTML的ul标签
 */
public class UnorderedListElement extends DivElement {
	
	@Override
	public String getType() {
		return "ul";
	}
    
    public UnorderedListElement(RefererListener host) {
        super(host);
    }
}
