/*
 * Contract for a token value that can be tested for membership and copied.
 */
package com.evdavex.stable.tokens;

public interface TokenSet {
    boolean contains(String value);
    TokenSet copy();
    String value();
    String toString();
}
