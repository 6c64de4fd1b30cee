/*
 * FrameView type with no members of its own, returned by NativeHandler.resolveResource.
 */
package com.evdavex.stable.task;

import com.evdavex.stable.frame.FrameView;

public interface ResourceResponse extends FrameView {}
