/*
 * A single method that replays one action list onto a drawing context.
 */
package com.evdavex.stable.graphics;

import com.evdavex.stable.codec.Reader;

/**
 * Plays a flushed list of drawing actions onto a context.
 */
public interface ActionRenderer {
  void render(DrawingContext context, Reader actions);
}
