package com.solroto.applite.duas.contas.ritmos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.DBBaseAdapter;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square photo thumbnails with a selection mark. A tap hands the photo and its toggled selection
 * to the listener; the caller decides what to do with it.
 */
public class PhotoAdapter extends DBBaseAdapter {
    public static final String TAG = PhotoAdapter.class.getSimpleName();

    /** Receives a tapped photo and the selection it would get (the opposite of the current one). */
    public interface OnGridGalleryListener {
        void onGridGallery(PhotoObject photoObject, boolean isSelected);
    }

    private DisplayImageOptions mImgOptions;
    private int mSize;
    /** The hidden list shows the moved file instead of the original. */
    private boolean isHidden;
    private OnGridGalleryListener mListener;

    public PhotoAdapter(Activity mContext, ArrayList<PhotoObject> listObjects, DisplayImageOptions mImgOptions, int size) {
        this(mContext, listObjects, mImgOptions, size, false);
    }

    public PhotoAdapter(Activity mContext, ArrayList<PhotoObject> listObjects, DisplayImageOptions mImgOptions, int size,
                        boolean isHidden) {
        super(mContext, listObjects);
        this.mImgOptions = mImgOptions;
        this.mSize = size;
        this.isHidden = isHidden;
    }

    public void setOnGridGalleryListener(OnGridGalleryListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false);
            convertView.getLayoutParams().height = mSize;
        }
        PhotoObject mPhoto = (PhotoObject) mListObjects.get(position);
        String mPath = isHidden ? mPhoto.getEncryptUri() : mPhoto.getUri();
        ImageLoader.getInstance().displayImage("file://" + mPath,
                (ImageView) convertView.findViewById(R.id.img_thumb), mImgOptions);
        convertView.findViewById(R.id.img_check).setVisibility(mPhoto.isSelected() ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onGridGallery(mPhoto, !mPhoto.isSelected());
            }
        });
        return convertView;
    }

    public int getNumberSelectedImg() {
        int count = 0;
        for (Object mObject : mListObjects) {
            if (((PhotoObject) mObject).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /** True when the list is not empty and every photo is selected. */
    public boolean isSelectAll() {
        return mListObjects.size() > 0 && getNumberSelectedImg() == mListObjects.size();
    }

    public void selectAll(boolean isSelected) {
        for (Object mObject : mListObjects) {
            ((PhotoObject) mObject).setSelected(isSelected);
        }
        notifyDataSetChanged();
    }
}
