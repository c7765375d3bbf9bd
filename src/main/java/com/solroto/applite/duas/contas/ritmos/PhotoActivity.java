package com.solroto.applite.duas.contas.ritmos;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.adapter.PhotoAdapter;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.media.object.MediaManager;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoAlbumObject;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener,
		View.OnClickListener {
	public static final String TAG = PhotoActivity.class.getSimpleName();

	private PhotoAlbumObject mAlbumObject;
	private GridView mGridView;
	private ArrayList<PhotoObject> mListPhotoObject;
	private TextView mTvResult;
	private PhotoAdapter mPhotoAdapter;
	private CircularProgressBar mProgressBar;
	private boolean isDestroy, isSelectAll;
	private DisplayImageOptions mImgGalleryOptions;
	private Button mBtnHide;
	private int mSizeImg;
	private Menu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);

		// get data
		mAlbumObject = mTotalMng.getAlbumObject();
		if (mAlbumObject == null) {
			backToHome();
		} else {
			// set up action bar
			setUpCustomizeActionBar();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			setUpEvalationActionBar();
			setActionBarTitle(mAlbumObject.getName());

			// setup text view
			mTvResult = (TextView) findViewById(R.id.tv_result);
			mTvResult.setTypeface(mTypefaceNormal);

			// The DisplayImageOptions is set with cacheInMemory(true) and
			// cacheOnDisk(true)
			mImgGalleryOptions = new DisplayImageOptions.Builder()//
					.showImageOnLoading(R.drawable.ic_rect_img_default)//
					.resetViewBeforeLoading(false)//
					.cacheInMemory(true)//
					.cacheOnDisk(true)//
					.considerExifParams(true)//
					.build();

			// setup gird view of album
			mGridView = (GridView) findViewById(R.id.grid_datas);

			// find view by id
			mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar1);
			mBtnHide = (Button) findViewById(R.id.btn_hide);
			mBtnHide.setTypeface(mTypefaceNormal);
			mBtnHide.setVisibility(View.VISIBLE);

			// mark screen Name
			mScreenName = "GalleryScreen";

			// setup adview
			setUpLayoutAdmob();

			// regist network broadcast receiver
			registerNetworkBroadcastReceiver(this);

			// calculate size of Thumbnail
			mSizeImg = (int) ((getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dialog_margin) * 4) / 3.0f);

			// update text view
			updateNumberButton(0);

			// start task to load data
			startAlbumData();
		}
	}

	/**
	 * load the photos of the album in background and show them
	 */
	private void startAlbumData() {
		mProgressBar.setVisibility(View.VISIBLE);
		mTvResult.setVisibility(View.GONE);
		DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
			ArrayList<PhotoObject> mListAlbumObjects = MediaManager.getAllImagesOfAlbum(this, mAlbumObject.getId());

			// The activity can be destroyed while the album loads. The flag is checked again on
			// the UI thread because destruction can also happen between posting and running.
			if (!isDestroy) {
				runOnUiThread(() -> {
					mProgressBar.setVisibility(View.GONE);
					if (!isDestroy) {
						setUpInfo(mListAlbumObjects);
					}
				});
			}
		});
	}

	/**
	 * set up info into widget views
	 * 
	 * @param mListAlbumObjects
	 */
	private void setUpInfo(ArrayList<PhotoObject> mListAlbumObjects) {
		// The adapter is detached before the old list is cleared, so the grid never reads a list
		// that is being emptied.
		mGridView.setAdapter(null);
		if (mListPhotoObject != null) {
			mListPhotoObject.clear();
			mListPhotoObject = null;
		}

		mListPhotoObject = mListAlbumObjects;
		// A null or empty result hides the select menu item and shows the result text instead of
		// the grid.
		if (mListAlbumObjects == null || mListAlbumObjects.size() == 0) {
			showHideSelect(false);
			mTvResult.setVisibility(View.VISIBLE);

		} else {
			// update adapter
			mPhotoAdapter = new PhotoAdapter(//
					this, //
					mListAlbumObjects, //
					mImgGalleryOptions, mSizeImg);
			mGridView.setAdapter(mPhotoAdapter);

			// set up listener
			mPhotoAdapter.setOnGridGalleryListener((photoObject, isSelected) -> {
				photoObject.setSelected(isSelected);
				mPhotoAdapter.notifyDataSetChanged();

				// update button
				updateNumberButton(mPhotoAdapter.getNumberSelectedImg());
				// The toggle state is taken from the adapter, so the next menu tap flips from what
				// is actually selected.
				isSelectAll = mPhotoAdapter.isSelectAll();
				updateMenuButton();
			});

			showHideSelect(true);
		}
	}

	/**
	 * Hien va an menu selectAll ?
	 * 
	 * @param visible
	 */
	private void showHideSelect(boolean visible) {
		// The menu may not be inflated yet when loading finishes. The item is then left as
		// inflated.
		if (mMenu != null)
			mMenu.findItem(R.id.action_select).setVisible(visible);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_photo, menu);
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			break;

		case R.id.action_select:
			checkSelectAll();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * select All +un select all ?
	 */
	private void checkSelectAll() {
		if (mPhotoAdapter != null) {
			// Each tap flips between selecting and clearing every photo.
			isSelectAll = !isSelectAll;
			mPhotoAdapter.selectAll(isSelectAll);
			updateNumberButton(mPhotoAdapter.getNumberSelectedImg());
			updateMenuButton();
		}
	}

	public void updateMenuButton() {
		if (mMenu != null)
			mMenu.findItem(R.id.action_select).setIcon(
					isSelectAll ? R.drawable.ic_select_all_white_24dp : R.drawable.ic_unselect_white_24dp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back always closes this screen and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToHome();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clear object
		mImgGalleryOptions = null;
		// This flag is read by the load task so it does not touch views after destruction.
		isDestroy = true;
		try {
			if (mListPhotoObject != null) {
				mListPhotoObject.clear();
				mListPhotoObject = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void backToHome() {
		finish();
	}

	@Override
	public void onNetworkState(boolean isNetworkOn) {
		if (isNetworkOn) {
			setUpLayoutAdmob();
		}
	}

	/**
	 * update button view
	 * 
	 * @param numberSelected
	 */
	public void updateNumberButton(int numberSelected) {
		// A count of zero disables the button. A count of one uses the singular format and
		// anything higher uses the plural.
		if (numberSelected > 0) {
			String msg;
			if (numberSelected == 1)
				msg = String.format(getString(R.string.format_photo), String.valueOf(numberSelected));
			else
				msg = String.format(getString(R.string.format_photos), String.valueOf(numberSelected));
			mBtnHide.setText(String.format(getString(R.string.format_hide), msg));
			mBtnHide.setBackgroundColor(getResources().getColor(R.color.cyan));
			mBtnHide.setEnabled(true);
			mBtnHide.setTextColor(getResources().getColor(R.color.white));
		} else {
			mBtnHide.setText(R.string.title_select_photo);
			mBtnHide.setEnabled(false);
			mBtnHide.setTextColor(getResources().getColor(R.color.black_secondary_text));
			mBtnHide.setBackgroundColor(getResources().getColor(R.color.grey_background));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_hide:
			startHidePhoto();
			break;
		}
	}

	/**
	 * start hide selected photo
	 */
	private void startHidePhoto() {

		if (mListPhotoObject != null && mListPhotoObject.size() > 0) {
			final int size = mPhotoAdapter.getNumberSelectedImg();
			// Shows "0 of size" before the worker starts. size counts selected photos, not the
			// whole list.
			showMsg(0, size);
			// The worker walks its own copy: onDestroy clears and drops the list on the UI thread.
			final ArrayList<PhotoObject> mListToHide = new ArrayList<>(mListPhotoObject);

			// start hiding in background
			DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
				int count = 0;

				for (PhotoObject mPhotoObject : mListToHide) {

					// check is selected image ?
					if (mPhotoObject.isSelected()) {
						boolean hidden = hidePhoto(mPhotoObject);
						if (hidden) {
							mTotalMng.addPhotoToHiddenList(mPhotoObject);
							count++;
							// showMsg is called from the worker thread and posts the dialog update
							// to the UI thread.
							showMsg(count, size);
						}
					}
				}

				// The cache is saved and the broadcasts are sent only if at least one photo was
				// hidden.
				if (count > 0) {
					// save model
					mTotalMng.saveEncryptPhotoCached();

					// send received new model
					sendApplicationBroadcast(".action.ACTION_FINISH_APP");
					sendApplicationBroadcast(".action.ACTION_UPDATE_LIST_PHOTO");
				}

				// The screen closes after the loop whether or not any photo was hidden.
				runOnUiThread(() -> {
					dimissProgressDialog();
					backToHome();
				});

			});
		}
	}

	/**
	 * show hiding progress message
	 * 
	 * @param numberHide
	 * @param size
	 */
	public void showMsg(int numberHide, int size) {
		String msg = String.format(getString(R.string.format_hiding), String.valueOf(numberHide), String.valueOf(size));

		// check to update message: a destroyed screen has no window for the dialog
		runOnUiThread(() -> {
			if (!isDestroy) {
				showProgressDialog(msg);
			}
		});
	}

	/**
	 * hide photo: move the file into the temp image cache and remove it from
	 * the media database
	 * 
	 * @param photoObject
	 * @return
	 */
	private boolean hidePhoto(PhotoObject photoObject) {
		try {
			String path = photoObject.getUri();
			// An empty path, a missing file or a directory all give false without touching
			// anything.
			if (!StringUtils.isEmptyString(path)) {
				File mFile = new File(path);
				if (mFile.exists() && mFile.isFile()) {
					// start hide file
					String nameFile = mFile.getName() + ".abc_xyz_jqk";
					File mRootPath = mTotalMng.getDirectoryTempImgCache();
					if (mRootPath != null) {
						boolean renameTo;
						File mDestFile = new File(mRootPath, nameFile);
						// The file is moved, not copied, into the temp image cache under its own
						// name plus the fixed suffix. renameTo returns false rather than throwing
						// when the move cannot be done.
						renameTo = mFile.renameTo(mDestFile);
						if (renameTo) {
							// delete database
							renameTo = MediaManager.deletePhotoDatabase(this, photoObject.getId());
							if (renameTo) {
								// ghi de context photo ve dia chi moi
								photoObject.setEncryptUri(mDestFile.getAbsolutePath());
								return renameTo;
							}
							// The media row stays, so the file goes back where it was and the
							// photo is not hidden.
							mDestFile.renameTo(mFile);
						}
						// This holds false when the move failed, and false when the delete failed
						// after a successful move.
						return renameTo;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
