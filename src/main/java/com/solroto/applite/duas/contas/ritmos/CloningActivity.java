/*
 * Shows the cloning of one app, whose package name comes from an intent extra, and then offers
 * Open or Done. onCreate resolves the app info and finishes early if the name or the info is
 * missing. It then starts two flows at once: a background task that adds the app, records the
 * install error state, waits 1.5 s and posts the result to the UI thread; and a handler loop that
 * advances the donut every 100 ms. The two flows meet in installDone, which stores the result but
 * shows success or failure only once the bar has reached 100.
 */
package com.solroto.applite.duas.contas.ritmos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.executor.DBExecutorSupplier;
import com.solroto.applite.duas.contas.ritmos.models.AddResult;
import com.solroto.applite.duas.contas.ritmos.models.AppInfo;
import com.solroto.applite.duas.contas.ritmos.models.InfoAskUpdate;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;
import com.solroto.applite.duas.contas.ritmos.models.noti.AppNotiInfo;
import com.solroto.applite.duas.contas.ritmos.utils.DBAppUtils;
import com.solroto.applite.duas.contas.ritmos.utils.ShareActionUtils;
import com.solroto.applite.duas.contas.ritmos.utils.StringUtils;
import com.solroto.applite.duas.contas.ritmos.view.MaterialDesignIconView;
import com.github.lzyzsd.circleprogress.DonutProgress;

/**
 * Cloning Activity class
 *
 */
public class CloningActivity extends DBFragmentActivity implements View.OnClickListener {

    public static final String TAG = CloningActivity.class.getSimpleName();

    /**
     * Points added per 100 ms tick. A run from 0 to 100 with no hold takes 20 ticks, about 2
     * seconds.
     */
    public static final float DELTA_PROGRESS = 5;

