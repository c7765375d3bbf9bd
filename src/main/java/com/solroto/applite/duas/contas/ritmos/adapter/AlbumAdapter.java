/*
 * Binds a list of PhotoAlbumObject items to rows in a list-style view, one album name plus
 * thumbnail per row. Each row is inflated once and then reused: a ViewHolder stored in the view's
 * tag caches the child lookups, and getNormalView only refills content on reuse. The typeface,
 * image display options and row height are supplied by the caller at construction and applied to
 * every row. Thumbnails load from local file paths through the shared ImageLoader, with a built-in
 * drawable when an album has no path.
 */
package com.solroto.applite.duas.contas.ritmos.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.DBBaseAdapter;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoAlbumObject;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumAdapter extends DBBaseAdapter {
    public static final String TAG = AlbumAdapter.class.getSimpleName();
    private Typeface mTypefaceNormal;
    private DisplayImageOptions mImgFetcher;
    /**
     * Row height applied to the layout_root child of every newly inflated row, so all album tiles
     * share one height chosen by the caller.
     */
    private int mSize;

    public AlbumAdapter(Activity mContext, ArrayList<? extends Object> listObjects, Typeface mTypefaceNormal, DisplayImageOptions mImgFetcher, int size) {
        super(mContext, listObjects);
        this.mImgFetcher = mImgFetcher;
        this.mTypefaceNormal = mTypefaceNormal;
        this.mSize = size;
    }

    @Override
    public View getAnimatedView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getNormalView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // one-time setup is done here; recycled rows skip all of this.
        if (convertView == null) {
            mHolder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_photo_album, null);
            // The holder is attached before its fields are filled; the same object is retrieved
            // from the tag when this row is recycled.
            convertView.setTag(mHolder);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name_album);
            mHolder.mImgIcon = (ImageView) convertView.findViewById(R.id.img_thumb);
            mHolder.mLayoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);

            mHolder.mTvName.setTypeface(mTypefaceNormal);
            // The existing params are reused and cast to the RelativeLayout type, so layout_root's
            // parent in the row layout must be a RelativeLayout.
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mHolder.mLayoutRoot.getLayoutParams();
            mLayoutParams.height = mSize;
            mHolder.mLayoutRoot.setLayoutParams(mLayoutParams);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Every element of the list must be a PhotoAlbumObject, or this cast throws.
        PhotoAlbumObject mAlbumObject = (PhotoAlbumObject) mListObjects.get(position);
        if (!StringUtils.isEmptyString(mAlbumObject.getThumbUri())) {
            ImageLoader.getInstance().displayImage("file://" + mAlbumObject.getThumbUri(), mHolder.mImgIcon, mImgFetcher);
        } else {
            // The default image is set explicitly so a recycled row never keeps the previous
            // album's thumbnail.
            mHolder.mImgIcon.setImageResource(R.drawable.ic_rect_img_default);
        }
        mHolder.mTvName.setText(mAlbumObject.getName());
        return convertView;
    }

    /**
     * Caches the three child views of a row so findViewById runs only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        public ImageView mImgIcon;
        public TextView mTvName;
        public RelativeLayout mLayoutRoot;
    }

}
