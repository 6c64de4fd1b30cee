/*
 * Exception that carries the raw response when there was one, the time spent and an error code set
 * after construction; the code stays 0 until setErrorCode is called.
 */
package com.evdavex.stable.net;

/**
 * A failed request: the answer when there was one, the time spent and an error code (0 to 8, see
 * network.NetworkResult); the subclasses in error2 set their code.
 */
public class NetError extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Null for every constructor except the one taking a RawResponse.
     */
    public final RawResponse networkResponse;
    private long networkTimeMs;
    private int errorCode;

    public NetError() {
        this.networkResponse = null;
    }

    public NetError(RawResponse response) {
        this.networkResponse = response;
    }

    public NetError(String message) {
        super(message);
        this.networkResponse = null;
    }

    public NetError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Same as getMessage, so it is null for the constructors given no message or cause.
     */
    public String getErrorMessage() {
        return this.getMessage();
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return this.networkTimeMs;
    }

    /**
     * The answer that came with the error, or an empty one with status 0.
     */
    public RawResponse toResponse() {
        if (this.networkResponse != null) {
            return this.networkResponse;
        }
        return new RawResponse(0, null, null, false, this.networkTimeMs);
    }
}
