/*
 * String key names for a fragment's name, id, image path, keyword and index, so every user of
 * these keys spells them identically.
 */
package com.solroto.applite.duas.contas.ritmos.abtractclass.fragment;

public interface IDBFragmentConstants {
    public static final String KEY_NAME_FRAGMENT = "name_fragment";
    public static final String KEY_ID_FRAGMENT = "id_fragment";
    public static final String KEY_PATH_IMAGE = "path_image";
    public static final String KEY_NAME_KEYWORD = "keyword";
    public static final String KEY_INDEX = "index";
}
