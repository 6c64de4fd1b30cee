/*
 * Carries one WebView console message or renderer failure for error reporting. It either wraps a
 * ConsoleMessage or stands alone with values supplied through setters. Each getter prefers the
 * ConsoleMessage when present and otherwise uses the stored fields, so the setters only matter for
 * instances built from a source file alone. describe produces the text used in reports.
 */
package com.evdavex.stable.h5;

import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;

import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.util2.StringUtils;

public final class ConsoleErrorInfo {

    private int level = Log.INFO;
    private int lineNumber = 1;
    private String fallbackMessage;
    private boolean fatal;

    public final ConsoleMessage consoleMessage;
    private final String sourceFile;

    /**
     * Reached only when consoleMessage is non-null. A source id longer than two characters is
     * shortened to its resolved file name. If that name starts with "download", an http source
     * shows its host and a file source shows its path instead.
     */
    private final String buildDescription() {
        String sourceId = getSourceId();
        String message = sourceId;
        if (sourceId.length() > 2) {
            String mime = FileUtil.getMimeTypeFromUrl(sourceId);
            if (mime == null) {
                mime = "text/html";
            }
            String filename = FileUtil.resolveFileName(sourceId, null, mime);
            if (filename.startsWith("download")) {
                Uri uri = Uri.parse(sourceId);
                String scheme = uri.getScheme();
                if (scheme != null && scheme.startsWith("http")) {
                    message = uri.getHost();
                } else if (scheme != null && scheme.startsWith("file")) {
                    message = uri.getPath();
                }
            } else {
                message = filename;
            }
        }
        return consoleMessage.message() + " at " + message + ":" + getLineNumber();
    }

    public final String getMessage() {
        return consoleMessage != null ? consoleMessage.message() : fallbackMessage;
    }

    public final void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setFallbackMessage(String fallbackMessage) {
        this.fallbackMessage = fallbackMessage;
    }

    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }

    public final int getLineNumber() {
        return consoleMessage != null ? consoleMessage.lineNumber() : lineNumber;
    }

    public final String describe() {
        // Without a ConsoleMessage, a fatal entry returns the fallback text alone. Otherwise " at
        // file:line" is added when a source file exists; for example, fallback "boom", source
        // "a.html" and the default line give "boom at a.html:1".
        return consoleMessage != null ? buildDescription() : isFatal() ? fallbackMessage : fallbackMessage + (sourceFile != null ? " at " + sourceFile + ":" + getLineNumber() : "");
    }

    public final int getLevel() {
        return consoleMessage != null ? AppLogger.toPriority(consoleMessage.messageLevel()) : level;
    }

    public boolean isFatal() {
        return fatal;
    }

    public final String getSourceId() {
        String s = consoleMessage != null ? consoleMessage.sourceId() : null;
        // An empty or missing console source id falls back to the constructor's source file, and
        // then to "VM".
        return StringUtils.isEmpty(s) ? sourceFile != null ? sourceFile : "VM" : s;
    }

    public ConsoleErrorInfo(ConsoleMessage consoleMessage, String sourceFile) {
        this.sourceFile = sourceFile;
        this.consoleMessage = consoleMessage;
    }

    public ConsoleErrorInfo(String sourceFile) {
        this(null, sourceFile);
    }
}
