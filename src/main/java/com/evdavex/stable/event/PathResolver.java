/*
 * Interface only; resolveAgainst takes its base path explicitly instead of using getBasePath.
 */
package com.evdavex.stable.event;

/**
 * Resolves the paths a page names (scripts, modules, styles, fonts) against the page's base path.
 */
public interface PathResolver {

    String resolve(String path);

    String resolveAgainst(String basePath, String path);

    String getBasePath();
}
