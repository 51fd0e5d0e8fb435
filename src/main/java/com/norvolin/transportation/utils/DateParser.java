package com.norvolin.transportation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses one timestamp text by a date pattern (see {@link DateFormats}).
 */
public final class DateParser {

    private final String text;
    private final String pattern;

    /**
     * @param text    the timestamp text
     * @param pattern the {@link SimpleDateFormat} pattern of the text
     */
    public DateParser(String text, String pattern) {
        this.text = text;
        this.pattern = pattern;
    }

    /**
     * Reads the text in the device's time zone.
     *
     * @return the parsed date
     * @throws ParseException when the text does not start with the pattern
     */
    public Date parse() throws ParseException {
        return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
    }
}
