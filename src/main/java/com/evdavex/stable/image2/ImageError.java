/*
 * Pairs an error code with a message. The fields are final, instances are made only through
 * create, and toString shows both values in one line for logs.
 */
package com.evdavex.stable.image2;

/**
 * Why an image could not be loaded: the HTTP or loader error code and a message.
 */
public class ImageError {
    public final int code;
    public final String message;

    private ImageError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ImageError create(int code, String message) {
        return new ImageError(code, message);
    }

    public String toString() {
        return "ImageError[" + code + ", " + message + "]";
    }
}
