/*
 * Contract for an extension that handles frames: it checks the RSV bits, transforms incoming and
 * outgoing frames, matches protocol and extension strings, and can be reset or copied.
 */
package com.evdavex.stable.socket.extension;

import com.evdavex.stable.error.CodeException;
import com.evdavex.stable.framing.Frame;

public interface Extension {

  void validateRsv(Frame frame) throws CodeException;

  void processIncoming(Frame frame) throws CodeException;

  boolean acceptsProtocol(String protocol);

  boolean acceptsExtension(String extension);

  String getProvider();

  String getExtensionName();

  void encodeFrame(Frame frame);

  void reset();

  Extension copy();

  @Override
  String toString();
}
