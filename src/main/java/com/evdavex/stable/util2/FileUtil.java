package com.evdavex.stable.util2;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File 相关工具类
 *
 */
public final class FileUtil {
    private static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    private static final Pattern contentDispositionPattern = Pattern.compile(
            "attachment;\\s*filename\\*?=[\'\"]?(?:UTF-\\d[\'\"]*)?([^;\\r\\n\"\']*)[\'\"]?;?", Pattern.CASE_INSENSITIVE);

    static final List<String> textExtensions = new ArrayList<>();
    static {
        textExtensions.add("js");
        textExtensions.add("css");
        textExtensions.add("html");
    }

    /**
     * 根据指定的MIME类型获取对应的标准文件扩展名
     *
     * @param mimeType MIME类型
     * @return 扩展名
     */
    public static String mimeToExtension(String mimeType) {
        String extension = StringUtils.isEmpty(mimeType) ? "bin" : mimeTypeMap.getExtensionFromMimeType(mimeType);
        return (extension != null) ? extension : "bin";
    }

    /**
     * 根据下载地址、Content-Disposition 头和MIME类型推断文件名
     */
    public static final String resolveFileName(String url, String cd, String mimeType) {
        String fileName = null;

        // strip file name from content disposition header, if available
        if (cd != null) {
            fileName = parseDispositionFileName(cd);
            if (fileName != null) {
                int index = fileName.lastIndexOf('/') + 1;
                if (index > 0) {
                    fileName = fileName.substring(index);
                }
            }
        }

        // if we still have no file name, try to get it from the url
        if (fileName == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                int queryIndex = decodedUrl.indexOf('?');
                // If there is a query string strip it
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        fileName = decodedUrl.substring(index);
                    }
                }
            }
        }

        if (fileName == null) {
            fileName = "downloadfile";
        }
        int dotIndex = fileName.indexOf('.');
        String extension = null;

        if (dotIndex < 0) {
            if(mimeType != null){
                extension = mimeToExtension(mimeType);
                if(extension != null){
                    extension = "." + extension;
                }
            }
            if(extension == null){
                if(mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")){
                    if(mimeType.equalsIgnoreCase("text/html")){
                        extension = ".html";
                    }else{
                        extension = ".txt";
                    }
                } else {
                    extension = ".bin";
                }
            }
            return fileName + extension;
        }

        if(mimeType != null){
            int lastDotIndex = fileName.lastIndexOf('.');
            String typeFromExt = null;

            String ext = fileName.substring(lastDotIndex + 1);
            typeFromExt = FileUtil.getMimeType(ext);

            if(typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)){
                extension = mimeToExtension(mimeType);
                if(extension != null){
                    if("bin".equals(extension)){
                        extension = null;
                    }else{
                        extension = "." + extension;
                    }
                }
            }
        }
        if(extension == null){
            extension = fileName.substring(dotIndex);
        }
        fileName = fileName.substring(0, dotIndex);
        return fileName + extension;
    }

    /**
     * 根据指定文件路径(网络路径或本地路径)获取扩展名
     *
     * @param path 文件路径
     * @return 扩展名(不包含.号)
     */
    public static String getExtension(String path) {
        if (!StringUtils.isEmpty(path)) {
            int fragment = path.lastIndexOf('#');
            if (fragment > 0) {
                path = path.substring(0, fragment);
            }
            int query = path.lastIndexOf('?');
            if (query > 0) {
                path = path.substring(0, query);
            }
            int filenamePos = path.lastIndexOf('/');
            String filename = 0 <= filenamePos ? path.substring(filenamePos + 1) : path;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    public static String getMimeType(String ext){
        if(ext.equals("3ga")){
            return "audio/3gpp";
        }
        if(ext.equals("js")){
            return "text/javascript";
        }
        return mimeTypeMap.getMimeTypeFromExtension(ext);
    }

    /**
     * 获取文件MIME类型
     */
    public static String getMimeTypeFromUrl(String url) {
        String retval = null;
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String extension = getExtension(url);
        if (StringUtils.isEmpty(extension)) {
            extension = url;
        }
        extension = extension.toLowerCase(Locale.ROOT);
        retval = FileUtil.getMimeType(extension);

        return retval;
    }

    public static boolean isTextExtension(String ext){
        if(FileUtil.textExtensions.contains(ext)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 从 Content-Disposition 头中解析文件名
     */
    public static String parseDispositionFileName(String contentDisposition){
        String fileName = null;
        try {
            Matcher m = contentDispositionPattern.matcher(contentDisposition);
            if(m.find()){
                fileName = m.group(1);
            }
        }catch(IllegalStateException ise){
            // This function is defined as returning null when it can't parse the header
        }
        return fileName;
    }

    public static boolean hasExtension(String name) {
        int dotPos = name.lastIndexOf('.');
        if (0 < dotPos) {
            return !StringUtils.isEmpty(getMimeType(name.substring(dotPos + 1)));
        }
        return false;
    }
}
