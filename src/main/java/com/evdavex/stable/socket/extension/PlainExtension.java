/*
 * Extension that changes nothing. It rejects any frame with a reserved bit set, accepts every
 * protocol and extension string, and leaves frames untouched when encoding or processing them.
 */
package com.evdavex.stable.socket.extension;

import com.evdavex.stable.error.CodeException;
import com.evdavex.stable.error.MessageCodeException;
import com.evdavex.stable.framing.Frame;

public class PlainExtension implements Extension {

  @Override
  public void validateRsv(Frame inputFrame) throws CodeException {
    // A frame with only RSV1 set throws with the message "bad rsv RSV1: true RSV2: false RSV3:
    // false".
    if (inputFrame.isRsv1() || inputFrame.isRsv2() || inputFrame.isRsv3()) {
      throw new MessageCodeException(
          "bad rsv RSV1: " + inputFrame.isRsv1() + " RSV2: " + inputFrame.isRsv2() + " RSV3: " + inputFrame.isRsv3());
    }
  }

  @Override
  public boolean acceptsProtocol(String protocol) {
    return true;
  }

  @Override
  public boolean acceptsExtension(String extension) {
    return true;
  }

  @Override
  public void encodeFrame(Frame inputFrame) {

  }

  @Override
  public void processIncoming(Frame frame) throws CodeException {

  }

  @Override
  public void reset() {
  }

  /**
   * The class has no state, so a copy is just a new instance.
   */
  @Override
  public Extension copy() {
    return new PlainExtension();
  }

  @Override
  public String getProvider() {
    return "";
  }

  /**
   * Equality depends only on the exact runtime class, so any two PlainExtension objects are equal,
   * while a subclass instance is not.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o != null && getClass() == o.getClass();
  }

  /**
   * Matches equals: every instance of the same class returns the same hash.
   */
  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }

  @Override
  public String getExtensionName() {
    return "";
  }
}
