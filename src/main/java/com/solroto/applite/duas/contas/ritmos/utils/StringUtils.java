package com.solroto.applite.duas.contas.ritmos.utils;

public class StringUtils {

    /**
     * True for null and for text that is empty once trimmed.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
