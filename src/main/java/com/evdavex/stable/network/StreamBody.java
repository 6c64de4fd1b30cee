/*
 * ResponseBody over a single InputStream. getContent hands out that same stream rather than a new
 * one, so release closes it for every holder. release ignores a null stream and prints any
 * IOException.
 */
package com.evdavex.stable.network;

import com.evdavex.stable.body.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

public class StreamBody extends ResponseBody {
    private InputStream stream;

    @Override
    public void release() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public InputStream getContent() throws IOException {
        return this.stream;
    }
}
