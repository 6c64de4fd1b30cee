/*
 * Builds a multipart/form-data body whose file contents stay on disk. The constructor turns each
 * field into one encoded byte part, and each file into a header, the File and a CRLF, in that
 * order. It ends with the closing boundary and sums the lengths in advance. getContent then chains
 * one stream per part in the same order and opens the files only at that point. The length taken
 * from File.length at construction is sent as is, so a file should not change between construction
 * and reading.
 */
package com.evdavex.stable.body;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data body of text fields and files; the files are read while it is written.
 */
public class MultipartBody extends ResponseBody {
    /**
     * Fixed per body from nanoTime; every part header and the content type use the same value.
     */
    private final String boundary = "----EvdavexFormBoundary" + Long.toHexString(System.nanoTime());
    private final List<Object> parts = new ArrayList<>();
    private final Charset charset;

    public MultipartBody(Map<String, String> fields, Map<String, File> files, String charset) {
        // A null or empty name means UTF-8; an unknown name makes Charset.forName throw.
        this.charset = Charset.forName(charset == null || charset.isEmpty() ? "UTF-8" : charset);
        long length = 0;
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Field "a" with value "1" becomes "--B", CRLF, the Content-Disposition line with
                // name="a", a blank line, "1" and a CRLF, where B is the boundary.
                byte[] part = (this.head(field.getKey(), null, null) + field.getValue() + "\r\n").getBytes(this.charset);
                this.parts.add(part);
                length += part.length;
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                // The MIME type is guessed from the file name; an unknown extension falls back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
                byte[] head = this.head(file.getKey(), file.getValue().getName(), type != null ? type : "application/octet-stream").getBytes(this.charset);
                this.parts.add(head);
                this.parts.add(file.getValue());
                this.parts.add("\r\n".getBytes(this.charset));
                // The 2 counts the CRLF after the file. File.length is 0 for a missing file, which
                // fails later in getContent.
                length += head.length + file.getValue().length() + 2;
            }
        }
        byte[] end = ("--" + this.boundary + "--\r\n").getBytes(this.charset);
        this.parts.add(end);
        // Total = all parts + the closing "--boundary--" line.
        this.setContentLength(length + end.length);
        this.setContentType("multipart/form-data; boundary=" + this.boundary);
    }

    /**
     * Content-Disposition always comes first. The blank line appended at the end separates the
     * headers from the data.
     */
    private String head(String name, String fileName, String type) {
        StringBuilder head = new StringBuilder("--").append(this.boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            head.append("; filename=\"").append(fileName).append('"');
        }
        head.append("\r\n");
        // Only files pass a type, so text fields go without a Content-Type header.
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        return head.append("\r\n").toString();
    }

    @Override
    public InputStream getContent() throws IOException {
        List<InputStream> streams = new ArrayList<>();
        for (Object part : this.parts) {
            // Every file is opened here, before any byte is read, so a missing file throws
            // FileNotFoundException from getContent itself.
            streams.add(part instanceof File ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part));
        }
        // SequenceInputStream reads the streams in list order and closes each one when it reaches
        // its end.
        return new SequenceInputStream(Collections.enumeration(streams));
    }
}
