/*
 * Only statusCode is fixed at construction; data and headers are public and filled in afterwards.
 */
package com.uzmap.pkg.openapi.mam;

import java.util.Map;

/**
 * The answer of the management server to a check: status, headers, body (or the error's
 * description) and the error type (-1 on success).
 */
public class Results {
    public final int statusCode;
    public String data;
    public Map<String, String> headers;
    /**
     * -1 means no error, and it stays so until setErrorType is called.
     */
    private int errorType = -1;

    public Results(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * Success depends only on errorType, so a result with any statusCode counts as a success while
     * errorType is -1.
     */
    public boolean success() {
        return errorType == -1;
    }

    @Override
    public String toString() {
        return "Results{statusCode=" + statusCode + ", errorType=" + errorType + ", data=" + data + "}";
    }
}
