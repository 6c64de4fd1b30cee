/*
 * Read-only indexed access to a JSON array, returning nested objects as JsonContext.
 */
package com.evdavex.stable.json2;

import com.evdavex.stable.bridge.JsonContext;

public interface JsonArrayView  {
    JsonContext getObject( int index ) ;
    String optString( int index, String defaultVal );
    long getLong( int index ) ;
    String getString( int index ) ;
    int length() ;
}
