package com.evdavex.stable.web2;

/**
 * Marker interface without members.
 */
public interface EmptyMarker {
}
