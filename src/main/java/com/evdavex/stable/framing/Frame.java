/*
 * Wraps a java_websocket Framedata and reads its three reserved bits through it; the wrapped frame
 * is fixed at construction and getFramedata returns it unchanged.
 */
package com.evdavex.stable.framing;

import org.java_websocket.framing.Framedata;

/**
 * A socket frame as the project names it: the library's Framedata, with the RSV bits under the
 * project's names.
 */
public class Frame {

  private final Framedata framedata;

  public Frame(Framedata framedata) {
    this.framedata = framedata;
  }

  public Framedata getFramedata() {
    return framedata;
  }

  public boolean isRsv1() {
    return framedata.isRSV1();
  }

  public boolean isRsv2() {
    return framedata.isRSV2();
  }

  public boolean isRsv3() {
    return framedata.isRSV3();
  }
}
