/*
 * Value object for a console log event as built by ClientHandler. It holds the message, source,
 * count and priority; only the cancelled flag can change after construction.
 */
package com.evdavex.stable.task;

public class PageEvent {

  private String name;

  private String path;

  private int index;

  private int type;

  /**
   * False until setCancelled is called. ClientHandler sets it from the log's outside flag.
   */
  private boolean cancelled;

  public PageEvent(String name, String path, int index, int type) {
    this.name = name;
    this.path = path;
    this.index = index;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public int getIndex() {
    return index;
  }

  public int getType() {
    return type;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    // Returns the message text, which is null if the event was built with a null name.
    return name;
  }
}
