/*
 * Adapts Params to the network layer's EventRequest by answering its body queries from a
 * ResponseBody that is built once and cached. setParams copies the extra headers onto the request
 * and clears the cache. Every body accessor calls checkEntity first, so the body is built only
 * when the layer first asks for it.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.body.ResponseBody;
import com.evdavex.stable.error2.AuthException;
import com.evdavex.stable.network.EventRequest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request of the client: an EventRequest whose body, when it has one, comes from its Params.
 */
public class Request extends EventRequest {
    private Params params;
    private ResponseBody entity;

    public Request(int method, String url) {
        super(method, url);
    }

    /**
     * The body and extra headers to send.
     */
    public void setParams(Params params) {
        this.params = params;
        // Dropping the cached body makes the next accessor rebuild it from the new params.
        this.entity = null;
        if (params != null && params.getAdditionalHeaders() != null) {
            addHeader(params.getAdditionalHeaders());
        }
    }

    private void checkEntity() {
        // A null result from getHttpEntity is not cached, so each later call asks Params again.
        if (entity == null && params != null) {
            entity = params.getHttpEntity();
        }
    }

    @Override
    public boolean checkBodySafe() throws AuthException {
        // With no params there is nothing to check, so the body counts as safe.
        return params != null ? params.contentSafe() : true;
    }

    @Override
    public byte[] getBody() throws AuthException {
        checkEntity();
        return entity != null ? entity.getBytes() : null;
    }

    @Override
    public String getBodyContentType() {
        checkEntity();
        // Falls back to the base class's content type when there is no body or the body gives
        // none.
        return entity != null && entity.getContentType() != null ? entity.getContentType() : super.getBodyContentType();
    }

    @Override
    public long getContentLength() {
        checkEntity();
        // Zero when there is no body.
        return entity != null ? entity.getContentLength() : 0;
    }

    @Override
    public boolean isEmpty() throws AuthException {
        checkEntity();
        return entity == null;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, AuthException {
        checkEntity();
        if (entity != null) {
            entity.writeTo(out);
        }
    }
}
