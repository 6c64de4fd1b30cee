package com.evdavex.stable.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.evdavex.stable.appcontext.AppContext;
import com.evdavex.stable.log.AppLogger;
import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.web2.AppEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    static Cache<byte[]> bytesCache = new BoundedCache<>(20);
    /**
     * Accumulates deleted byte counts across a whole deleteWithProgress walk; one instance is
     * passed to every recursive call, so bytesDone keeps growing over the entire tree.
     */
    public static abstract class FileSizeListener {
        /**
         * Denominator for progress, supplied by the caller when the listener is created.
         */
        private final long totalBytes;
        private long bytesDone;

        public FileSizeListener(long totalBytes) {
            this.bytesDone = 0;
            this.totalBytes = totalBytes;
        }

        public abstract void onProgress(double progress, File file);

        /**
         * Adds this file's size to the running total and passes StringUtils.ratio(bytesDone,
         * totalBytes) to onProgress; with totalBytes 1000 and two 250-byte files, bytesDone
         * becomes 250 and then 500.
         */
        void report(long size, File file) {
            bytesDone += size;
            double progress = StringUtils.ratio(bytesDone, totalBytes);
            onProgress(progress, file);
        }
    }
    /**
     * 将assets中的文件拷贝到缓存目录，并返回其file://地址
     */
    public static String getAssetFileUri(Context ctx, String url) {
        // 如果为空，则直接返回
        if (StringUtils.isEmpty(url)) {
            return url;
        }

        try {
            // The asset path, with its prefix stripped, is appended to the external cache path, so
            // the cache mirrors the asset tree; the copy happens only when that file is missing,
            // and later calls reuse it.
            String path = FileUtils.resolveAssetPath(url);
            String cachePath = DeviceStorage.getExternalCachePath(ctx) + path;
            File file = new File(cachePath);
            if (!file.exists()) {
                // Parent directories must exist before copyAssetTo's FileOutputStream can create
                // the file.
                file.getParentFile().mkdirs();
                boolean success = FileUtils.copyAssetTo(path, file);
                if (!success) {
                    // A failed copy returns null, whereas an exception falls through to return the
                    // original url unchanged.
                    return null;
                }
            }
            return "file://" + cachePath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }
    public static boolean assetExists(Context ctx, String assetPath) {
        try {
            // Opening the asset is the existence test; the path is used as given, with no prefix
            // stripping, unlike fileOrAssetExists.
            InputStream stream = ctx.getAssets().open(assetPath);
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 根据 fileOrAssetPath 参数返回是否存在
     */
    public static boolean fileOrAssetExists(String fileOrAssetPath) {
        try {
            fileOrAssetPath = fileOrAssetPath.replace("file://", "");
            if (!FileUtils.isAssetPath(fileOrAssetPath)) {
                File file = new File(fileOrAssetPath);
                return file.exists();
            }

            // The asset prefix must be stripped because AssetManager.open expects a path relative
            // to the assets root.
            String assetPath = FileUtils.resolveAssetPath(fileOrAssetPath);
            try {
                InputStream stream = AppContext.getContext().getAssets().open(assetPath);
                stream.close();
                return true;
            } catch (Exception e) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }
    public static boolean isAssetReadable(String assetPath) {
        // Returns false for non-asset paths even when a local file exists; use exists to check
        // both.
        if (!isAssetPath(assetPath)) {
            return false;
        }
        assetPath = resolveAssetPath(assetPath);
        try {
            InputStream stream = AppContext.getContext().getAssets().open(assetPath);
            if (stream != null) {
                closeQuietly(stream);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Close that accepts null and ignores errors, so it can sit in finally blocks without
     * replacing the real result or exception.
     */
    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recursive byte total: 0 for null or missing, the file length for a file, and the sum over
     * children for a directory; a directory whose listFiles returns null counts as 0.
     */
    public static long sizeOf(File dir) {
        if ((dir == null) || (!dir.exists())){
            return 0;
        }
        if (dir.isFile()){
            return dir.length();
        }

        long total = 0;
        File[] subFiles = dir.listFiles();
        if (subFiles != null) {
            for (File file : subFiles){
                total += sizeOf(file);
            }
        }
        return total;
    }

    /**
     * 将assets中的文件拷贝到指定的文件中
     */
    public static boolean copyAssetTo(String assetPath, File desFile) {
        InputStream stream = null;
        OutputStream output = null;
        try {
            // openAssetStream returns null on failure, so copyStream then fails on the null stream
            // and the catch returns false; .zip and .svgz assets are gunzipped on the way, so
            // desFile receives the decompressed bytes.
            stream = openAssetStream(assetPath);
            output = new FileOutputStream(desFile);
            copyStream(stream, output);
            output.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (output != null) {
                // The output is closed before the delete to release the handle, and the partial
                // file is removed so a later exists() check in getAssetFileUri does not treat it
                // as a finished copy.
                closeQuietly(output);
                desFile.delete();
            }
            return false;
        } finally {
            closeQuietly(stream);
            closeQuietly(output);
        }
    }

    /**
     * 将流转换为字符串
     */
    public static String readStream(InputStream input) {
        byte[] data = null;
        try {
            data = readBytes(input);
        } catch (IOException e) {
            data = null;
            AppLogger.warnAcw("can not read string, input = " + input);
        }

        // Decodes with the platform default charset; a null or unreadable stream yields "" rather
        // than null.
        return data != null ? new String(data) : "";
    }
    /**
     * Streams one zip entry into fos; the buffer parameter lets a loop over many entries reuse one
     * array, and a null buffer gets a fresh 8192-byte one.
     */
    public static void copyEntry(ZipFile zipFile, ZipEntry entry, OutputStream fos, byte[] buffer) throws IOException {
        if (buffer == null) {
            buffer = new byte[8192];
        }
        InputStream stream = zipFile.getInputStream(entry);
        try {
            int count = 0;
            while ((count = stream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } finally {
            // Only the entry stream is closed here; fos stays open and belongs to the caller.
            closeQuietly(stream);
        }
    }
    public static boolean unzip(String zipFilePath, String destDirectory) {
        File file = new File(zipFilePath);
        if (!file.exists()) {
            return false;
        }
        ZipFile archive = null;
        Enumeration<? extends ZipEntry> entries = null;
        try {
            archive = new ZipFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            archive = null;
        }

        if (archive == null) {
            return false;
        }

        entries = archive.entries();
        while (entries.hasMoreElements()){
            ZipEntry entry = (ZipEntry)entries.nextElement();
            String fullPath = destDirectory + File.separator + entry.getName();
            // Entries whose resolved path lands outside destDirectory, for example a name like
            // ../x, are skipped rather than written.
            if (!isInsideDirectory(destDirectory + File.separator, fullPath)) {
                continue;
            }
            if (entry.isDirectory()){
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                String parentPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator));
                File parent = new File(parentPath);
                if (!parent.exists()){
                    parent.mkdirs();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(destDirectory + File.separator + entry.getName());
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    BufferedInputStream bis = new BufferedInputStream(archive.getInputStream(entry));
                    int count = 0;
                    byte[] buffer = new byte[4096];
                    while ((count = bis.read(buffer)) != -1){
                        bos.write(buffer, 0, count);
                    }
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any write failure stops the whole extraction and returns false; entries
                    // already written stay on disk.
                    return false;
                }
            }
        }

        try {
            archive.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Depth-first: children go before their directory, because File.delete only removes an empty
     * directory; individual delete failures are ignored.
     */
    public static void delete(File dir) {
        if (dir.isFile()) {
            dir.delete();
            return;
        }

        File[] contents = dir.listFiles();
        // listFiles gives null for a directory it cannot read; a delete of the directory itself is
        // still attempted.
        if ((contents == null) || (contents.length == 0)){
            dir.delete();
            return;
        }

        for (File file : contents){
            delete(file);
        }
        dir.delete();
    }

    /**
     * Deletes files whose lastModified is before refTime, in epoch milliseconds; lastModified 0
     * means the time is unknown or the file has vanished, so those are kept.
     */
    public static void deleteOlderThan(File dirOrFile, long refTime) {
        if (dirOrFile.isFile()) {
            long modified = dirOrFile.lastModified();
            if (modified > 0 && modified < refTime) {
                dirOrFile.delete();
            }
            return;
        }

        File[] contents = dirOrFile.listFiles();
        if ((contents == null) || (contents.length == 0)) {
            // An empty directory is removed regardless of its own age.
            dirOrFile.delete();
            return;
        }

        for (File child : contents) {
            deleteOlderThan(child, refTime);
        }
        // This succeeds only if every child was removed, so a directory still holding a newer file
        // survives.
        dirOrFile.delete();
    }

    public static void deleteWithProgress(File dir,  FileSizeListener progress) {
        if (dir.isFile()) {
            // The length is read before deleting, since a deleted file reports length 0;
            // directories themselves report nothing to the listener.
            long size = dir.length();
            dir.delete();
            if (progress != null) {
                progress.report(size, dir);
            }
            return;
        }

        File[] contents = dir.listFiles();
        if ((contents == null) || (contents.length == 0)){
            dir.delete();
            return;
        }

        for (File file : contents){
            deleteWithProgress(file, progress);
        }
        dir.delete();
    }

    /**
     * Memoized result of getCacheDirPath for the process lifetime; a null result is stored as
     * null, so the lookup runs again on the next call.
     */
    static String cacheDir;
    public static final String getCacheDirPath(Context ctx) {
        if (cacheDir != null) {
            return cacheDir;
        }

        // External cache is preferred; getExternalCacheDir returns null when shared storage is
        // unavailable, and the internal cache directory is used then.
        File cacheRoot = ctx.getExternalCacheDir();
        if (cacheRoot == null) {
            cacheRoot = ctx.getCacheDir();
        }

        String path = null;
        if (cacheRoot != null) {
            // The trailing separator lets callers append a file name directly.
            path = cacheRoot.toString() + File.separator;
        }
        cacheDir = path;
        return path;
    }

    private static InputStream wrapGzipIfNeeded(String path, InputStream stream) throws IOException {
        // The extension alone decides: .zip and .svgz are read as gzip streams, not as zip
        // archives, and every other path passes through unchanged.
        if (path.endsWith(".zip") || path.endsWith(".svgz")){
            stream = new GZIPInputStream(stream);
        }
        return stream;
    }
    public static InputStream openAppIcon() {
        int resId = AppEnvironment.getInstance().getApplicationInfo().icon;
        // icon is 0 when the application declares none, which gives null rather than a lookup of
        // resource 0.
        return resId > 0 ? openRawResource(resId) : null;
    }
    public static InputStream openContentUri(Uri uri) {
        InputStream stream = null;
        try {
            ContentResolver cr = AppContext.getContext().getContentResolver();
            // Any exception from the ContentResolver gives null plus a warning, so callers test
            // for null instead of catching.
            stream = cr.openInputStream(uri);
        } catch (Exception e) {
            stream = null;
            AppLogger.warnAcw("IoUtils.openContentResolver: " + uri + " not found!");
        }
        return stream;
    }

    public static InputStream openRawResource(int resId) {
        InputStream stream = null;
        try {
            Context ctx = AppContext.getContext();
            stream = ctx.getResources().openRawResource(resId);
        } catch (Exception e) {
            AppLogger.warnAcw("IoUtils.openResources: " + resId + " not found!");
            stream = null;
        }
        return stream;
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        return readBytesWithBufferSize(is, 8192);
    }
    /**
     * Reads until read returns -1, appending each chunk to a ByteArrayBuilder constructed with
     * bufSize * 5 (40960 for the default 8192); a null stream throws instead of giving an empty
     * array.
     */
    public static byte[] readBytesWithBufferSize(InputStream is, int bufSize) throws IOException {
        if (is == null) {
            throw new IOException("InputStream can not be null");
        }
        ByteArrayBuilder builder = new ByteArrayBuilder(bufSize * 5);
        byte[] buffer = new byte[bufSize];
        while(true) {
            int length = is.read(buffer);
            if (-1 == length) {
                break;
            }
            builder.append(buffer, 0, length);
        }
        return builder.toByteArray();
    }

    public static String readStringWithCharset(InputStream input, String charsetName) {
        byte[] data = null;
        try {
            data = readBytes(input);
        } catch (IOException e) {
            data = null;
            AppLogger.warnAcw("IoUtils can not read string, input=" + input + ", charset=" + charsetName);
        }

        String string = "";
        // A null or empty charsetName, or one the platform does not support, falls back to the
        // default charset; a read failure gives "".
        if (charsetName == null || charsetName.length() == 0){
            string = data != null ? new String(data) : "";
            return string;
        }

        try {
            string = data != null ? new String(data, charsetName) : "";
        } catch (UnsupportedEncodingException e) {
            AppLogger.warnAcw("IoUtils unsupported encoding: " + charsetName);
            string = data != null ? new String(data) : "";
        }
        return string;
    }

    public static String readTextFromPath(String assetOrLocalPath, String charsetName) throws IOException {
        InputStream stream = openStream(assetOrLocalPath);
        // Returns null, not "", when openStream finds nothing; the stream is closed here because
        // readStringWithCharset leaves it open.
        String string = stream != null ? readStringWithCharset(stream, charsetName) : null;
        closeQuietly(stream);
        return string;
    }
    public static boolean flush(FileOutputStream fos) {
        try {
            if (fos != null) {
                // fsync through the file descriptor forces written data to the device; a null
                // stream counts as success.
                fos.getFD().sync();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String stringify(Object error) {
        return ThreadNames.toDisplayString(error);
    }

    /**
     * Missing parent directories and the file are created first; append true adds to the end,
     * false replaces the content, and FileWriter encodes with the platform default charset.
     */
    public static  boolean writeText(File file, String text, boolean append) throws IOException {
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();
        }


        FileWriter writer = new FileWriter(file, append);
        writer.write(text);
        writer.flush();
        closeQuietly(writer);
        return true;
    }

    public static boolean writeTextToPath(String filePath, String content, boolean append) throws IOException {
        File file = new File(filePath);
        return writeText(file, content, append);
    }

    /**
     * Copies until read returns -1, or 0, which happens only for an empty buffer; neither stream
     * is closed or flushed, so callers own both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buf = new byte[8192];
        int len = 0;
        while ((len = input.read(buf)) > 0) {
            output.write(buf, 0, len);
        }
    }
    public static boolean fileExists(String filePath) {
        try {
            File info = new File(filePath);
            return info.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static String normalizePath(String path) {
        return ThreadNames.normalizePath(path);
    }

    public static boolean isAssetPath(String path) {
        return PathUtils.isAssetPath(path);
    }

    public static String resolveAssetPath(String path) {
        return PathUtils.stripAndroidAssetPrefix(path);
    }
    public static boolean isAssetDirectory(String path) {
        try {
            path = path.replace("file://", "");
            // Non-asset paths use the file system, where a missing path gives false; an asset path
            // that cannot be opened, including one that does not exist, gives true.
            if (!FileUtils.isAssetPath(path)) {
                return new File(path).isDirectory();
            }
            String assetPath = FileUtils.resolveAssetPath(path);
            // 无法作为文件打开的assets路径视为目录
            try {
                InputStream stream = AppContext.getContext().getAssets().open(assetPath);
                stream.close();
                return false;
            } catch (Exception e) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static List<String> listFiles(String path) {
        List<String> files = new ArrayList<String>();
        try {
            String localPath = path.replace("file://", "");
            String[] subFiles = null;
            if (FileUtils.isAssetPath(localPath)) {
                String assetPath = FileUtils.resolveAssetPath(localPath);
                try {
                    Context ctx = AppContext.getContext();
                    subFiles = ctx.getAssets().list(assetPath);
                } catch (Exception e) {
                }
            } else {
                subFiles = new File(localPath).list();
            }

            if (subFiles == null) {
                return files;
            }

            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }

            for (String subFile : subFiles) {
                files.add(path + subFile);
            }
        }catch (Exception e) {

        }

        return files;
    }
    public static InputStream openAssetStream(String assetPath) {
        InputStream stream = null;
        try {
            // Stripping one leading slash makes "/x" and "x" name the same asset, since
            // AssetManager paths are relative; a lone "/" is left as is.
            assetPath = stripLeadingSlash(assetPath);
            stream = AppContext.getContext().getAssets().open(assetPath, AssetManager.ACCESS_BUFFER);
            stream = new BufferedInputStream(stream);
            // Gzip wrapping is decided from the path and applied over the buffered stream.
            stream = wrapGzipIfNeeded(assetPath, stream);
        } catch (Exception e) {
            stream = null;
            AppLogger.warnAcw("IO Utils OpenAssets: " + assetPath + " not found!");
        }

        return stream;
    }
    public static InputStream openFileStream(String filePath) {
        InputStream inputStream = null;
        try {
            String localPath = filePath.replaceFirst("file://", "");
            FileInputStream stream = new FileInputStream(localPath);
            inputStream = new BufferedInputStream(stream);
        } catch (Exception e) {
            inputStream = null;
            AppLogger.warnAcw("IO Utils OpenFile: " + filePath + " not found!");
        }
        return inputStream;
    }
    public static InputStream openStream(String assetOrLocalPath) throws IOException {
        if (StringUtils.isEmpty(assetOrLocalPath)) {
            return null;
        }

        Uri uri = null;
        uri = Uri.parse(assetOrLocalPath);
        String scheme = uri.getScheme();

        if ("file".equals(scheme)) {
            String uriPath = uri.getPath();
            if (isAssetPath(uriPath)) {
                return openAssetStream(resolveAssetPath(uriPath));
            }
            return openFileStream(uriPath);
        }  else if ("content".equals(scheme)){
               return openContentUri(uri);
        }else {
            return openFileStream(assetOrLocalPath);
        }
    }

    public static byte[] readBytesFromPath(String assetOrLocalPath) {
        byte[] bytes = null;
        InputStream stream = null;
        try {
            stream = openStream(assetOrLocalPath);
            // Null results both when the path cannot be opened and when reading fails, so callers
            // cannot tell the two apart.
            bytes = stream != null ? readBytes(stream) : null;
        } catch (Exception e) {
            bytes = null;
            AppLogger.warnAcw("can not read byte, input = " + assetOrLocalPath);
        } finally {
            closeQuietly(stream);
        }

        return bytes;
    }

    public static String readText(String assetOrLocalPath) {
        String string = null;
        InputStream stream = null;
        try {
            stream = openStream(assetOrLocalPath);
            // Decoded with the default charset through readStream; null means the path could not
            // be opened.
            string = stream != null ? readStream(stream) : null;
        } catch (Exception e) {
            e.printStackTrace();
            string = null;
        } finally {
            closeQuietly(stream);
        }

        return string;
    }



    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            // Canonical paths resolve .. and symbolic links, so base/../x fails the check; the
            // separator on the prefix keeps /data/out from accepting /data/outside.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // An error while resolving either path counts as outside, so unzip skips that entry.
            return false;
        }
    }

    private static String stripLeadingSlash(String path) {
        return path.length() <= 1 || path.charAt(0) != '/' ? path : path.substring(1);
    }

    public static boolean exists(String path) {
        return fileExists(path) || isAssetReadable(path);
    }

    /**
     * Name of a cache file for a url or path: the hex hash of it without query and fragment.
     */
    public static String hashKey(String url) {
        return ThreadNames.hexHashOf(PathUtils.stripQueryAndFragment(url));
    }

    /**
     * A name usable as one file name: separators and characters that file systems refuse become
     * "_".
     */
    public static String safeName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * A file:// url gives its path, an asset url stays as it is, anything else is returned
     * unchanged.
     */
    public static String toLocalPath(String path) {
        if (path != null && PathUtils.isFile(path) && !isAssetPath(path)) {
            return Uri.parse(path).getPath();
        }
        return path;
    }
}
