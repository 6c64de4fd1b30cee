package com.uzmap.pkg.uzcore;

/**
 * Told by a window about its page's browser events.
 */
public interface ChromeClient {
}
