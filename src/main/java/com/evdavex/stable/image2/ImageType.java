/*
 * Classifies image data by an integer kind: kinds 0, 1, 2, 3 and 6 are bitmaps, 4 is encoded
 * bytes, 5 is raw bytes, and any other kind is none of these. The seven constants cover kinds 0 to
 * 6, each with version 1.
 */
package com.evdavex.stable.image2;

public class ImageType {

    public static final ImageType TYPE_ONE;
    public static final ImageType TYPE_TWO;
    public static final ImageType TYPE_THREE;
    public static final ImageType TYPE_FOUR;
    public static final ImageType TYPE_FIVE;
    public static final ImageType TYPE_SIX;
    public static final ImageType TYPE_ZERO;
    private final int kind;
    private final int version;
    private int sampleSize;


    public final int getSampleSize() {
        return sampleSize;
    }

    public boolean isEncodedType(){
        return kind == 4;
    }

    final void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public ImageType(int kind, int version) {
        this.kind = kind;
        this.version = version;
    }

    /**
     * Kind 4 and unknown kinds both fall through to false, so an out-of-range kind is never
     * treated as a bitmap.
     */
    public static final boolean isBitmapKind(int kind) {
        switch(kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                return true;
            case 4:
            default:
                return false;
        }
    }

    public boolean isRawType(){
        return kind == 5;
    }

    public boolean isBitmapType() {
        return isBitmapKind(this.kind);
    }

    public String toString(){
        return ImageTypeNames.nameOf(kind);
    }

    static {
        TYPE_ONE = new ImageType(1,1);
        TYPE_TWO = new ImageType(2,1);
        TYPE_THREE = new ImageType(3,1);
        TYPE_FOUR = new ImageType(4,1);
        TYPE_FIVE = new ImageType(5,1);
        TYPE_SIX = new ImageType(6,1);
        TYPE_ZERO = new ImageType(0,1);
    }

}
