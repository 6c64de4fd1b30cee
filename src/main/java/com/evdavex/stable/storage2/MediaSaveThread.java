/*
 * Saves a local or remote media file to the device album on a background thread and reports the
 * outcome to the module caller. run picks the route from the source: addresses starting with
 * "http" go through an HttpDownload, and the download's callback finishes the save; other sources
 * are handled locally. Under scoped storage the file is handed to MediaSaver for the MediaStore.
 * Otherwise it is written to a camera path and announced with a media-scan broadcast. Every route
 * ends in notifyResult, which sends a JSON object with status and msg.
 */
package com.evdavex.stable.storage2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdavex.stable.util.DeviceStorage;
import com.evdavex.stable.util.MediaSaver;
import com.evdavex.stable.util2.FileUtil;
import com.evdavex.stable.util2.FileUtils;
import com.evdavex.stable.util2.JsonBuilder;
import com.evdavex.stable.util2.StringUtils;
import com.evdavex.stable.util2.ThreadNames;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.HttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 将本地或网络媒体文件保存到相册的线程
 */
public class MediaSaveThread extends Thread {
    /**
     * fileName only affects the base directory chosen in buildSavePath. The saved file's name
     * comes from source.
     */
    private final String fileName;
    private final String source;
    private final UZModuleContext moduleContext;

    /**
     * The scan broadcast is sent only for a successful save outside scoped storage. Any error
     * there is swallowed, so the caller still gets its JSON reply.
     */
    private void notifyResult(boolean result, String msg, File newFile, UZModuleContext moduleContext) {
        try {
            if (result && !DeviceStorage.isScopedStorageForApp()) {
                Uri uri = Uri.fromFile(newFile);
                scanMediaFile(moduleContext.getContext(), uri);
            }
        } catch (Exception e) {
        }
        JsonBuilder json = new JsonBuilder();
        json.putBoolean("status", result);
        json.putObject("msg", msg);

        moduleContext.success(json.getJson(), true);
    }

    /*获取文件的保存路径:分区存储下使用外部缓存目录,否则使用相机目录;文件名取自源地址,取不到时自动生成;*/
    private String buildSavePath(final String source, final String fileName, final Context context) {
        String basePath;
        if (DeviceStorage.isScopedStorageForApp()) {
            basePath = DeviceStorage.getExternalCachePath(context);
        } else {
            basePath = DeviceStorage.getCameraPath(fileName);
        }
        String originFileName = FileUtil.resolveFileName(source, "", "");
        String newFileName = StringUtils.isEmpty(originFileName)
                ? DeviceStorage.generateFileName(null) : originFileName;
        return basePath + newFileName;
    }

    /*分区储存会影响到文件的保存*/
    private void saveMediaFile(final String source, final String fileName, UZModuleContext moduleContext) {
        // Under scoped storage the source itself is passed to the MediaStore and no copy is made
        // here. newFile only points at the source for notifyResult.
        boolean scopedStorage = DeviceStorage.isScopedStorageForApp();
        String tip = "success";
        File newFile;
        boolean result;
        if (scopedStorage) {
            newFile = new File(source);
            String type = FileUtil.getMimeType(source);
            result = MediaSaver.saveToMediaStore(moduleContext.getContext(), source, type);
            if (!result) {
                tip = "push to system album abort.";
            }
            notifyResult(result, tip, newFile, moduleContext);
        } else {
            String newFilePath = buildSavePath(source, fileName, moduleContext.getContext());
            result = false;
            newFile = null;
            InputStream is = null;
            try {
                is = FileUtils.openStream(source);
            } catch (Exception ignored) {
            }
            // A source that cannot be opened is reported as "file not found" with status false.
            if (is == null) {
                tip = "file not found";
            } else {
                FileOutputStream fos = null;
                try {
                    newFile = new File(newFilePath);
                    if (!newFile.exists()) {
                    }
                    fos = new FileOutputStream(newFile);
                    FileUtils.copyStream(is, fos);
                    FileUtils.closeQuietly(is);
                    FileUtils.closeQuietly(fos);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    tip = e.getMessage();
                }
            }
            notifyResult(result, tip, newFile, moduleContext);
        }
    }

    /**
     * Asks the system media scanner to index the given file uri, so the file shows up in gallery
     * apps.
     */
    public static void scanMediaFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }

    public MediaSaveThread(final String source, final String fileName, UZModuleContext moduleContext) {
        super("Evdavex-FetchMedia-" + ThreadNames.nextId());
        this.fileName = fileName;
        this.source = source;
        this.moduleContext = moduleContext;
    }

    /*分区储存会影响到文件的保存*/
    private void downloadMedia(String source, String fileName, final UZModuleContext moduleContext) {
        // Resume is allowed, and the tag is a hex hash of the source, so the same address always
        // maps to the same tag.
        HttpDownload request = new HttpDownload(source);
        request.setAllowResume(true);
        request.setTag(ThreadNames.hexHash(source));
        String path = buildSavePath(source, fileName, moduleContext.getContext());
        request.setSavePath(path);
        request.setDefaultSavePath(new File(path).getParent());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                boolean ok = result.success();
                String tip = result.getDes();
                File newFile = null;
                if (result.success()) {
                    try {
                        // When the path ends in "bin" and the response has a content type, the
                        // file is renamed to the extension that mimeToExtension returns for that
                        // type. An unknown type leaves newFile null.
                        if (path.endsWith("bin") && result.contentType != null) {
                            //根据返回的内容类型替换文件后缀
                            String suffix = FileUtil.mimeToExtension(result.contentType);
                            if (suffix != null) {
                                String newPath = path.replace("bin", suffix);
                                newFile = new File(newPath);
                                new File(path).renameTo(newFile);
                            }
                        } else {
                            newFile = new File(path);
                        }
                        // Under scoped storage the downloaded file is then pushed to the
                        // MediaStore with the server's content type. A failed push sets ok to
                        // false and gives it its own tip.
                        if (DeviceStorage.isScopedStorageForApp()) {
                            String type = result.contentType;
                            ok = MediaSaver.saveToMediaStore(moduleContext.getContext(), newFile.getAbsolutePath(), type);
                            if (!ok) {
                                tip = "push to system album abort.";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ok = false;
                        tip = e.getMessage();
                    }
                }
                notifyResult(ok, tip, newFile, moduleContext);
            }
        });
        HttpClient.instance().download(request);
    }


    @Override
    public void run() {
        // startsWith("http") matches both http and https addresses. Every other source, including
        // plain file paths, goes to saveMediaFile.
        if (source.startsWith("http")) {
            downloadMedia(source, fileName, moduleContext);
        } else {
            saveMediaFile(source, fileName, moduleContext);
        }
    }
}
