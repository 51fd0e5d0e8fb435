package com.norvolin.transportation.utils;

/**
 * Date patterns of the timestamps the server sends.
 */
public final class DateFormats {

    /**
     * Timestamp of a packed container, as kept once its "Z" is removed, e.g. "2021-03-04T12:30:00".
     */
    public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private DateFormats() {
    }
}
