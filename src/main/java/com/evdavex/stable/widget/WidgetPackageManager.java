/*
 * Manages the widget files unpacked under the app's data directory. It records the app version and
 * sub-version they belong to in the "inc_package" shared preferences. init must run first, because
 * every path and preference lookup goes through the stored application context. A full install
 * copies every "assets/widget/" entry from the app's own APK on a background thread. recover
 * deletes the installed files and then reinstalls, scaling both phases into one 0–100 progress.
 * Incremental packages go through WidgetExtractor and record a sub-version; CallbackWrapper saves
 * the current app version when an install succeeds.
 */
package com.evdavex.stable.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdavex.stable.log.Clock;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.NetworkUtils;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.util2.ThreadNames;
import com.evdavex.stable.web2.AppEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class WidgetPackageManager {

    /**
     * Created once by init; getContext reads its application context.
     */
    private static WidgetPackageManager instance;
    /**
     * Set before a background install or recover thread starts and cleared when copyWidgetAssets
     * ends; checked so a second job is not started while it is set.
     */
    private static boolean installing = false;
    /**
     * Time of the last forwarded progress report, shared by every caller of reportProgress.
     */
    private static long lastReportTime;

    private Context appContext;

    /**
     * Returns false when NetworkUtils.isAvailable reports false. Otherwise it returns true only if
     * the files already match the current app version, and it starts a background install when
     * they do not.
     */
    public static boolean installOnStart(ProgressCallback callback) {
        if (!NetworkUtils.isAvailable(getContext())) {
            return false;
        }
        return installIfNeeded(callback);
    }

    public static boolean recover(ProgressCallback callback) {
        return startRecoverAsync(callback);
    }

    public static String getWidgetDir() {
        return getWidgetPath();
    }

    /**
     * Only builds the path; nothing here creates the directory.
     */
    public static String getPrivacyDir() {
        return getContext().getApplicationInfo().dataDir + File.separator + "app_privacy";
    }

    /**
     * Returns -1 when the stored version differs from the app or no sub_version is stored; a
     * successful full install stores 0 through saveCurrentVersion.
     */
    public static int getSubVersion() {
        if (isVersionChanged()) {
            return -1;
        }

        return getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE).getInt("sub_version", -1);
    }

    /**
     * Refuses with false unless a base install for the current version exists. The sub-version is
     * saved only when extraction returns true. An exception is reported as onFinished(false,
     * message), while a missing archive returns false with no onFinished.
     */
    public static boolean installPackage(int subVersion, String assetPath, ProgressCallback callback) {
        if (getSubVersion() < 0) {
            return false;
        }
        boolean result = false;
        try {
            result = WidgetExtractor.extractWidget(assetPath, getWidgetPath(), callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinished(false, e.getMessage());
            }
        }
        if (result) {
            saveSubVersion(subVersion);
        }
        return result;
    }

    public static boolean isInstalling() {
        return installing;
    }

    /**
     * Equals getSubVersion() >= 0, since getSubVersion already returns -1 after a version change.
     */
    public static boolean isInstalled() {
        if (isVersionChanged()) {
            return false;
        }

        return getSubVersion() >= 0;
    }

    /**
     * Returns false if a job is running or no callback is given. It returns true before the work
     * finishes when a thread is started.
     */
    private static boolean startRecoverAsync(final ProgressCallback callback) {
        if (isInstalling()) {
            return false;
        }

        if (callback == null) {
            return false;
        }

        // A sub-version of 0 (base install only) or -1 (none) leaves nothing to remove, so success
        // with size 0 is reported at once and no files are touched.
        if (getSubVersion() <= 0) {
            callback.onSize(0);
            callback.onFinished(true, "success");
            return true;
        }

        setInstalling(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // removal of the installed files takes the first 15% of the progress
                recoverInto(null, new ProgressCallback() {
                    @Override
                    public void onProgress(double live) {
                        // Example: half-way through deletion, live 50 becomes 7.5 after scaling,
                        // before rounding.
                        callback.onProgress(StringUtils.round(live * 0.15f));
                    }

                    @Override
                    public void onSize(long size) {
                        callback.onSize(size);
                    }
                });

                // Only onFinished and onProgress are overridden. The caller therefore gets the
                // size from the deletion phase, and a single onFinished, from the copy phase.
                ProgressCallback wrapper = new ProgressCallback() {
                    @Override
                    public void onFinished(boolean isSuccess, String msg) {
                        callback.onFinished(isSuccess, msg);
                    }

                    @Override
                    public void onProgress(double live) {
                        // Example: copy progress 40 maps to 15 + 34 = 49, and 100 maps to 100.
                        callback.onProgress(StringUtils.round(15.0f + 0.85f * live));
                    }
                };

                // Wrapping makes a successful copy save the current app version before the caller
                // is told.
                copyWidgetAssets(null, new CallbackWrapper(wrapper));
                setInstalling(false);
            }
        }, "Engine-doPackageRecover-" + ThreadNames.nextId()).start();
        return true;
    }

    /**
     * A null or empty dstDir means the default widget path. The total size is reported first, then
     * the files are deleted with throttled progress. Clearing the version makes isVersionChanged
     * see a change unless the app's version name is "0.0.0", so the next installIfNeeded
     * reinstalls.
     */
    private static void recoverInto(String dstDir, final ProgressCallback callback) {
        try {
            Clock.nowMillis();
            if (StringUtils.isEmpty(dstDir)) {
                dstDir = getWidgetPath();
            }
            File widgetDir = new File(dstDir);

            long browseFilesSize = 0;
            if (widgetDir.exists()) {
                browseFilesSize = FileUtils.sizeOf(widgetDir);
            }

            if (callback != null) {
                callback.onSize(browseFilesSize);
            }

            if (browseFilesSize > 0) {
                FileUtils.deleteWithProgress(widgetDir, new FileUtils.FileSizeListener(browseFilesSize) {
                    @Override
                    public void onProgress(double rate, File file) {
                        reportProgress(rate, callback);
                    }
                });
            }

            if (browseFilesSize > 0) {
                clearVersion();
            }

            if (callback != null) {
                callback.onFinished(true, "success");
            }
            Clock.nowMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing on failure, too, forces a reinstall on the next start after a partial
            // delete.
            clearVersion();
        }
    }

    /**
     * On a version change it starts the install and returns false at once; it does not wait for
     * the result.
     */
    private static boolean installIfNeeded(ProgressCallback callback) {
        if (isVersionChanged()) {
            installAsync(new CallbackWrapper(callback));
            return false;
        }

        return getSubVersion() >= 0;
    }

    private static void installAsync(final ProgressCallback callback) {

        // When a job is already running, the callback is never called.
        if (isInstalling()) {
            return;
        }

        setInstalling(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                copyWidgetAssets(null, callback);
            }
        }, "Engine-doPackageInstalleAsyn-" + ThreadNames.nextId()).start();
    }

    /**
     * The source archive is the APK at sourceDir, and the default destination is the widget path.
     */
    private static void copyWidgetAssets(String dstDir, final ProgressCallback callback) {

        try {
            Clock.nowMillis();

            if (StringUtils.isEmpty(dstDir)) {
                dstDir = getWidgetPath();
            }

            String assetPath = getContext().getApplicationInfo().sourceDir;
            copyAssets(new File(assetPath), new File(dstDir), callback);

            if (callback != null) {
                callback.onFinished(true, "success");
            }

            Clock.nowMillis();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinished(false, "" + e.getMessage());
            }
        } finally {
            // Runs on success and failure alike, so a thrown exception cannot leave the installing
            // flag set.
            setInstalling(false);
        }

    }

    /**
     * Copies only entries under "assets/widget/", with that text removed from the target name.
     * Progress goes through reportProgress and is therefore throttled.
     */
    private static void copyAssets(File assetFile, File widgetDir, ProgressCallback callback) throws IOException {
        if (!assetFile.exists()) {
            return;
        }

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(assetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == zipFile) {
            return;
        }

        // Only widget entries are summed, so the total matches the bytes this loop counts.
        final long size = sumWidgetSize(zipFile);
        if (null != callback) {
            callback.onSize(size);
        }
        long current = 0;
        ArrayList<? extends ZipEntry> list = Collections.list(zipFile.entries());
        byte[] buff = new byte[8 * 1024];
        for (ZipEntry entry : list) {
            String entryName = entry.getName();
            if (!entryName.startsWith("assets/widget/")) {
                continue;
            }

            String targetName = entryName.replace("assets/widget/", "");
            File targetFile = new File(widgetDir, targetName);
            // Same canonical-path rule as in WidgetExtractor: an entry resolving outside widgetDir
            // aborts the copy with an IOException.
            if (!isWithinDir(widgetDir, targetFile)) {
                throw new IOException("Entry outside of target directory: " + entryName);
            }
            if (entry.isDirectory()) {
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                continue;
            }
            long siz = entry.getSize();
            File parent = targetFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(targetFile);
            FileUtils.copyEntry(zipFile, entry, fos, buff);
            FileUtils.flush(fos);
            FileUtils.closeQuietly(fos);
            current += siz;
            reportProgress(StringUtils.percent(current, size), callback);
        }
        FileUtils.closeQuietly(zipFile);

    }

    /**
     * Same rule as WidgetExtractor.isWithinDir: the target must equal the base or lie under the
     * base followed by a separator.
     */
    private static boolean isWithinDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * ZipEntry.getSize returns -1 for an unknown size, and that value is added as is. An exception
     * during iteration is printed, and the partial sum is returned.
     */
    static long sumWidgetSize(ZipFile zipFile) {
        Clock.nowMillis();
        long totalSize = 0;
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (!entryName.startsWith("assets/widget/")) {
                    continue;
                }
                totalSize += entry.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Clock.nowMillis();
        return totalSize;
    }

    /**
     * Counts every entry, not only widget ones; WidgetExtractor uses it for its archives.
     */
    static long sumAllEntrySize(ZipFile zipFile) {
        Clock.nowMillis();
        long totalSize = 0;
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                totalSize += entry.getSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Clock.nowMillis();
        return totalSize;
    }

    /**
     * Stores the app's name and code with sub-version 0, which marks a base install as present.
     */
    static void saveCurrentVersion() {
        saveVersion(AppEnvironment.getInstance().getVersionName(), AppEnvironment.getInstance().getVersionCode(), 0);
    }

    static void clearVersion() {
        SharedPreferences sp = getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("version_name");
        editor.remove("version_code");
        editor.remove("sub_version");
        editor.commit();
    }

    /**
     * A null name and code 0 make saveVersion write only sub_version.
     */
    static void saveSubVersion(int subVersion) {
        saveVersion(null, 0, subVersion);
    }

    /**
     * Skips a code of 0 or less, a negative sub-version and an empty name, so those stored values
     * stay. commit writes synchronously.
     */
    private static void saveVersion(String name, int code, int subVersion) {
        SharedPreferences sp = getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (code > 0) {
            editor.putInt("version_code", code);
        }
        if (subVersion >= 0) {
            editor.putInt("sub_version", subVersion);
        }
        if (!TextUtils.isEmpty(name)) {
            editor.putString("version_name", name);
        }
        editor.commit();
    }

    /**
     * Reports a change when the stored name differs from the app's (default "0.0.0"), or when a
     * positive stored code is lower than the app's. Example: stored code 12 with app code 13
     * counts as changed.
     */
    private static boolean isVersionChanged() {
        SharedPreferences sp = getContext().getSharedPreferences("inc_package", Context.MODE_PRIVATE);
        String versionName = sp.getString("version_name", "0.0.0");
        String appVersionName = AppEnvironment.getInstance().getVersionName();

        int versionCode = sp.getInt("version_code", 0);
        int appVersionCode = AppEnvironment.getInstance().getVersionCode();

        boolean newVersion = (versionName != null && !appVersionName.equals(versionName));

        boolean newVersionCode = (versionCode > 0 && appVersionCode > versionCode);
        return newVersion || newVersionCode;
    }

    /**
     * The path ends with a separator, e.g. dataDir + "/widget/".
     */
    private static String getWidgetPath() {
        String dataDir = getContext().getApplicationInfo().dataDir;
        return dataDir + File.separator + "widget" + File.separator;
    }

    private static void setInstalling(boolean installing) {
        WidgetPackageManager.installing = installing;
    }

    /**
     * Only the first call takes effect, and it stores the application context rather than the
     * given one.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new WidgetPackageManager(context.getApplicationContext());
        }
    }

    /**
     * Throws NullPointerException if init has not run.
     */
    static Context getContext() {
        return instance.appContext;
    }

    // at most one update every 32 ms; the final 100% always goes through
    static void reportProgress(double rate, ProgressCallback callback) {
        if (callback == null) {
            return;
        }
        // Example: after a report at time 100, rate 40 at 120 is dropped, while rate 100 at 125 is
        // forwarded.
        long curTime = Clock.currentMillis();
        if (curTime - lastReportTime < 32 && (rate < 100.0)) {
            return;
        }
        lastReportTime = curTime;
        callback.onProgress(rate);
    }

    private WidgetPackageManager(Context ctx) {
        this.appContext = ctx;
    }

    /**
     * Forwards each call only when next is non-null. On success it saves the current app version
     * first, so isVersionChanged is already false when the caller hears of it.
     */
    private static class CallbackWrapper extends ProgressCallback {
        ProgressCallback next;

        CallbackWrapper(ProgressCallback cb) {
            this.next = cb;
        }

        @Override
        public void onSize(long size) {
            if (this.next != null) {
                this.next.onSize(size);
            }
        }

        @Override
        public void onProgress(double live) {
            if (this.next != null) {
                this.next.onProgress(live);
            }
        }

        @Override
        public void onFinished(boolean isSuccess, String msg) {
            if (isSuccess) {
                WidgetPackageManager.saveCurrentVersion();
            }
            if (this.next != null) {
                this.next.onFinished(isSuccess, msg);
            }
        }
    }
}