    private ImageView mImgIconApp;
    private DonutProgress mDonutProgressBar;
    private MaterialDesignIconView mIconCheckDone;
    private RelativeLayout mLayoutBottom;
    private Button mButtonOpen;
    private TextView mTvAppName, mTvStatus;
    private Button mButtonDone;
    private PackageAppData mAppData;
    /**
     * Created on the main thread, where the activity is built, so every progress tick runs on the
     * UI thread; onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    private String mPackageName;
    private AppInfo mCurrentAppInfo;
    /**
     * Stays true unless Open is tapped, and onDestroy shows the floating icon again only while it
     * is true.
     */
    private boolean isAllowShowTouchAgain = true;
    /**
     * Bar value, only changed by the handler loop. From 0 in steps of 5 it lands exactly on 100,
     * which installDone's equality check needs.
     */
    private float countProgress;
    /**
     * Stays null both before the background add reports back and when the add itself returned
     * null.
     */
    private AddResult mAddResult;
    /**
     * Set only when cloning failed (no result at all counts), and it is what lets Back close the
     * screen.
     */
    private boolean isError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloning_bar);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mPackageName = mIntent.getStringExtra("KEY_PACKAGE_NAME");
        }
        // A missing intent or extra leaves the name unset, and the screen closes before any view
        // is bound.
        if (StringUtils.isEmptyString(mPackageName)) {
            backToHome();
            return;
        }
        mCurrentAppInfo = DBAppUtils.getAppInfo(this, mPackageName);
        // The return after finishing matters because the code below dereferences mCurrentAppInfo.
        if (mCurrentAppInfo == null) {
            backToHome();
            return;
        }
        mDonutProgressBar = (DonutProgress) findViewById(R.id.donut_progress);
        mDonutProgressBar.setProgress(0);
        mIconCheckDone = (MaterialDesignIconView) findViewById(R.id.icon_done);
        mImgIconApp = (ImageView) findViewById(R.id.img_icon);
        mLayoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        mTvAppName = (TextView) findViewById(R.id.tv_app_name);
        mTvAppName.setTypeface(mTypefaceNormal);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvStatus.setTypeface(mTypefaceNormal);
        mButtonOpen = (Button) findViewById(R.id.btn_open);
        mButtonOpen.setTypeface(mTypefaceNormal);
        mButtonDone = (Button) findViewById(R.id.btn_done);
        mButtonDone.setTypeface(mTypefaceNormal);
        // Hides the floating icon while cloning; onDestroy sends the show action unless Open was
        // tapped.
        checkStartQuickTouch(".action.ACTION_HIDE_FLOAT_ICON");
        mTvAppName.setText(mCurrentAppInfo.getName());
        mImgIconApp.setImageDrawable(mCurrentAppInfo.getIcon());
        // Started only after all views are bound, because both the loop and installDone use them.
        startInstallingApp();
    }

    /**
     * Method start install app cloning
     */
    private void startInstallingApp() {
        mTvStatus.setText(R.string.info_cloning_app);
        startProgress();
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
            // This local shadows the field, so the field stays null until installDone runs on the
            // UI thread.
            AddResult mAddResult = DBAppUtils.addApp(CloningActivity.this, mCurrentAppInfo);
            InfoAskUpdate mInfoAskUpdate = mTotalMng.getInfoAskUpdate(mPackageName);
            // A null result counts as a failure, the same as an unsuccessful one. Failure saves
            // the ask-update data even when no record exists, while success saves only when a
            // record exists.
            if (mAddResult == null || !mAddResult.isAddSuccess()) {
                if (mInfoAskUpdate != null) {
                    mInfoAskUpdate.setInstalledError(true);
                }
                mTotalMng.saveAskUpdateDatas();
            } else {
                if (mInfoAskUpdate != null) {
                    mInfoAskUpdate.setInstalledError(false);
                    mTotalMng.saveAskUpdateDatas();
                }
            }
            try {
                // Delays delivering the result. Meanwhile the bar keeps climbing but can't pass 80
                // until a result or an error arrives.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // installDone touches views and countProgress, so it is posted to the UI thread.
            runOnUiThread(() -> {
                installDone(mAddResult);
            });
        });
    }

    /**
     * Method back to home
     */
    private void backToHome() {
        finish();
    }

    /**
     * (non-Javadoc)
     *
     * @see DBFragmentActivity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it does nothing while cloning or after success; only after
        // an error does it close the screen.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isError) {
                backToHome();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * (non-Javadoc)
     *
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        // The check icon turns visible only at the end of the success animation, so both buttons
        // are inert during cloning and after failure.
        if (mIconCheckDone.getVisibility() != View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_done:
                backToHome();
                break;
            case R.id.btn_open:
                // Cleared before finishing so that onDestroy doesn't re-show the floating icon
                // once the cloned app has been launched.
                isAllowShowTouchAgain = false;
                openApp(mCurrentAppInfo.getPackageName());
                if (mAppData != null) {
                    mAppData.setFirstOpen(false);
                }
                sendApplicationBroadcast(".action.ACTION_UPDATE_LIST");
                backToHome();
                break;
        }
    }

    /**
     * Method process install app is done!
     *
     * @param pAddResult result of adding the cloned app
     */
    private void installDone(AddResult pAddResult) {
        this.mAddResult = pAddResult;
        // A null result sets isError, which releases the hold at 80 in startProgress so the bar
        // runs on to 100.
        isError = pAddResult == null;
        // The background call arrives while the bar is still below 100, because it holds at 80
        // until then, so that call only stores the result. For example, a result that arrives at
        // 55 is stored here; nine more ticks reach 100, and the loop then calls installDone again
        // and passes this check.
        if (countProgress != 100) {
            return;
        }
        // Reached only from the progress loop with a non-null result, because a null result ends
        // in a toast there instead, so this branch handles results that report failure.
        if (mAddResult == null || !mAddResult.isAddSuccess()) {
            isError = true;
            showFullDialog(R.string.title_info, getString(R.string.info_clone_app_error), R.string.title_update,
                R.string.title_cancel, () -> {
                    // The positive button opens the store listing for the original package and
                    // then closes the screen.
                    String url = String.format("https://play.google.com/store/apps/details?id=%1$s", mPackageName);
                    ShareActionUtils.goToUrl(CloningActivity.this, url);
                    backToHome();
                }, () -> backToHome());
        } else {
            mTvStatus.setText(R.string.info_clone_app_done);
            // Kept for onClick, which marks the app as no longer on its first open.
            mAppData = mAddResult.getAppData();
            if (mAppData != null) {
                // The notification entry is built and stored off the UI thread, with notifications
                // enabled.
                DBExecutorSupplier.getInstance().forBackgroundTasks().execute(() -> {
                    AppNotiInfo appNotiInfo = new AppNotiInfo(CloningActivity.this, mAppData.getPackageName(), mAppData.getName());
                    appNotiInfo.setEnableNotification(true);
                    mTotalMng.addAppNotification(appNotiInfo);
                });
            }
            mTotalMng.addInstallApp(mAppData);
            checkStartQuickTouch(".action.ACTION_UPDATE_LIST_ICON");
            sendApplicationBroadcast(".action.ACTION_UPDATE_LIST");
            // The bottom bar slides in over 1 s. When that ends, the check icon fades in over 1 s,
            // and that visibility is what enables the buttons.
            Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            mAnimation.setInterpolator(new DecelerateInterpolator(3.f));
            mAnimation.setDuration(1000);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIconCheckDone.setVisibility(View.VISIBLE);
                    Animation mAnimation = AnimationUtils.loadAnimation(CloningActivity.this, R.anim.fade_in);
                    mAnimation.setInterpolator(new DecelerateInterpolator(3.f));
                    mAnimation.setDuration(1000);
                    mIconCheckDone.startAnimation(mAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLayoutBottom.setVisibility(View.VISIBLE);
            mLayoutBottom.startAnimation(mAnimation);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see DBFragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAllowShowTouchAgain) {
            checkStartQuickTouch(".action.ACTION_SHOW_FLOAT_ICON");
        }
        // Drops any pending tick, so the loop can't touch views or call installDone after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Method advances the cloning progress bar step by step; it holds at 80 until the add result arrives
     */
    private void startProgress() {
        // Each tick schedules the next, so at most one tick is pending at a time.
        mHandler.postDelayed(() -> {
            float delta = DELTA_PROGRESS;
            // Until a result has arrived, the bar holds at 80 and the loop keeps polling every 100
            // ms. An add that gave no result goes on to 100, where the error path runs.
            if (countProgress == 80 && mAddResult == null && !isError) {
                delta = 0;
            }
            countProgress += delta;
            // The clamp keeps the bar at exactly 100 even if the step size is changed and no
            // longer divides 100.
            if (countProgress > 100) {
                countProgress = 100;
            }
            mDonutProgressBar.setProgress((int) countProgress);
            if (countProgress < 100) {
                startProgress();
            } else {
                // At 100 the loop ends and hands over to the outcome: installDone for a stored
                // result, or a toast and close when the add gave none.
                mHandler.removeCallbacksAndMessages(null);
                if (mAddResult != null) {
                    installDone(mAddResult);
                } else {
                    showToast(R.string.info_clone_app_error);
                    backToHome();
                }
            }
        }, 100);
    }
}
