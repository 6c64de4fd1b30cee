package com.evdavex.stable.image2;

/**
 * Reads an image from a file, asset or content url.
 */
final class LocalImageReader {
    static ImageResult read(String path) {
        return BitmapCodec.decodeFile(path);
    }
}
