package com.solroto.applite.duas.contas.ritmos.dataMng;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** Image Loader's downloader for the app's images (file://, content://, drawable://). */
public class DBImageLoader extends BaseImageDownloader {

    public DBImageLoader(Context context) {
        super(context);
    }
}
