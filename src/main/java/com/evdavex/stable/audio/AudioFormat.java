/*
 * Recording formats keyed by file extension; fromExtension needs an exact, case-sensitive match
 * and falls back to AMR for unknown or null input.
 */
package com.evdavex.stable.audio;

public enum AudioFormat {
    AMR("amr"),
    WAV("wav"),
    PCM("pcm");

    private final String extension;

    public static final AudioFormat fromExtension(String extension) {
        AudioFormat[] values = values();
        for (AudioFormat audioFormat : values) {
            if (audioFormat.extension.equals(extension)) {
                return audioFormat;
            }
        }
        return AMR;
    }

    private AudioFormat(String extension) {
        this.extension = extension;
    }
}
