/*
 * Unpacks a widget archive from a file path into a destination directory, stripping "widget/" from
 * entry names, then deletes the archive. Entries are either copied byte for byte or, when
 * needsDecode selects them, read whole and passed through Crypto.decode before writing. The
 * optional callback gets onSize with the sum of every entry's size, onProgress after each file,
 * and onFinished(true) once all entries are written. A missing file, null destination or
 * unreadable zip returns false without onFinished.
 */
package com.evdavex.stable.widget;

import com.evdavex.stable.config2.FeatureFlags;
import com.evdavex.stable.security.Crypto;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class WidgetExtractor {

    static boolean extractWidget(String widgetFile, String widgetDst, ProgressCallback callback) throws IOException {
        return extractWidgetFile(widgetFile, widgetDst, callback);
    }

    private static boolean extractWidgetFile(String widgetFile, String widgetDst, ProgressCallback callback) throws IOException {
        File file = new File(widgetFile);
        if (!file.exists()) {
            return false;
        }
        if (widgetDst == null) {
            return false;
        }

        ZipFile zipFile = null;
        // A file that cannot be opened as a zip is reported by printing the stack trace and
        // returning false, not by throwing.
        try {
            zipFile = new ZipFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == zipFile) {
            return false;
        }
        // The total counts all entries, directories included, and is the denominator for the
        // percentages below.
        final long size = WidgetPackageManager.sumAllEntrySize(zipFile);
        if (null != callback) {
            callback.onSize(size);
        }
        long current = 0;
        ArrayList<? extends ZipEntry> list = Collections.list(zipFile.entries());
        byte[] buff = new byte[8 * 1024];
        for (ZipEntry entry : list) {
            String entryName = entry.getName();
            // String.replace removes every occurrence, not only a leading one, so
            // "widget/res/widget/a" becomes "res/a".
            String targetName = entryName.replace("widget/", "");
            File targetFile = new File(widgetDst, targetName);
            // Canonical paths are compared, so a name such as "../x" that resolves outside
            // widgetDst aborts the whole extraction with an IOException; files already written
            // stay on disk.
            if (!isWithinDir(new File(widgetDst), targetFile)) {
                throw new IOException("Entry outside of target directory: " + entryName);
            }
            if (entry.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                continue;
            }
            File parent = targetFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            Closeable closeable;
            // For decoded entries the tracked closeable is the zip input stream, because
            // writeDecoded closes its own output; otherwise it is the output stream.
            if (needsDecode(entryName)) {
                InputStream inputStream = zipFile.getInputStream(entry);
                closeable = inputStream;
                writeDecoded(inputStream, targetFile);
            } else {
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                closeable = fileOutputStream;
                FileUtils.copyEntry(zipFile, entry, fileOutputStream, buff);
                FileUtils.flush(fileOutputStream);
            }
            FileUtils.closeQuietly(closeable);
            // Example: after 2048 of 8192 bytes, 2048 * 1.0 / 8192 * 100 = 25 is passed through
            // StringUtils.round.
            current += entry.getSize();
            if (null != callback) {
                callback.onProgress(StringUtils.round(current * 1.0F / size * 100));
            }
        }

        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The source archive is removed only after every entry is written; the result of delete is
        // not checked.
        file.delete();
        if (null != callback) {
            callback.onFinished(true, "success");
        }
        return true;
    }

    /**
     * Loads the whole entry into memory before decoding, so memory use grows with entry size; a
     * null read leaves an empty target file.
     */
    private static void writeDecoded(InputStream inputStream, File targetFile) throws IOException {
        FileOutputStream os = null;
        os = new FileOutputStream(targetFile);
        byte[] data = FileUtils.readBytes(inputStream);
        if (null != data) {
            byte[] writeBuf = Crypto.decode(data);
            os.write(writeBuf);
        }
        FileUtils.flush(os);
        FileUtils.closeQuietly(os);
    }

    /**
     * Example: base /d/widget gives the prefix /d/widget/, so /d/widget/a passes but /d/widgetx/a
     * fails, even though it starts with the text /d/widget.
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    private static boolean needsDecode(String entryName) {
        // With the feature flag off nothing is decoded; otherwise an entry is decoded if Crypto
        // marks its decoded name as encoded, or if the name contains config.xml or key.xml
        // anywhere.
        if(!FeatureFlags.isEncryptEnabled()) return false;
        return Crypto.isEncoded(Crypto.decodeText(entryName)) || entryName.contains("config.xml") || entryName.contains("key.xml");
    }
}
