/*
 * Turns page-relative paths into full paths by joining them onto a base path. resolve tries its
 * steps in order and returns the first non-null result: a file-URI form, a direct path, the path
 * joined onto the base, and last a URI made by appending the path to the base and normalizing it.
 * resolveAgainst does the same join against a base the caller passes instead of the stored one.
 */
package com.evdavex.stable.image;

import android.content.res.AssetManager;
import android.net.Uri;

import com.evdavex.stable.event.PathResolver;
import com.evdavex.stable.util2.PathUtils;

import java.net.URI;
import java.util.List;

/**
 * PathResolver that resolves paths against a base path.
 */
public class AssetPathResolver implements PathResolver {
    static final Uri assetBaseUri = Uri.parse("file:///android_asset/");
    private final AssetManager assets;
    final List<Uri> allowedUris;
    private String basePath;

    public AssetPathResolver(AssetManager assets, String basePath, List<Uri> allowedUris) {
        this.assets = assets;
        this.basePath = basePath;
        this.allowedUris = allowedUris;
    }

    public String resolveInBase(String path) {
        return PathUtils.join(basePath, path);
    }

    @Override
    public String resolveAgainst(String basePath, String path) {
        return PathUtils.join(basePath, path);
    }

    private String tryFileUri(String path) {
        return null;
    }

    private String tryDirectPath(String path) {
        return null;
    }

    private URI toNormalizedUri(String uriString) {
        return URI.create(uriString).normalize();
    }

    private String normalizeUri(String uriString) {
        return !uriString.startsWith("file:///android_asset/") ? toNormalizedUri(uriString).toString() : assetBaseUri.toString() + toNormalizedUri(uriString.substring(22, uriString.length()));
    }

    private String resolveAssetFile(String path) {
        return resolveInBase(path);
    }

    @Override
    public String resolve(String path) {
        String filePath = tryFileUri(path);
        if (filePath != null) {
            return filePath;
        } else {
            String directPath = tryDirectPath(path);
            if (directPath != null) {
                return directPath;
            } else {
                String assetFile = resolveAssetFile(path);
                if (assetFile != null) {
                    return assetFile;
                } else {
                    Uri uri = Uri.parse(this.basePath);
                    // appendEncodedPath adds the path as is, without encoding it again.
                    uri = uri.buildUpon().appendEncodedPath(path).build();
                    return normalizeUri(uri.toString());
                }
            }
        }
    }

    @Override
    public String getBasePath() {
        return this.basePath;
    }
}
