/*
 * FrameGroupView type with no members of its own, returned by NativeHandler.loadFrameGroup.
 */
package com.evdavex.stable.task;

import com.evdavex.stable.frame.FrameGroupView;

public interface WebResponse extends FrameGroupView {

}
