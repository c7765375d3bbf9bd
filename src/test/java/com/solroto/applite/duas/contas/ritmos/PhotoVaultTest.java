/*
 * Tests the private photo vault end to end against a fake media database. Hiding moves each photo
 * into the manager's temp image cache under a suffixed name, deletes its media row and records it
 * in hidden_photos.dat; viewing, sharing, unhiding and deleting then work on those files.
 * MediaProvider is registered under the "media" authority in setUp, so MediaStore calls reach an
 * in-memory SQLite table. Further tests cover a photo whose media row vanished before hiding, a
 * hide that finishes after its screen is destroyed, and an unhide whose hidden file is missing.
 */
package com.solroto.applite.duas.contas.ritmos;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.media.object.PhotoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {

    /** Plays the device's media database: one images table; a new row gets its folder's bucket. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // create(null) makes an in-memory database that lives as long as this provider
            // instance.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, _size INTEGER)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return mDb.query("images", columns, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File mDir = new File(values.getAsString("_data")).getParentFile();
            // The bucket id comes from the lowercased folder path's hash, so photos in one folder
            // share a bucket: a.png and b.png in DCIM/Camera form one album, and Trip forms
            // another.
            values.put("bucket_id", String.valueOf(mDir.getAbsolutePath().toLowerCase().hashCode()));
            values.put("bucket_display_name", mDir.getName());
            // The returned URI ends in the new row id, which lets id-based queries and deletes
            // find the row through where.
            return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return mDb.delete("images", where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change no rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private File mHiddenDir;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // EXTERNAL_CONTENT_URI uses the "media" authority, so registering under it routes the
        // app's queries here.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        mHiddenDir = TotalDataManager.getInstance().getDirectoryTempImgCache();
    }

    /** A real PNG file in the folder, scanned into the media database as a device does. */
    private static File photo(String dir, String name) throws Exception {
        // Writes the file under external storage; the insert then fills in its bucket through
        // MediaProvider.insert.
        File mFile = png(new File(Environment.getExternalStorageDirectory(), dir + "/" + name));
        ContentValues mValues = new ContentValues();
        mValues.put("_data", mFile.getPath());
        mValues.put("_display_name", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(EXTERNAL_CONTENT_URI, mValues);
        return mFile;
    }

    private static File png(File mFile) throws Exception {
        mFile.getParentFile().mkdirs();
        try (FileOutputStream mOut = new FileOutputStream(mFile)) {
            // A 4x4 bitmap compressed as PNG gives a real image with bytes that the share check
            // can compare.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, mOut);
        }
        return mFile;
    }

    private static int rows(File mFile) {
        try (Cursor mCursor = RuntimeEnvironment.getApplication().getContentResolver().query(EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{mFile.getPath()}, null)) {
            // Counts the media rows whose path equals the file's path; 0 means the gallery no
            // longer lists it.
            return mCursor.getCount();
        }
    }

    /** Waits for the screen's list to load. */
    private static <T extends Activity> T loaded(T mActivity) {
        // A screen counts as loaded once its progress bar is GONE.
        AppTestSupport.waitFor(() -> mActivity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return mActivity;
    }

    private static void tap(GridView mGrid, int i) {
        mGrid.getChildAt(i).performClick();
        // The always-true condition makes this call serve only for what waitFor does before
        // testing it, between a tap and the next check.
        AppTestSupport.waitFor(() -> true);
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String text(Activity mActivity, int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String hiddenData() throws Exception {
        // Reads the whole hidden list file as UTF-8 text for substring checks.
        return new String(Files.readAllBytes(new File(mHiddenDir, "hidden_photos.dat").toPath()), "UTF-8");
    }

    @Test
    public void hideTwoPhotosOfAnAlbumThenViewShareUnhideDelete() throws Exception {
        File mA = photo("DCIM/Camera", "a.png");
        File mB = photo("DCIM/Camera", "b.png");
        // Two photos in Camera and one in Trip make two albums.
        photo("Pictures/Trip", "c.png");
        MainActivity mMain = AppTestSupport.start(MainActivity.class, new Intent());
        mMain.findViewById(R.id.btn_private_photo).performClick();
        PrivateAlbumActivity mPrivate = loaded(AppTestSupport.startNext(mMain, PrivateAlbumActivity.class));
        assertEquals(View.VISIBLE, mPrivate.findViewById(R.id.tv_result).getVisibility());
        // An empty vault shows the "No photos" text.
        assertEquals("No photos", text(mPrivate, R.id.tv_result));

        mPrivate.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AlbumActivity mAlbums = loaded(AppTestSupport.startNext(mPrivate, AlbumActivity.class));
        GridView mGrid = mAlbums.findViewById(R.id.grid_datas);
        assertEquals(Arrays.asList("Camera", "Trip"), AppTestSupport.visibleTexts(mGrid));
        // Opens the first album, Camera, which holds a.png and b.png.
        mGrid.performItemClick(mGrid.getChildAt(0), 0, 0);

        PhotoActivity mPhotos = loaded(AppTestSupport.startNext(mAlbums, PhotoActivity.class));
        mGrid = mPhotos.findViewById(R.id.grid_datas);
        Button mHide = mPhotos.findViewById(R.id.btn_hide);
        assertEquals(2, mGrid.getChildCount());
        // The hide button stays disabled until a photo is selected, and its label counts the
        // selection with the plural.
        assertFalse(mHide.isEnabled());
        tap(mGrid, 0);
        assertEquals("Hide 1 photo", mHide.getText().toString());
        assertTrue(mHide.isEnabled());
        tap(mGrid, 1);
        assertEquals("Hide 2 photos", mHide.getText().toString());
        mHide.performClick();
        // Hiding finishes the photo screen once the moves are done.
        AppTestSupport.waitFor(mPhotos::isFinishing);

        // Each hidden file keeps its original name plus the suffix, inside the hidden directory.
        File mHiddenA = new File(mHiddenDir, "a.png.abc_xyz_jqk");
        File mHiddenB = new File(mHiddenDir, "b.png.abc_xyz_jqk");
        assertTrue(mHiddenA.isFile() && mHiddenB.isFile() && !mA.exists() && !mB.exists());
        assertEquals(0, rows(mA) + rows(mB));
        assertTrue(hiddenData().contains(mHiddenA.getPath()) && hiddenData().contains(mHiddenB.getPath()));
        // The album screen finishes as well, returning to the vault, which then lists both photos.
        assertTrue(mAlbums.isFinishing());
        GridView mHiddenGrid = mPrivate.findViewById(R.id.grid_datas);
        AppTestSupport.waitFor(() -> mHiddenGrid.getChildCount() == 2);

        // a restart reads the hidden list back from hidden_photos.dat
        TotalDataManager.getInstance().onDestroy();
        // A new vault screen built after the manager was destroyed must still show both photos.
        mPrivate = loaded(AppTestSupport.start(PrivateAlbumActivity.class, new Intent()));
        mGrid = mPrivate.findViewById(R.id.grid_datas);
        assertEquals(2, mGrid.getChildCount());
        assertEquals(View.GONE, mPrivate.findViewById(R.id.tv_result).getVisibility());

        tap(mGrid, 0);
        // Tapping the first cell outside edit mode opens the viewer at a.png.
        ShowPhotoActivity mShow = loaded(AppTestSupport.startNext(mPrivate, ShowPhotoActivity.class));
        ViewPager mPager = mShow.findViewById(R.id.view_pager);
        assertEquals("a.png", mShow.getSupportActionBar().getTitle());
        mPager.setCurrentItem(1);
        // The action bar title follows the pager's current page.
        assertEquals("b.png", mShow.getSupportActionBar().getTitle());

        mShow.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Sharing starts its chooser later, so the test waits for it to be queued.
        AppTestSupport.waitFor(() -> shadowOf(mShow).peekNextStartedActivity() != null);
        Intent mChooser = shadowOf(mShow).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mChooser.getAction());
        Intent mSend = mChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mSend.getAction());
        File mCopy = new File(((Uri) mSend.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertFalse(mCopy.equals(mHiddenB));
        // The shared stream is a copy of hidden b.png at another path with identical bytes, so the
        // hidden file itself is not handed out.
        assertArrayEquals(Files.readAllBytes(mHiddenB.toPath()), Files.readAllBytes(mCopy.toPath()));

        mShow.findViewById(R.id.btn_un_hide).performClick();
        confirm();
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Unhiding the current page (b.png) drops it from the pager and restores the file and its
        // media row at the original path.
        assertEquals(1, mPager.getAdapter().getCount());
        assertTrue(mB.isFile() && !mHiddenB.exists());
        assertEquals(1, rows(mB));
        // The pager falls back to a.png, the one photo left.
        assertEquals("a.png", mShow.getSupportActionBar().getTitle());

        mShow.findViewById(R.id.btn_delete).performClick();
        confirm();
        AppTestSupport.waitFor(mShow::isFinishing);
        // Deleting removes the hidden copy and does not restore the original.
        assertFalse(mHiddenA.exists() || mA.exists());
        // With both photos gone, the stored list is empty.
        assertEquals("[]", hiddenData());
        // The copy is needed because mPrivate was reassigned, and a lambda may only read an
        // effectively final local.
        PrivateAlbumActivity mLast = mPrivate;
        AppTestSupport.waitFor(() -> mLast.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void hideKeepsAPhotoWhoseMediaRowWentAndGoesOnWhenTheScreenIsDestroyed() throws Exception {
        File mA = photo("DCIM/Camera", "a.png");
        File mB = photo("DCIM/Camera", "b.png");
        AlbumActivity mAlbums = loaded(AppTestSupport.start(AlbumActivity.class, new Intent()));
        GridView mAlbumGrid = mAlbums.findViewById(R.id.grid_datas);
        mAlbumGrid.performItemClick(mAlbumGrid.getChildAt(0), 0, 0);
        // Built through a controller so the test can destroy this screen while its hide is still
        // pending.
        ActivityController<PhotoActivity> mController = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(mAlbums).getNextStartedActivity()).setup();
        GridView mGrid = loaded(mController.get()).findViewById(R.id.grid_datas);
        tap(mGrid, 0);
        tap(mGrid, 1);
        // the gallery drops a.png's row after the screen listed it
        RuntimeEnvironment.getApplication().getContentResolver().delete(EXTERNAL_CONTENT_URI, "_data = ?", new String[]{mA.getPath()});

        // the hide waits behind busy workers while the screen is destroyed (a rotation)
        ThreadPoolExecutor mPool = (ThreadPoolExecutor) DBExecutorSupplier.getInstance().forBackgroundTasks();
        CountDownLatch mBusy = new CountDownLatch(1);
        for (int i = 0; i < mPool.getMaximumPoolSize(); i++) {
            mPool.execute(() -> {
                try {
                    mBusy.await();
                } catch (InterruptedException e) {
                    // An interrupted worker fails with an AssertionError instead of ending
                    // quietly.
                    throw new AssertionError(e);
                }
            });
        }
        mController.get().findViewById(R.id.btn_hide).performClick();
        // The screen is destroyed while the hide is still waiting, and only then are the workers
        // released.
        mController.pause().stop().destroy();
        mBusy.countDown();
        // Waits until the pool is idle with nothing queued, so the hide has run to the end.
        AppTestSupport.waitFor(() -> mPool.getActiveCount() == 0 && mPool.getQueue().isEmpty());

        File mHiddenB = new File(mHiddenDir, "b.png.abc_xyz_jqk");
        // a.png, whose media row was gone, is left in place and not hidden, while b.png is still
        // moved.
        assertTrue(mA.isFile() && !new File(mHiddenDir, "a.png.abc_xyz_jqk").exists());
        assertTrue(mHiddenB.isFile() && !mB.exists());
        assertTrue(hiddenData().contains(mHiddenB.getPath()) && !hiddenData().contains("a.png"));
    }

    /**
     * Counts the visible cells whose check mark shows, so it sees only children the grid has laid
     * out.
     */
    private static int checked(GridView mGrid) {
        int count = 0;
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            count += mGrid.getChildAt(i).findViewById(R.id.img_check).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    @Test
    public void editModeTogglesSelectAllAndKeepsAPhotoWhoseMoveFails() throws Exception {
        File mOriginal = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.png");
        mOriginal.getParentFile().mkdirs();
        // Only p1 has a real hidden file; p2's hidden file never exists, so its move back must
        // fail.
        File mHidden = png(new File(mHiddenDir, "p1.png.abc_xyz_jqk"));
        File mMissing = new File(mHiddenDir, "p2.png.abc_xyz_jqk");
        long mId = 0;
        for (File mFile : new File[]{mHidden, mMissing}) {
            String mName = mFile.getName().replace(".abc_xyz_jqk", "");
            // Ids run 1 and 2, and each original path points into DCIM/Camera, whose folder exists
            // but holds no file yet.
            PhotoObject mPhoto = new PhotoObject(++mId, mName, mOriginal.getParent() + "/" + mName);
            mPhoto.setEncryptUri(mFile.getPath());
            TotalDataManager.getInstance().addPhotoToHiddenList(mPhoto);
        }
        PrivateAlbumActivity mPrivate = loaded(AppTestSupport.start(PrivateAlbumActivity.class, new Intent()));
        GridView mGrid = mPrivate.findViewById(R.id.grid_datas);
        mPrivate.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_mode));
        // Unhiding with nothing selected only shows a toast.
        mPrivate.findViewById(R.id.btn_un_hide).performClick();
        assertEquals("Select a photo first", ShadowToast.getTextOfLatestToast());

        // in edit mode a tap selects; the add item toggles select-all from what is selected
        tap(mGrid, 0);
        tap(mGrid, 1);
        assertEquals(2, checked(mGrid));
        // With every photo selected, the add item clears the selection; pressed again, it selects
        // all.
        mPrivate.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, checked(mGrid));
        mPrivate.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AppTestSupport.waitFor(() -> true);
        assertEquals(2, checked(mGrid));
        // In edit mode the add item opens no album screen.
        assertNull(shadowOf(mPrivate).getNextStartedActivity());

        mPrivate.findViewById(R.id.btn_un_hide).performClick();
        confirm();
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // p1 goes back to its original path and regains a media row.
        assertTrue(mOriginal.isFile() && !mHidden.exists());
        assertEquals(1, rows(mOriginal));
        assertEquals(1, mGrid.getChildCount());
        // p2's failed move keeps it in the grid and in the stored list, while p1 leaves both.
        assertTrue(hiddenData().contains(mMissing.getPath()) && !hiddenData().contains(mHidden.getPath()));
    }
}
