/*
 * Keeps the name a call context was built with; navigation calls parse that name as the JSON
 * payload of their command.
 */
package com.evdavex.stable.module3;

import com.evdavex.stable.json2.PageHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ApiCallContext extends UZModuleContext {


    private final String name;

    public ApiCallContext(String name, PageHost pageHost) {
        super(name, pageHost);
        this.name = name;
    }

    public String getName() {
        return name;
    }


}
