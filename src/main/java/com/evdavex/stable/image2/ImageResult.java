/*
 * Wraps one image in one of three forms, a Bitmap, encoded bytes or raw bytes, and its ImageType
 * decides how the untyped data field is read. Each accessor returns null unless the type matches,
 * and getByteCount supplies LruImageCache's size accounting.
 */
package com.evdavex.stable.image2;

import android.graphics.Bitmap;

public class ImageResult {
    private final ImageType type;
    private Object data;

    public static final ImageResult create(ImageType type, Object data) {
        return new ImageResult(type, data);
    }

    public static final ImageResult fromRawBytes(byte[] bytes) {
        return create(ImageType.TYPE_FIVE, bytes);
    }

    public static final ImageResult fromEncodedBytes(byte[] bytes) {
        return create(ImageType.TYPE_FOUR, bytes);
    }

    /**
     * Bitmaps are measured through BitmapCodec and byte forms by array length. Null data counts as
     * zero, so such an entry costs nothing in the cache.
     */
    public int getByteCount() {
        if (data == null) {
            return 0;
        } else {
            return isBitmap() ? BitmapCodec.getByteCount(getBitmap()) : ((byte[])data).length;
        }
    }

    public static final ImageResult fromBitmap(Bitmap bitmap) {
        return create(ImageType.TYPE_ZERO, bitmap);
    }

    public Bitmap getBitmap() {
        if (isBitmap()) {
            return (Bitmap)data;
        } else {
            return null;
        }
    }

    public ImageResult(ImageType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public byte[] getEncodedBytes() {
        if(isEncoded()){
            return (byte[])data;
        }
        return null;
    }
    
    public byte[] getRawBytes(){
        if(isRaw()){
            return (byte[])data;
        }
        return null;
    }

    public boolean isEncoded(){
        return type.isEncodedType();
    }

    public boolean isRaw(){
        return type.isRawType();
    }

    public boolean isBitmap(){
        return type.isBitmapType();
    }

    public String toString(){
        return type + "[" + getByteCount() + "]";
    }

}
