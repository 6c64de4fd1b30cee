/*
 * Streams a GET answer straight to disk instead of into memory. onCreated runs first and decides
 * whether to send a Range header. handleResponse then picks the file, writes the body and reports
 * progress, and deliverResponse swaps the body for the saved path. savePath starts as the
 * requested target and ends as the absolute path actually written, which HttpClient reads after
 * success.
 */
package com.uzmap.pkg.uzkit.request;

import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.evdavex.stable.error2.ExpiredException;
import com.evdavex.stable.net.NetError;
import com.evdavex.stable.net.RawResponse;
import com.evdavex.stable.network.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

/**
 * A GET that writes the answer into a file: the save path when set, else a file in the default
 * save folder named after the answer (Content-Disposition, else the URL's last segment, else a
 * hash with the extension "bin"). With resume allowed, a partly written save path is continued
 * with a Range request. The result's data is the saved file's path.
 */
public class HttpDownload extends Request {
    private String savePath;
    private String defaultSavePath;
    private boolean allowResume;

    public HttpDownload(String url) {
        super(Method.GET, url);
        // The body goes to a file, so caching the answer is turned off for every download.
        setShouldCache(false);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setDefaultSavePath(String defaultSavePath) {
        this.defaultSavePath = defaultSavePath;
    }

    public void setAllowResume(boolean allowResume) {
        this.allowResume = allowResume;
    }

    @Override
    public void onCreated() {
        super.onCreated();
        File file = savePath != null ? new File(savePath) : null;
        if (allowResume && file != null && file.isFile() && file.length() > 0) {
            // Example: 1000 bytes already saved gives "bytes=1000-", which asks only for the rest.
            addHeader("Range", "bytes=" + file.length() + "-");
        } else {
            // The header is removed in the other case so a reused request never keeps a Range from
            // an earlier run.
            removeHeader("Range");
        }
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException, NetError {
        int status = response.getStatusCode();
        File saved = savePath != null ? new File(savePath) : null;
        if (status == 416 && allowResume && saved != null && saved.isFile()) {
            // Nothing left past the bytes already saved: the file is complete.
            response.setStatusCode(200);
            deliverProgress(saved.length(), saved.length());
            return true;
        }
        if (status < 200 || status > 299) {
            // The stack reads an error answer as the result's body.
            return false;
        }
        File file = savePath != null ? new File(savePath) : new File(defaultSavePath != null ? defaultSavePath : ".", fileName(response));
        // The file is appended to only on a 206. A 200 means the server sent everything, so the
        // file is rewritten from the start even when resume was asked for.
        boolean append = status == 206 && file.isFile();
        long current = append ? file.length() : 0;
        long length = response.getBody().getContentLength();
        // Example: 1000 bytes kept plus a Content-Length of 500 gives a total of 1500; an unknown
        // length (-1) leaves the total at -1.
        long total = length >= 0 ? current + length : -1;
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = response.getBody().getContent();
        OutputStream out = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8192];
            long last = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancellation is checked once per buffer, so a cancel stops within 8192 bytes.
                // The finally closes the file and leaves the written part on disk for a later
                // resume.
                if (isCanceled()) {
                    throw new ExpiredException();
                }
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.uptimeMillis();
                if (now - last >= getMinGapTime()) {
                    last = now;
                    deliverProgress(total, current);
                }
            }
        } finally {
            out.close();
        }
        savePath = file.getAbsolutePath();
        // After a completed loop, a final report is always sent. With an unknown total, the bytes
        // written serve as the total, which gives 100 percent.
        deliverProgress(total < 0 ? current : total, current);
        return true;
    }

    @Override
    protected void deliverResponse(RawResponse response) {
        // The saved path replaces the body, encoded in the platform default charset, so the
        // result's data is that path.
        byte[] path = savePath != null ? savePath.getBytes() : null;
        super.deliverResponse(new RawResponse(response.statusCode, path, response.headers, response.notModified, response.networkTimeMs));
    }

    private String fileName(HttpResponse response) {
        String disposition = response.getContentDisposition();
        if (disposition != null) {
            int index = disposition.indexOf("filename=");
            if (index >= 0) {
                // Example: 'attachment; filename="a.pdf"; size=3' gives 'a.pdf; size=3' once the
                // quotes are removed, then 'a.pdf' after cutting at the semicolon.
                String name = disposition.substring(index + 9).replace("\"", "").trim();
                int end = name.indexOf(';');
                name = end >= 0 ? name.substring(0, end) : name;
                name = new File(name).getName();
                if (name.length() > 0) {
                    return name;
                }
            }
        }
        String path = android.net.Uri.parse(getOriginUrl()).getLastPathSegment();
        // The segment needs a dot after its first character: "a%20b.pdf" is taken and decoded to
        // "a b.pdf", while "data" or ".cfg" fall through.
        if (path != null && path.indexOf('.') > 0) {
            try {
                return new File(URLDecoder.decode(path, "UTF-8")).getName();
            } catch (Exception e) {
                return path;
            }
        }
        String type = response.getContentType();
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type.split(";")[0].trim()) : null;
        // This is the last resort. For example, a type of "image/png; charset=x" gives the URL's
        // hex hash with "png" appended, and an unknown type gives "bin".
        return Integer.toHexString(getOriginUrl().hashCode()) + "." + (extension != null ? extension : "bin");
    }
}
