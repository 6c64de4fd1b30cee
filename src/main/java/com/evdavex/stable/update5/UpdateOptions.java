/*
 * Supplies caller overrides to MamClient: a smart-update check URL with extra params and headers,
 * a report configuration for incremental packages, and an AES key and iv. The nested classes are
 * plain holders with public fields.
 */
package com.evdavex.stable.update5;

import java.util.Map;

public interface UpdateOptions {
    SmartUpdateConfig getSmartUpdate();

    /**
     * @return 增量包上报配置
     */
    IncNoReportConfig getIncNoReport();

    EncryptConfig getEncrypt();

    class SmartUpdateConfig {
        public String url;
        public Map<String, String> params;
        public Map<String, String> headers;
    }

    class IncNoReportConfig {
        public String url;
        public Map<String, String> params;
        public Map<String, String> headers;
    }

    class EncryptConfig {
        public String key;
        public String iv;
    }
}
