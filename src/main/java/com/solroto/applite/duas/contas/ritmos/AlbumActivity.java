/*
 * Shows a grid of photo albums and opens the one the user picks. onCreate builds the views, the
 * image options and the cell size, then calls startAlbumData. startAlbumData loads the album list
 * on a background executor. It takes the list cached in mTotalMng, or scans the gallery and caches
 * the result when that list is null or empty. The result goes back to the UI thread, where
 * setUpInfo binds it to the grid or shows the empty-result text. isDestroy stops late UI updates,
 * and isBack decides whether onDestroy clears the held list.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.adapter.AlbumAdapter;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.media.object.MediaManager;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoAlbumObject;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class AlbumActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener {

    public static final String TAG = AlbumActivity.class.getSimpleName();
    private DisplayImageOptions mImgGalleryOptions;
    private GridView mGridView;
    private AlbumAdapter mListAlbumAdapter;
    /**
     * The list currently bound to the grid; setUpInfo replaces it, and onDestroy clears it only
     * after backToHome has run.
     */
    private ArrayList<PhotoAlbumObject> mListAlbumObjects;
    private CircularProgressBar mProgressBar;
    private int mSizeImg;
    /**
     * Set by backToHome; onDestroy reads it to decide whether to clear mListAlbumObjects.
     */
    private boolean isBack;
    /**
     * Set in onDestroy and read by the background load, so the load does not touch the views of a
     * destroyed activity.
     */
    private boolean isDestroy;
    private TextView mTvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        setUpCustomizeActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUpEvalationActionBar();
        setActionBarTitle(R.string.title_album);

        mTotalMng.initImageLoader(this);
        mTvResult = (TextView) findViewById(R.id.tv_result);
        mTvResult.setTypeface(mTypefaceNormal);
        mImgGalleryOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_img_default)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();

        mGridView = (GridView) findViewById(R.id.grid_datas);
        mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar1);

        mScreenName = "AlbumScreen";
        // Cell size is one third of the screen width left after four dialog margins; for example,
        // a 1080 px width with 16 px margins gives (1080 - 64) / 3 = 338 after truncation.
        mSizeImg = (int) ((getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dialog_margin) * 4) / 3f);

        setUpLayoutAdmob();
        registerApplicationBroadcastReceiver();
        //If network off
        if (!ApplicationUtils.isOnline(this)) {
            // The network receiver is registered only when the device is offline at start, so
            // onNetworkState can load the ad layout once a connection appears.
            registerNetworkBroadcastReceiver(this);
        }

        startAlbumData();
    }

    private void startAlbumData() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.GONE);

        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            //Get data
            ArrayList<PhotoAlbumObject> mListAlbumObjects = mTotalMng.getListAlbum();
            if (mListAlbumObjects == null || mListAlbumObjects.size() == 0) {
                //load from gallery
                mListAlbumObjects = MediaManager.getAllAlbumFromGallery(this);
                mTotalMng.setListAlbum(mListAlbumObjects);
            }

            // Copied into an effectively final variable so the UI lambda can capture it.
            ArrayList<PhotoAlbumObject> finalMListAlbumObjects = mListAlbumObjects;
            // isDestroy is checked here and again on the UI thread, because the activity may be
            // destroyed between posting the runnable and running it.
            if (!isDestroy) {
                runOnUiThread(() -> {
                    //Hide progress
                    mProgressBar.setVisibility(View.GONE);
                    if (!isDestroy) {
                        //Show object
                        setUpInfo(finalMListAlbumObjects);
                    }

                });
            }
        });
    }

    /**
     * Set up UI
     */
    private void setUpInfo(ArrayList<PhotoAlbumObject> mListAlbumObjects) {
        //clear previous
        mGridView.setAdapter(null);
        // The previous list is emptied and dropped before the new one is stored.
        if (this.mListAlbumObjects != null) {
            this.mListAlbumObjects.clear();
            this.mListAlbumObjects = null;
        }
        //set new data
        this.mListAlbumObjects = mListAlbumObjects;

        // A null or empty list shows the result text and leaves the grid without an adapter.
        if (mListAlbumObjects == null || mListAlbumObjects.size() == 0) {
            mTvResult.setVisibility(View.VISIBLE);
        } else {
            mListAlbumAdapter = new AlbumAdapter(this, mListAlbumObjects, mTypefaceNormal, mImgGalleryOptions, mSizeImg);
            mGridView.setAdapter(mListAlbumAdapter);
            //set listener
            mGridView.setOnItemClickListener((AdapterView<?> p, View v, int pos, long id) -> {
                // The lambda captures the list passed to this call, so click positions match the
                // adapter built from that same list.
                goToDetailAlbum(mListAlbumObjects.get(pos));
            });
        }
    }

    /**
     * Go to detail album
     */
    private void goToDetailAlbum(PhotoAlbumObject mAlbum) {
        // PhotoActivity receives the album through mTotalMng, not through the intent.
        mTotalMng.setAlbumObject(mAlbum);
        Intent mIntent = new Intent(this, PhotoActivity.class);
        startActivity(mIntent);
    }

    @Override
    public void processBroadcast(String action) {
        if (!StringUtils.isEmptyString(action)) {
            // Any other action, or an empty one, is ignored.
            if (action.equalsIgnoreCase(".action.ACTION_FINISH_APP")) {
                backToHome();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backToHome();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is consumed here, so backToHome sets isBack before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            backToHome();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImgGalleryOptions=null;
        isDestroy = true;
        try {
            // Exceptions while clearing are caught and printed so they do not escape onDestroy.
            if (isBack && mListAlbumObjects != null) {
                mListAlbumObjects.clear();
                mListAlbumObjects = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Go to home
     */
    private void backToHome() {
        isBack = true;
        finish();
    }

    @Override
    public void onNetworkState(boolean isNetworkOn) {
        if (isNetworkOn) {
            setUpLayoutAdmob();
        }
    }
}
