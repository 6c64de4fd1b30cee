/*
 * Joins UrlHelper's page callbacks and ModuleBridge's module operations into one contract.
 */
package com.evdavex.stable.frame2;

public interface WebConfig extends UrlHelper, ModuleBridge {


}
