/*
 * Abstract LinkClickListener that leaves onLinkClicked for subclasses to implement.
 */
package com.evdavex.stable.richtext2;

public abstract class AbstractLinkListener implements LinkClickListener {
}
