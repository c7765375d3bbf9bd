/*
 * Shows the hidden photos in a swipeable pager and lets the user share, un-hide or delete the one
 * on screen. onCreate takes the starting photo from mTotalMng, then startLoadHiddenPhoto reads the
 * hidden list on a background executor and hands it to setUpInfo on the UI thread. mCurrentPhoto
 * tracks the visible page and is the target of the share, un-hide and delete actions. mDecryptPath
 * holds the copy made for sharing, which is deleted when the page changes or the activity is
 * destroyed. The isDestroy flag keeps late background results from touching the views after
 * onDestroy.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.adapter.PhotoPagerAdapter;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.media.object.MediaManager;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.IOUtils;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

public class ShowPhotoActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener, View.OnClickListener {

	public static final String TAG = ShowPhotoActivity.class.getSimpleName();

	/**
	 * Values passed to startActionPhoto to pick the branch in actionForPhoto; any other value
	 * makes actionForPhoto return false.
	 */
	public static final int TYPE_UN_HIDE = 1;
	public static final int TYPE_DELETE = 2;

	private ArrayList<PhotoObject> mListPhotoObject;
	private ViewPager mViewPager;
	private PhotoPagerAdapter mPhotoAdapter;
	private CircularProgressBar mProgressBar;
	/**
	 * Set at the end of onDestroy and read by the loader thread and setUpInfo, so a load that
	 * finishes after the screen closes shows nothing.
	 */
	private boolean isDestroy;
	/**
	 * Absolute path of the copy written by goToSharePhoto; null or empty means there is no copy to
	 * remove.
	 */
	private String mDecryptPath;
	private PhotoObject mCurrentPhoto;
	private DisplayImageOptions mImgGalleryOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photos);
		setUpCustomizeActionBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		/** Remove Rate Action Bar. */
		removeEvalationActionBar();
		setColorForActionBar(0);

		mTotalMng.initImageLoader(this);
		mCurrentPhoto = mTotalMng.getPhotoObject();
		// With no starting photo the activity finishes without building the pager or starting a
		// load.
		if (mCurrentPhoto == null) {
			backToHome();
		} else {
			setActionBarTitle(mCurrentPhoto.getName());

			TextView mTvUnHide = (TextView) findViewById(R.id.tv_unhide);
			mTvUnHide.setTypeface(mTypefaceNormal);
			TextView mTvDelete = (TextView) findViewById(R.id.tv_delete);
			mTvDelete.setTypeface(mTypefaceNormal);

			mImgGalleryOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_img_default)
					.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			mViewPager = (ViewPager) findViewById(R.id.view_pager);
			mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
			findViewById(R.id.btn_un_hide).setOnClickListener(this);
			findViewById(R.id.btn_delete).setOnClickListener(this);

			/** for tracker. */
			mScreenName = "ShowPhotoScreen";

			/** for admod. */
			setUpLayoutAdmob();
			// The network listener is registered only while offline, so onNetworkState can set up
			// the ad layout once the connection returns.
			if (!ApplicationUtils.isOnline(this)) {
				registerNetworkBroadcastReceiver(this);
			}
			startLoadHiddenPhoto();
		}
	}


	private void startLoadHiddenPhoto() {
		mProgressBar.setVisibility(View.VISIBLE);
		// The progress bar is shown here and hidden in the UI-thread callback once the list is
		// ready.
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
			/** Load information of photos. */
			ArrayList<PhotoObject> mListHiddenPhoto = mTotalMng.getListHiddenPhotoObjects();
			// A null list means the cache has not been read yet, so it is read and the list
			// fetched again; an empty list is not reloaded.
			if (mListHiddenPhoto == null) {
				mTotalMng.readEncryptPhotoCached();
				mListHiddenPhoto = mTotalMng.getListHiddenPhotoObjects();
			}
			if (!isDestroy) {
				/** Show the list of photos in GUI. */
				ArrayList<PhotoObject> finalMListHiddenPhoto = mListHiddenPhoto;
				runOnUiThread(() -> {
					mProgressBar.setVisibility(View.GONE);
					setUpInfo(finalMListHiddenPhoto);
				});
			}
		});
	}

	/**
	 * This method shows the photos in the UI.
	 */
	private void setUpInfo(final ArrayList<PhotoObject> mListAlbumObjects) {
		if (isDestroy) {
			return;
		}
		// The field is set before the emptiness check, so it points at the same list the adapter
		// shows and the page listener indexes.
		mListPhotoObject = mListAlbumObjects;
		if (mListAlbumObjects == null || mListAlbumObjects.size() == 0) {
			backToHome();
			return;
		}
		mPhotoAdapter = new PhotoPagerAdapter(this, mListAlbumObjects, mImgGalleryOptions);
		mViewPager.setAdapter(mPhotoAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPhoto = mListPhotoObject.get(position);
				setActionBarTitle(mCurrentPhoto.getName());
				checkDeleteDecrypt();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Opens on the page of the photo chosen before this screen; the lookup uses PhotoObject's
		// equals.
		mViewPager.setCurrentItem(mListPhotoObject.indexOf(mCurrentPhoto));
	}

	/**
	 * This method checks previous decrypt. If it exists, this method will
	 * delete it.
	 */
	private void checkDeleteDecrypt() {
		// A failed delete is only logged; the path is cleared anyway, so each copy gets one delete
		// attempt.
		if (!StringUtils.isEmptyString(mDecryptPath)) {
			try {
				File mFile = new File(mDecryptPath);
				mFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDecryptPath = null;
		}
	}

	/**
	 * Check the cases on Action Bar's button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			break;
		case R.id.action_share:
			goToSharePhoto();
			break;
		default:
			break;
		}
		// Handled items still fall through to super, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * <p>
	 * <b>goToSharePhoto</b>
	 * </p>
	 * <p>
	 * This method share this photo to other application in system.
	 * </p>
	 */
	private void goToSharePhoto() {
		if (mCurrentPhoto == null) {
			return;
		}
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
			try {
				File mRootPhoto = mTotalMng.getDirectoryTempImgCache();
				if (mRootPhoto == null) {
					return;
				}
				File mDestFile = new File(mCurrentPhoto.getUri());
				// The copy is named from the original file name, so an original ".../a.jpg" gives
				// "decrypt_img_a.jpg" in the temp cache folder.
				String decryptName = "decrypt_img_" + mDestFile.getName();
				File mDecryptFile = new File(mRootPhoto, decryptName);

				File mSrcFile = new File(mCurrentPhoto.getEncryptUri());
				if (mSrcFile.exists() && mSrcFile.isFile()) {
					// Copies the file at the encrypted path; only a successful copy is recorded
					// and shared.
					boolean isCopiedFile = IOUtils.copyFile(mSrcFile, mDecryptFile);
					if (isCopiedFile) {
						// Recorded so checkDeleteDecrypt can remove the copy on page change or
						// destroy.
						mDecryptPath = mDecryptFile.getAbsolutePath();
						runOnUiThread(() -> shareFile(mDecryptFile.getPath()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Create menu to show on the Action Bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_show_photo, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen directly and returns true to consume the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any share copy left from the last shown photo.
		checkDeleteDecrypt();
		mImgGalleryOptions = null;
		isDestroy = true;
	}

	/**
	 * This method finishes the Activity.
	 */
	private void backToHome() {
		finish();
	}

	@Override
	public void onNetworkState(boolean isNetworkOn) {
		if (isNetworkOn) {
			setUpLayoutAdmob();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_un_hide: {
			// The action runs only when the confirm button is pressed; cancel passes no callback.
			showFullDialog(R.string.title_confirm, getString(R.string.info_restore_photo),
					R.string.title_restore_photo, R.string.title_cancel, () -> startActionPhoto(TYPE_UN_HIDE), null);
		} break;
		case R.id.btn_delete: {
			showFullDialog(R.string.title_confirm, getString(R.string.info_delete_photo),
					R.string.title_delete_photo, R.string.title_cancel, () -> startActionPhoto(TYPE_DELETE), null);
		} break;
		}
	}

	/**
	 * This method starts do action with a photo.
	 */
	private void startActionPhoto(int type) {
		if (mCurrentPhoto == null) {
			return;
		}
		showProgressDialog();
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
			/** Do action then show the result. */
			boolean isActionDone = actionForPhoto(type, mCurrentPhoto);
			if (isActionDone) {
				// The hidden list is updated before saveEncryptPhotoCached, so the saved cache no
				// longer holds the photo; the broadcast tells other screens to reload.
				mTotalMng.removePhotoToHiddenList(mCurrentPhoto.getId());
				sendApplicationBroadcast(".action.ACTION_UPDATE_LIST_PHOTO");
				mTotalMng.saveEncryptPhotoCached();
			}
			runOnUiThread(() -> {
				// The progress dialog is dismissed whether the action worked or not.
				dimissProgressDialog();
				if (mPhotoAdapter != null) {
					mPhotoAdapter.notifyDataSetChanged();
				}
				int size = 0;
				if (mListPhotoObject != null) {
					size = mListPhotoObject.size();
				}
				// With no photos left the screen closes; otherwise the title follows the page now
				// shown, and a bad index is caught and only logged.
				if (size == 0) {
					backToHome();
				} else {
					try {
						mCurrentPhoto = mListPhotoObject.get(mViewPager.getCurrentItem());
						if (mCurrentPhoto != null) {
							setActionBarTitle(mCurrentPhoto.getName());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		});
	}

	/**
	 * This method does the action for a photo object.
	 */
	private boolean actionForPhoto(int type, PhotoObject photoObject) {
		try {
			String path = photoObject.getEncryptUri();
			File mFile;
			// A photo with no encrypted path or no file there fails without any change.
			if (StringUtils.isEmptyString(path)) {
				return false;
			}
			mFile = new File(path);
			if (!mFile.exists() || !mFile.isFile()) {
				return false;
			}
			if (type == TYPE_UN_HIDE) {
				File mDestFile = new File(photoObject.getUri());
				// Un-hiding moves the encrypted file back to the original path. It returns true
				// only if both the rename and the gallery update succeed; when the update fails the
				// file moves back, so the photo stays hidden.
				boolean renameTo = mFile.renameTo(mDestFile);
				if (renameTo) {
					renameTo = MediaManager.updateGalleryWhenUnHidePhoto(this, mDestFile.getAbsolutePath());
					if (!renameTo) {
						mDestFile.renameTo(mFile);
					}
				}
				return renameTo;
			} else if (type == TYPE_DELETE) {
				// Deleting removes the encrypted file itself; the result of File.delete is
				// returned.
				return mFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
