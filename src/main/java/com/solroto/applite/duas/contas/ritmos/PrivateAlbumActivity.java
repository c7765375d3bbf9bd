/*
 * Shows the user's hidden photos in a grid and lets them restore (un-hide) or delete a selection
 * of them. The list is read from mTotalMng on a background executor; if it is null, the encrypted
 * cache is read first and the list is read again. The result is handed to the UI thread for the
 * adapter. Edit mode has no flag of its own: the action layout's visibility is the state. The grid
 * click listener, the action-bar buttons and the back key all branch on it. Un-hide and delete run
 * on a background thread, drop the finished ids from the hidden list, save the cache and then
 * refresh the grid.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.adapter.PhotoAdapter;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.media.object.MediaManager;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.DBLog;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.CircularProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

public class PrivateAlbumActivity extends DBFragmentActivity implements
    DBFragmentActivity.INetworkListener, View.OnClickListener {

  public static final String TAG = PrivateAlbumActivity.class.getSimpleName();

  /**
   * Set in onDestroy and checked before any UI work posted from background tasks, so late results
   * are dropped once the screen is gone.
   */
  private boolean isDestroy;
  private GridView mGridView;
  /**
   * The list last passed to setUpInfo. It may be null or empty, and the action and status code
   * reads its size on that basis.
   */
  private ArrayList<PhotoObject> mListPhotoObject;
  private DisplayImageOptions mImgGalleryOptions;
  private CircularProgressBar mProgressBar;
  /**
   * Edge length of one grid cell in pixels. For example, a 1080 px screen with a 16 px dialog
   * margin gives (1080 - 64) / 3 = 338.67, which is truncated to 338.
   */
  private int mSizeImg;
  private TextView mTvResult;
  private Menu mMenu;
  /**
   * Whether every photo is currently selected. The select-all icon reflects it, and exitEditMode
   * resets it to false.
   */
  private boolean isSelectAll;
  /**
   * Visible only in edit mode; other methods test its visibility instead of keeping a separate
   * edit flag.
   */
  private LinearLayout mLayoutAction;
  private PhotoAdapter mPhotoAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_private_album);

    setUpCustomizeActionBar();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    setUpEvalationActionBar();
    setActionBarTitle(R.string.title_private_photo);

    mTotalMng.initImageLoader(this);

    mTvResult = (TextView) findViewById(R.id.tv_result);
    mTvResult.setTypeface(mTypefaceNormal);

    TextView mTvUnHide = (TextView) findViewById(R.id.tv_unhide);
    mTvUnHide.setTypeface(mTypefaceNormal);

    TextView mTvDelete = (TextView) findViewById(R.id.tv_delete);
    mTvDelete.setTypeface(mTypefaceNormal);

    mLayoutAction = (LinearLayout) findViewById(R.id.layout_action);
    mImgGalleryOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_img_default)
        .resetViewBeforeLoading(false)
        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    mGridView = (GridView) findViewById(R.id.grid_datas);
    mProgressBar = (CircularProgressBar) findViewById(R.id.progressBar1);

    findViewById(R.id.btn_un_hide).setOnClickListener(this);
    findViewById(R.id.btn_delete).setOnClickListener(this);

    mScreenName = "PrivateAlbumScreen";
    setUpLayoutAdmob();

    // The network receiver is registered only when starting offline. onNetworkState then reloads
    // the ad layout once the connection returns.
    if (!ApplicationUtils.isOnline(this)) {
      registerNetworkBroadcastReceiver(this);
    }
    registerApplicationBroadcastReceiver();

    // three columns, with the dialog margin taken four times from the screen width
    mSizeImg = (int) ((getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.dialog_margin) * 4) / 3.0F);
    startLoadHiddenPhoto();
  }

  private void startLoadHiddenPhoto() {
    mProgressBar.setVisibility(View.VISIBLE);
    mTvResult.setVisibility(View.GONE);
    DBExecutorSupplier.getInstance().forBackgroundTasks()
        .execute(() -> {
          ArrayList<PhotoObject> mListHiddenPhoto = mTotalMng.getListHiddenPhotoObjects();
          DBLog.d(TAG, "=========>mListHiddenPhoto="
              + (mListHiddenPhoto != null ? mListHiddenPhoto.size() : 0));
          // A null list means nothing has been loaded yet, so the encrypted cache is read and the
          // list fetched again. That second result can still be null, and setUpInfo treats it as
          // empty.
          if (mListHiddenPhoto == null) {
            mTotalMng.readEncryptPhotoCached();
            mListHiddenPhoto = mTotalMng.getListHiddenPhotoObjects();
          }
          if (!isDestroy) {
            ArrayList<PhotoObject> finalMListHiddenPhoto = mListHiddenPhoto;
            runOnUiThread(() -> {
              mProgressBar.setVisibility(View.GONE);
              setUpInfo(finalMListHiddenPhoto);
            });
          }
        });
  }

  private void setUpInfo(ArrayList<PhotoObject> mListAlbumObjects) {
    if (isDestroy) {
      return;
    }
    this.mListPhotoObject = mListAlbumObjects;
    // With no photos, the edit-mode menu item is hidden and the empty-result text is shown instead
    // of an adapter.
    if (mListAlbumObjects == null || mListAlbumObjects.size() == 0) {
      showHideEditMode(false);
      mTvResult.setVisibility(View.VISIBLE);
    } else {
      mPhotoAdapter = new PhotoAdapter(this, mListAlbumObjects, mImgGalleryOptions, mSizeImg, true);
      mGridView.setAdapter(mPhotoAdapter);
      // One grid tap does two jobs. In edit mode it toggles the photo's selection and refreshes
      // the select-all state. Otherwise it opens the photo full screen.
      mPhotoAdapter.setOnGridGalleryListener((mImgObject, isSelected) -> {
        if (mLayoutAction.getVisibility() == View.VISIBLE) {
          mImgObject.setSelected(isSelected);
          mPhotoAdapter.notifyDataSetChanged();
          isSelectAll = mPhotoAdapter.isSelectAll();
          updateMenuButton();
        } else {
          goToViewDetailPhoto(mImgObject);
        }
      });
      showHideEditMode(true);
    }
  }

  @Override
  public void processBroadcast(String action) {
    super.processBroadcast(action);
    // If the grid already has an adapter, only a redraw and status update are needed. Before the
    // first load has produced an adapter, the whole list is loaded again.
    if (action.equalsIgnoreCase(".action.ACTION_UPDATE_LIST_PHOTO")) {
      if (mPhotoAdapter != null) {
        mPhotoAdapter.notifyDataSetChanged();
        updateStatusResult();
      } else {
        startLoadHiddenPhoto();
      }
    }
  }

  private void goToViewDetailPhoto(PhotoObject mImgObject) {
    mTotalMng.setPhotoObject(mImgObject);
    Intent mIntent = new Intent(this, ShowPhotoActivity.class);
    startActivity(mIntent);
  }

  /**
   * The menu can be created after the photos finish loading, so a null menu is skipped here.
   * onCreateOptionsMenu later catches up through updateEditMode.
   */
  private void showHideEditMode(boolean isShow) {
    if (mMenu != null) {
      mMenu.findItem(R.id.action_edit_mode).setVisible(isShow);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_private_album, menu);
    mMenu = menu;
    updateEditMode();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        backToHome();
        break;

      case R.id.action_edit_mode:
        goToEditMode();
        break;

      // The add button is shared. Outside edit mode it opens the album picker, and in edit mode it
      // toggles select-all.
      case R.id.action_add:
        if (mLayoutAction.getVisibility() != View.VISIBLE) {
          goToAlbumActivity();
        } else {
          checkSelectAll();
        }
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void goToAlbumActivity() {
    Intent mIntent = new Intent(this, AlbumActivity.class);
    startActivity(mIntent);
  }

  private void goToEditMode() {
    // Entering edit mode swaps the up arrow for a close icon and the title for cancel. Calling it
    // again while already in edit mode does nothing.
    if (mLayoutAction.getVisibility() != View.VISIBLE) {
      mLayoutAction.setVisibility(View.VISIBLE);
      updateMenuButton();
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
      setActionBarTitle(R.string.title_cancel);
    }
  }

  private void exitEditMode() {
    mLayoutAction.setVisibility(View.GONE);
    isSelectAll = false;
    updateMenuButton();
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    setActionBarTitle(R.string.title_private_photo);
    if (mPhotoAdapter != null) {
      mPhotoAdapter.selectAll(false);
    }
  }

  private void checkSelectAll() {
    if (mPhotoAdapter != null) {
      isSelectAll = !isSelectAll;
      mPhotoAdapter.selectAll(isSelectAll);
      updateMenuButton();
    }
  }

  /**
   * Edit mode hides the edit item and turns the add item into a select-all/unselect toggle.
   * Leaving edit mode restores both.
   */
  public void updateMenuButton() {
    if (mMenu != null) {
      if (mLayoutAction.getVisibility() == View.VISIBLE) {
        mMenu.findItem(R.id.action_edit_mode).setVisible(false);
        mMenu.findItem(R.id.action_add).setIcon(isSelectAll ? R.drawable.ic_select_all_white_24dp : R.drawable.ic_unselect_white_24dp);
      } else {
        mMenu.findItem(R.id.action_edit_mode).setVisible(true);
        mMenu.findItem(R.id.action_add).setIcon(R.drawable.ic_add_white_24dp);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back behaves like the home button, so in edit mode it leaves edit mode instead of closing
    // the screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backToHome();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mImgGalleryOptions = null;
    isDestroy = true;
  }

  private void backToHome() {
    if (mLayoutAction.getVisibility() == View.VISIBLE) {
      exitEditMode();
    } else {
      finish();
    }
  }

  @Override
  public void onNetworkState(boolean isNetworkOn) {
    if (isNetworkOn) {
      setUpLayoutAdmob();
    }
  }

  public static final int TYPE_UN_HIDE = 1;
  public static final int TYPE_DELETE = 2;

  @Override
  public void onClick(View view) {
    int mSize = 0;
    if (mPhotoAdapter != null) {
      mSize = mPhotoAdapter.getNumberSelectedImg();
    }
    // Without a selection the user gets a toast and no dialog. Otherwise the confirm button of the
    // dialog runs the matching action.
    if (mSize == 0) {
      showToast(R.string.info_select_photo);
    } else {
      switch (view.getId()) {
        case R.id.btn_un_hide:
          showFullDialog(R.string.title_confirm, getString(R.string.info_restore_photo),
              R.string.title_restore_photo, R.string.title_cancel,
              () -> startActionPhoto(TYPE_UN_HIDE), null);
          break;
        case R.id.btn_delete:
          showFullDialog(R.string.title_confirm, getString(R.string.info_delete_photo),
              R.string.title_delete_photo, R.string.title_cancel,
              () -> startActionPhoto(TYPE_DELETE), null);
          break;
      }
    }
  }

  private void startActionPhoto(int typeAction) {
    if (mListPhotoObject != null && mListPhotoObject.size() > 0) {
      // The same format string shows progress as count then total. With 3 selected and 2
      // succeeding, the dialog reads 0/3, then 1/3, then 2/3.
      int mTypeRes = typeAction == TYPE_DELETE ? R.string.format_deleting
          : R.string.format_restoring;
      // The total is fixed before the loop, so failed photos still count toward it even though
      // they never advance the counter.
      int mSize = mPhotoAdapter.getNumberSelectedImg();
      showMsg(mTypeRes, 0, mSize);

      DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
        int count = 0;
        ArrayList<Long> mListIds = new ArrayList<>();
        for (PhotoObject mPhotoObject : mListPhotoObject) {
          if (mPhotoObject.isSelected()) {
            boolean done = actionForPhoto(typeAction, mPhotoObject);
            if (done) {
              mListIds.add(mPhotoObject.getId());
              count++;
              showMsg(mTypeRes, count, mSize);
            }
          }
        }
        DBLog.d(TAG, "================>count=" + count);
        // The hidden list and its encrypted cache change only when at least one photo succeeded.
        // Failed photos keep their place in the list.
        if (count > 0) {
          for (Long mId : mListIds) {
            mTotalMng.removePhotoToHiddenList(mId);
          }
          mTotalMng.saveEncryptPhotoCached();
        }
        // Runs whether or not anything succeeded, so the progress dialog is always dismissed.
        // updateStatusResult then leaves edit mode if the list is now empty.
        runOnUiThread(() -> {
          dimissProgressDialog();
          if (mPhotoAdapter != null) {
            mPhotoAdapter.notifyDataSetChanged();
          }
          updateStatusResult();
        });
      });
    }
  }

  public void showMsg(int mTypeRes, int count, int mSize) {
    // Both numbers are passed as strings, so the format resource's placeholders receive text.
    String mMsg = String.format(getString(mTypeRes), String.valueOf(count), String.valueOf(mSize));
    // This is also called from the background task, so the dialog update is posted to the UI
    // thread, where a destroyed screen has no window for the dialog.
    runOnUiThread(() -> {
      if (!isDestroy) {
        showProgressDialog(mMsg);
      }
    });
  }

  /**
   * Returns true only when the file action itself succeeded. An empty path, a missing file, a
   * directory, an unknown type or any exception all give false.
   */
  private boolean actionForPhoto(int typeAction, PhotoObject photoObject) {
    try {
      String path = photoObject.getEncryptUri();
      if (!StringUtils.isEmptyString(path)) {
        File mFile = new File(path);
        if (mFile.exists() && mFile.isFile()) {
          if (typeAction == TYPE_UN_HIDE) {
            File mDestFile = new File(photoObject.getUri());
            // Un-hide moves the encrypted file back to its original uri. The gallery is updated
            // only after a successful rename, and that result decides success; when it fails the
            // file moves back, so the photo stays hidden.
            boolean renameTo = mFile.renameTo(mDestFile);
            if (renameTo) {
              renameTo = MediaManager.updateGalleryWhenUnHidePhoto(this, mDestFile.getAbsolutePath());
              if (!renameTo) {
                mDestFile.renameTo(mFile);
              }
            }
            return renameTo;
          } else if (typeAction == TYPE_DELETE) {
            // Deleting removes the encrypted file and returns the result of File.delete. No
            // gallery update is made.
            return mFile.delete();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Shows the empty-result text when the list has no items and then leaves edit mode, since there
   * is nothing left to select.
   */
  public void updateStatusResult() {
    int mSize = 0;
    if (mListPhotoObject != null) {
      mSize = mListPhotoObject.size();
    }
    mTvResult.setVisibility(mSize > 0 ? View.GONE : View.VISIBLE);

    if (mSize == 0) {
      exitEditMode();
    }

    updateEditMode();
  }

  /**
   * Shows the edit-mode item only when at least one photo is loaded; a null list counts as zero.
   */
  private void updateEditMode() {
    int mSize = 0;
    if (mListPhotoObject != null) {
      mSize = mListPhotoObject.size();
    }
    boolean isShow = mSize > 0;
    showHideEditMode(isShow);
  }

}
