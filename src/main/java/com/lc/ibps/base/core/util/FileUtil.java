package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Reads a stream's text and closes it.
     *
     * @param is      the stream
     * @param charset its charset
     * @param newLine whether the lines stay separated by line breaks
     * @return the text
     */
    public static String readFile(InputStream is, String charset, boolean newLine) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset))) {
            return reader.lines().collect(Collectors.joining(newLine ? "\n" : ""));
        } catch (IOException e) {
            throw new BaseException(e);
        }
    }
}
