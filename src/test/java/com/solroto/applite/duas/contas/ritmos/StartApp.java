/*
 * Runs the app as a device would: it starts UnlockActivity with the launcher intent, follows every
 * in-app activity each screen starts, and for each resulting screen prints its visible texts and
 * writes a PNG. It then replays the taps named in the "clicks" property, and after each tap
 * follows new screens again. mStack mirrors the back stack so a finished screen falls back to the
 * one below it. Native graphics mode makes draw produce real pixels for the images.
 */
package com.solroto.applite.duas.contas.ritmos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launcher entry and shows each screen: its visible texts on stdout and a
 * PNG in target/. Not part of the test run; see README: `mvn -q test -Dtest=StartApp
 * -Dclicks="Add app;back"` taps the views with those texts in turn ("back" presses back).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    /**
     * Numbers the PNG files from 0 in the order they are written.
     */
    private int mShot;
    /**
     * The screens started so far; a finished one gives way to the one below it.
     */
    private final List<Activity> mStack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        AppTestSupport.reset();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Activity mActivity = AppTestSupport.start(UnlockActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        mStack.add(mActivity);
        mActivity = follow(mActivity);
        show(mActivity);
        // An unset property gives one empty string, which is skipped; for example "Add app;back"
        // gives one tap and then one back press.
        for (String mClick : System.getProperty("clicks", "").split(";")) {
            if (mClick.isEmpty()) {
                continue;
            }
            // Back closes a showing dialog first; otherwise a key-down and key-up pair is sent to
            // the current activity.
            if (mClick.equals("back") && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().onBackPressed();
            } else if (mClick.equals("back")) {
                mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                // The text is searched in the showing dialog if there is one, else in the
                // activity's window.
                View mRoot = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : mActivity.getWindow().getDecorView();
                View mView = find(mRoot, mClick);
                if (mView == null) {
                    throw new AssertionError("no view shows \"" + mClick + "\"");
                }
                // Climbs from the matching text view to its nearest clickable ancestor, such as a
                // clickable row around a label; if none is clickable, the root is clicked.
                while (!mView.isClickable() && mView.getParent() instanceof View) {
                    mView = (View) mView.getParent();
                }
                mView.performClick();
            }
            AppTestSupport.waitFor(() -> true);
            mActivity = follow(mActivity);
            // Pops finished screens, always keeping at least the bottom one.
            while (mActivity.isFinishing() && mStack.size() > 1) {
                mStack.remove(mStack.size() - 1);
                mActivity = mStack.get(mStack.size() - 1);
            }
            show(mActivity);
        }
    }

    /**
     * Goes on to the screens that the current one starts (waiting a little for background work),
     * as the device would.
     */
    private Activity follow(Activity mActivity) throws Exception {
        while (true) {
            Intent mNext = null;
            // Polls up to 150 times, each with an idle and a 10 ms sleep, so background work gets
            // about 1.5 s to start the next screen.
            for (int i = 0; i < 150 && mNext == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                mNext = nextStarted(mActivity);
                Thread.sleep(10);
            }
            String mClassName = mNext != null && mNext.getComponent() != null ? mNext.getComponent().getClassName() : "";
            // An intent with no component gives an empty name and ends the walk just like a class
            // outside "com.".
            if (!mClassName.startsWith("com.")) {
                if (mNext != null) {
                    System.out.println("(outside the app: " + mNext + ")");
                }
                return mActivity;
            }
            // The recorded intent's class is loaded and started with that same intent, then pushed
            // as the new top.
            mActivity = AppTestSupport.start(Class.forName(mClassName).asSubclass(Activity.class), mNext);
            mStack.add(mActivity);
        }
    }

    private static Intent nextStarted(Activity mActivity) {
        Intent mIntent = shadowOf(mActivity).getNextStartedActivity();
        // A start may be recorded on the activity or on the application, so both are checked, the
        // activity first.
        return mIntent != null ? mIntent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void show(Activity mActivity) throws Exception {
        View mRoot = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : mActivity.getWindow().getDecorView();
        System.out.println("== " + mActivity.getClass().getSimpleName() + ": " + AppTestSupport.visibleTexts(mRoot));
        // The bitmap takes the root's laid-out size, and createBitmap rejects a width or height of
        // zero.
        Bitmap mBitmap = Bitmap.createBitmap(mRoot.getWidth(), mRoot.getHeight(), Bitmap.Config.ARGB_8888);
        mRoot.draw(new Canvas(mBitmap));
        // Paths are relative to the working directory: target/screen-0.png, screen-1.png and so
        // on.
        String mPath = "target/screen-" + (mShot++) + ".png";
        try (FileOutputStream mOut = new FileOutputStream(mPath)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mOut);
        }
        System.out.println("   " + mPath);
    }

    private static View find(View mView, String mText) {
        // A depth-first search: a subtree that is not VISIBLE is skipped whole, text must match
        // exactly, and the first match wins.
        if (mView.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (mView instanceof TextView && mText.contentEquals(((TextView) mView).getText())) {
            return mView;
        }
        if (mView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) mView).getChildCount(); i++) {
                View mFound = find(((ViewGroup) mView).getChildAt(i), mText);
                if (mFound != null) {
                    return mFound;
                }
            }
        }
        return null;
    }
}
