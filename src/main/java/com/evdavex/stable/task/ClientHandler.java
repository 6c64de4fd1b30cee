/*
 * Turns each console log callback into a PageEvent and passes it to the subclass's onTask.
 */
package com.evdavex.stable.task;

import com.evdavex.stable.event.ConsoleBridge;

public abstract class ClientHandler implements ConsoleBridge.LogListener {

  @Override
  public void onLog(ConsoleBridge.LogLevel level, String msg, String source, int count,
      boolean outside) {
    // Mapping: message to name, source to path, count to index, and the level's priority to type.
    // The outside flag becomes the cancelled flag.
    PageEvent event = new PageEvent(msg, source, count, level.priority);
    event.setCancelled(outside);
    onTask(event);
  }

  public abstract void onTask(PageEvent event);
}
