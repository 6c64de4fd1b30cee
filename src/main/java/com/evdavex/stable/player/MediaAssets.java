/*
 * Opens a media URI as an AssetFileDescriptor when its string names an Android asset: the asset
 * prefix is stripped and the rest is opened from the app's assets. Any other URI, or an
 * IOException, gives null.
 */
package com.evdavex.stable.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.evdavex.stable.util2.PathUtils;

import java.io.IOException;

public class MediaAssets {
   public static AssetFileDescriptor openAssetDescriptor(Context context, Uri file) {
      try {
         String uri = file.toString();
         if (PathUtils.isAndroidAsset(uri)) {
            String path = PathUtils.stripAndroidAssetPrefix(uri);
            return context.getAssets().openFd(path);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return null;
   }
}
