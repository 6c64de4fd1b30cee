package com.evdavex.stable.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.evdavex.stable.util2.FileUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class AudioSourceOpener {

    /**
     * The descriptor stays valid only until close() closes its owning closeable.
     */
    static class AudioSource implements Closeable {
        public FileDescriptor descriptor;
        public long offset;
        public long length;
        public Closeable closeable;

        public AudioSource() {
        }

        @Override
        public void close() throws IOException {
            Closeable closeable = this.closeable;
            if (closeable != null) {
                closeable.close();
            }
        }
    }

    static AudioSource openSource(Context context, String path) {
        AudioSource audioSource = null;
        if (FileUtils.isAssetPath(path)) {
            String assetPath = FileUtils.resolveAssetPath(path);
            try {
                AssetFileDescriptor openFd = context.getAssets().openFd(assetPath);
                FileDescriptor fileDescriptor = openFd.getFileDescriptor();
                // An asset can sit inside a larger packaged file, so the player must read only
                // length bytes starting at startOffset.
                long startOffset = openFd.getStartOffset();
                long length = openFd.getLength();
                audioSource = new AudioSource();
                audioSource.descriptor = fileDescriptor;
                audioSource.offset = startOffset;
                audioSource.length = length;
                audioSource.closeable = openFd;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String filePath = path.replaceFirst("file://", "");
            try {
                FileInputStream fileInputStream = new FileInputStream(filePath);
                FileDescriptor fd = fileInputStream.getFD();
                // For a freshly opened regular file this is normally its full byte count, used as
                // the play length.
                long available = fileInputStream.available();
                audioSource = new AudioSource();
                audioSource.descriptor = fd;
                audioSource.offset = 0;
                audioSource.length = available;
                audioSource.closeable = fileInputStream;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return audioSource;
    }
}
