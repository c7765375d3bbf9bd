/*
 * Pager adapter whose pages are plain ImageViews created on demand. instantiateItem adds a new
 * view to the container, has the shared ImageLoader load the file at getEncryptUri into it, and
 * returns the view itself as the page key. isViewFromObject compares against that key, and
 * destroyItem removes the view again.
 */
package com.solroto.applite.duas.contas.ritmos.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One full-size page per hidden photo, read from the hidden folder.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    public static final String TAG = PhotoPagerAdapter.class.getSimpleName();
    private Activity mContext;
    private ArrayList<PhotoObject> mListPhotos;
    private DisplayImageOptions mImgOptions;

    public PhotoPagerAdapter(Activity mContext, ArrayList<PhotoObject> mListPhotos, DisplayImageOptions mImgOptions) {
        this.mContext = mContext;
        this.mListPhotos = mListPhotos;
        this.mImgOptions = mImgOptions;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mListPhotos != null ? mListPhotos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the ImageView itself as the
        // page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImg = new ImageView(mContext);
        container.addView(mImg);
        ImageLoader.getInstance().displayImage("file://" + mListPhotos.get(position).getEncryptUri(), mImg, mImgOptions);
        return mImg;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Every page is rebuilt on notifyDataSetChanged, so a removed photo's page goes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
