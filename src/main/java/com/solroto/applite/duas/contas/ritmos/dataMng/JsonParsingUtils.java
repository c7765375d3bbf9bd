/*
 * Turns a JSON array read from an InputStream into an ArrayList of photo objects, app notification
 * entries or update-prompt entries, with one static method for each element type. All three
 * methods follow one pattern. A null stream is reported with a printed stack trace and yields
 * null. Otherwise a new Gson instance decodes the stream through a TypeToken for the concrete list
 * type, and any exception is printed and leaves the result null. The stream is closed in a finally
 * block, so callers must check for null and must not reuse the stream afterwards.
 */
package com.solroto.applite.duas.contas.ritmos.dataMng;

import com.solroto.applite.duas.contas.ritmos.constants.IClonarAppContants;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.solroto.applite.duas.contas.ritmos.models.InfoAskUpdate;
import com.solroto.applite.duas.contas.ritmos.models.noti.AppNotiInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonParsingUtils implements IClonarAppContants {
    public static final String TAG = JsonParsingUtils.class.getSimpleName();

    /**
     * Returns null when data is null or when decoding throws. A malformed input, such as a
     * top-level object instead of an array, reaches the caller as null rather than as an
     * exception.
     */
    public static ArrayList<PhotoObject> parsingListPhotoObjects(InputStream data) {
        ArrayList<PhotoObject> mListPhotoObs = null;
        if (data == null) {
            Exception exception = new Exception(TAG + " data can not null");
            exception.printStackTrace();
        } else {
            try {
                Gson mGson = new GsonBuilder().create();
                // The anonymous TypeToken subclass keeps the generic element type, which
                // ArrayList.class alone would lose, so Gson builds PhotoObject elements instead of
                // generic maps.
                Type type = new TypeToken<ArrayList<PhotoObject>>() {
                }.getType();
                // InputStreamReader without a charset argument decodes with the platform default
                // charset.
                mListPhotoObs = mGson.fromJson(new InputStreamReader(data), type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (data != null) data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mListPhotoObs;
    }

    /**
     * Keeps the same contract as the photo parser: null for null input or a failed decode, and the
     * stream closed either way.
     */
    public static ArrayList<AppNotiInfo> parsingAppNotiInfo(InputStream data) {
        ArrayList<AppNotiInfo> mListAppNotiInfos = null;
        if (data == null) {
            Exception exception = new Exception(TAG + " data can not null");
            exception.printStackTrace();
        } else {
            try {
                Gson mGson = new GsonBuilder().create();
                Type type = new TypeToken<ArrayList<AppNotiInfo>>() {
                }.getType();
                mListAppNotiInfos = mGson.fromJson(new InputStreamReader(data), type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (data != null) data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mListAppNotiInfos;
    }

    /**
     * Uses the same null-on-failure and close-in-finally contract, decoding into InfoAskUpdate
     * elements.
     */
    public static ArrayList<InfoAskUpdate> parsingInfoAskUpdate(InputStream data) {
        ArrayList<InfoAskUpdate> mInfoAskUpdates = null;
        if (data == null) {
            Exception exception = new Exception(TAG + " data can not null");
            exception.printStackTrace();
        } else {
            try {
                Gson mGson = new GsonBuilder().create();
                Type type = new TypeToken<ArrayList<InfoAskUpdate>>() {
                }.getType();
                mInfoAskUpdates = mGson.fromJson(new InputStreamReader(data), type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (data != null) data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mInfoAskUpdates;
    }

}
