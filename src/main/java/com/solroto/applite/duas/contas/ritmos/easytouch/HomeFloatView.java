/*
 * Floating overlay panel with a home button and up to four shortcut slots for cloned apps, shown
 * and hidden with zoom animations. onCreated loads fonts and a themed context, then setContentView
 * inflates the layout, wires the slot views, prepares the animations and fills the slots from
 * TotalDataManager. When the installed list is still empty, it is first read on a background
 * queue. show and hide share the isStartAnimation flag, so only one zoom runs at a time. The
 * zoom-out end hides the view and tells the OnHomeFloatListener, unless a launch set
 * isDontNeedCallListen to skip that one callback.
 */
package com.solroto.applite.duas.contas.ritmos.easytouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.LoadingActivity;
import com.solroto.applite.duas.contas.ritmos.MainActivity;
import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.UnlockActivity;
import com.solroto.applite.duas.contas.ritmos.dataMng.TotalDataManager;
import com.solroto.applite.duas.contas.ritmos.easytouch.abtract.DBWindowFloatView;
import com.solroto.applite.duas.contas.ritmos.models.AppData;
import com.solroto.applite.duas.contas.ritmos.models.PackageAppData;
import com.solroto.applite.duas.contas.ritmos.setting.SettingManager;
import com.solroto.applite.duas.contas.ritmos.utils.DBListExcuteAction;
import com.dbmulti.app.client.core.DBMultiAppCore;

import java.util.ArrayList;

public class HomeFloatView extends DBWindowFloatView implements View.OnClickListener {
    public static final String TAG = HomeFloatView.class.getSimpleName();

    /**
     * The three arrays are parallel: index i names the text, image and clickable area of slot i.
     * They must keep the same length, because setContentView loops over RES_TV.length and indexes
     * RES_IMG with the same counter.
     */
    public static final int[] RES_TV = {R.id.tv_app1, R.id.tv_app2, R.id.tv_app3, R.id.tv_app4};
    public static final int[] RES_IMG = {R.id.img_app1, R.id.img_app2, R.id.img_app3, R.id.img_app4};
    public static final int[] RES_CLICK = {R.id.btn_app1, R.id.btn_app2, R.id.btn_app3, R.id.btn_app4};

    /**
     * Set when a hide is followed by launching another screen. The zoom-out end reads it to skip
     * onHide once and then clears it.
     */
    private boolean isDontNeedCallListen;
    /**
     * True while either zoom animation runs. show and hide start no new animation until the
     * running one ends.
     */
    private boolean isStartAnimation;

    private RelativeLayout mLayoutContent;
    private View mRootView;

    private TotalDataManager mTotalMng;
    private ArrayList<AppData> mListAppDatas;
    private ArrayList<TextView> mListTvApps;
    private ArrayList<ImageView> mListImgApps;

    public Typeface mTypefaceNormal;
    public Typeface mTypefaceLight;
    public Typeface mTypefaceBold;
    public Typeface mTypefaceItalic;
    private ContextThemeWrapper mContextWrapper;
    private Animation mAnimationZoomIn;
    private Animation mAnimationZoomOut;

    private OnHomeFloatListener onHomeFloatListener;

    public HomeFloatView(Context context) {
        super(context);
    }

    public HomeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCreated() {
        mTotalMng = TotalDataManager.getInstance();
        mTypefaceNormal = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        mTypefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
        mTypefaceItalic = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Italic.ttf");
        // The themed wrapper must exist before setContentView, which inflates the layout and loads
        // both animations through it.
        mContextWrapper = new ContextThemeWrapper(mContext, R.style.AppThemeFull);

        setContentView();
    }

    @Override
    public void setContentView() {
        mRootView = LayoutInflater.from(mContextWrapper).inflate(R.layout.item_float_home, null);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mRootView, mLayoutParams);

        mLayoutContent = (RelativeLayout) mRootView.findViewById(R.id.layout_content);

        // Any touch on this view starts the close animation and consumes the event.
        mRootView.findViewById(R.id.img_touch_view).setOnTouchListener((v, event) -> {
            hide();
            return true;
        });

        mListTvApps = new ArrayList<>();
        mListImgApps = new ArrayList<>();

        int size = RES_TV.length;
        for (int i = 0; i < size; i++) {
            TextView mTv = (TextView) mRootView.findViewById(RES_TV[i]);
            mTv.setTypeface(mTypefaceNormal);
            mListTvApps.add(mTv);

            ImageView mImageView = (ImageView) mRootView.findViewById(RES_IMG[i]);
            mListImgApps.add(mImageView);
        }

        mRootView.findViewById(R.id.btn_home).setOnClickListener(this);
        ((TextView) mRootView.findViewById(R.id.tv_home)).setTypeface(mTypefaceNormal);

        setUpAnimation();
        updateListApp();
    }

    private void setUpAnimation() {
        mAnimationZoomIn = AnimationUtils.loadAnimation(mContextWrapper, R.anim.zoom_in);
        mAnimationZoomIn.setDuration(300);
        mAnimationZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag here lets the next hide start, and the listener hears onShow
                // only after the zoom-in has finished.
                isStartAnimation = false;
                if (onHomeFloatListener != null) onHomeFloatListener.onShow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimationZoomOut = AnimationUtils.loadAnimation(mContextWrapper, R.anim.zoom_out);
        mAnimationZoomOut.setDuration(300);
        mAnimationZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isStartAnimation = false;
                // After the zoom-out both the content and this whole view are invisible, which is
                // why show makes both visible again.
                mLayoutContent.setVisibility(INVISIBLE);
                setVisibility(INVISIBLE);

                // The skip flag is consumed here, so one launch suppresses exactly one onHide.
                if (!isDontNeedCallListen) {
                    if (onHomeFloatListener != null) onHomeFloatListener.onHide();
                } else {
                    isDontNeedCallListen = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        hide();
    }

    public void setOnHomeFloatListener(OnHomeFloatListener onHomeFloatListener) {
        this.onHomeFloatListener = onHomeFloatListener;
    }

    public void hide() {
        // A hide requested while any zoom runs is dropped, including one made during the zoom-in.
        // show, by contrast, always makes this view visible before it checks the flag.
        if (!isStartAnimation) {
            isStartAnimation = true;
            mLayoutContent.startAnimation(mAnimationZoomOut);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (!isStartAnimation) {
            isStartAnimation = true;
            mLayoutContent.setVisibility(VISIBLE);
            mLayoutContent.startAnimation(mAnimationZoomIn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home:
                hide();
                Intent mIntent;
                // Outside the home tab with pass type 2, the unlock screen opens with an int Types
                // of 1 and onHide is skipped. Otherwise MainActivity opens with a boolean Types
                // extra, and onHide is still delivered when the zoom-out ends.
                if (!TotalDataManager.getInstance().isInHomeTab() &&
                        SettingManager.getPassType(mContext) == 2) {
                    isDontNeedCallListen = true;
                    mIntent = new Intent(mContext, UnlockActivity.class);
                    mIntent.putExtra("Types", 1);
                } else {
                    mIntent = new Intent(mContext, MainActivity.class);
                    mIntent.putExtra("Types", true);
                }
                // This flag is needed to start an activity from a context that may not be an
                // activity.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mIntent);
                break;
        }
    }

    /**
     * Clears every slot first. With a null or empty list it reads the installed apps on the
     * DBListExcuteAction queue and redraws on the UI thread; otherwise it redraws at once.
     */
    public void updateListApp() {
        mTotalMng = TotalDataManager.getInstance();
        ArrayList<AppData> mListInstalledApp = mTotalMng.getListInstalledApp();
        hideAllAppIcon();
        if (mListInstalledApp == null || mListInstalledApp.size() == 0) {
            DBListExcuteAction
                    .getInstance()
                    .queueAction(() -> {
                        mTotalMng.readListInstalledApp(mContext);
                        runOnUiThread(this::updateIcon);
                    });
        } else {
            updateIcon();
        }
    }

    /**
     * Walks the whole installed list but fills slots only from PackageAppData entries, at most
     * four. For example, with entries [package A, other B, package C], slots 0 and 1 get A and C,
     * while slots 2 and 3 stay hidden from hideAllAppIcon. Each filled slot shows a clone; a tap
     * opens it as user 0 and then sends an update-list broadcast.
     */
    final void updateIcon() {
        mTotalMng = TotalDataManager.getInstance();
        ArrayList<AppData> mListInstalledApp = mTotalMng.getListInstalledApp();
        if (mListInstalledApp != null && mListInstalledApp.size() > 0) {
            if (mListAppDatas != null) {
                mListAppDatas.clear();
                mListAppDatas = null;
            }
            // Rebuilt on each call to hold the clones now shown in the slots.
            mListAppDatas = new ArrayList<>();

            int size = mListInstalledApp.size();
            int count = 0;
            for (int i = 0; i < size; i++) {
                if (count < 4) {
                    AppData mAppData = mListInstalledApp.get(i);
                    if (mAppData instanceof PackageAppData) {
                        AppData mShortcutApp = ((PackageAppData) mAppData).cloneObject();
                        mListAppDatas.add(mShortcutApp);
                        mListTvApps.get(count).setVisibility(VISIBLE);
                        mListImgApps.get(count).setVisibility(VISIBLE);
                        mListTvApps.get(count).setText(mShortcutApp.getName());
                        mListImgApps.get(count).setImageDrawable(mShortcutApp.getIcon());
                        mRootView.findViewById(RES_CLICK[count])
                                .setOnClickListener(v -> {
                                    openApp(mShortcutApp.getPackageName(), 0);
                                    sendApplicationBroadcast(".action.ACTION_UPDATE_LIST");
                                });
                        count++;
                    }
                }
            }
        }
    }

    /**
     * The null checks cover a call made before setContentView has built the slot lists.
     */
    private void hideAllAppIcon() {
        if (mListImgApps != null) {
            for (ImageView mImageView : mListImgApps) {
                mImageView.setVisibility(INVISIBLE);
            }
        }

        if (mListTvApps != null) {
            for (TextView mTv : mListTvApps) {
                mTv.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Starts the close animation, then takes one of two paths. Either it opens the unlock screen
     * with Types 2 plus the package and user, or it asks the core for a launch intent and hands it
     * to LoadingActivity as the "intent" extra. When no launch intent exists, nothing starts and
     * onHide is still delivered, because the skip flag is set only in the branches that launch.
     */
    public void openApp(String packageName, int userId) {
        hide();

        if (!TotalDataManager.getInstance().isInHomeTab() &&
                SettingManager.getPassType(mContext) == 2) {
            // Setting the flag after hide() has started still works, because the flag is read only
            // when the 300 ms zoom-out ends.
            isDontNeedCallListen = true;
            Intent intent = new Intent(mContext, UnlockActivity.class);
            intent.putExtra("Types", 2);
            intent.putExtra("KEY_PACKAGE_NAME", packageName);
            intent.putExtra("KEY_USER", userId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Intent intent = DBMultiAppCore.getInstance().getLaunchIntent(packageName, userId);
            if (intent != null) {
                isDontNeedCallListen = true;
                Intent loadingPageIntent = new Intent(mContext, LoadingActivity.class);
                loadingPageIntent.putExtra("KEY_PACKAGE_NAME", packageName);
                loadingPageIntent.putExtra("KEY_USER", userId);
                loadingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                loadingPageIntent.putExtra("intent", intent);
                mContext.startActivity(loadingPageIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mListAppDatas != null) {
                mListAppDatas.clear();
                mListAppDatas = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The broadcast action is built from the package name, so it matches only this app's prefixed
     * action name. The given action travels as the KEY_ACTION extra.
     */
    public void sendApplicationBroadcast(String action) {
        Intent mIntent = new Intent(mContext.getPackageName() + ".action.ACTION_BROADCAST_APPLICATION");
        mIntent.putExtra("KEY_ACTION", action);
        mContextWrapper.sendBroadcast(mIntent);
    }

    /**
     * onShow fires when the zoom-in ends. onHide fires when the zoom-out ends, unless a launch
     * asked to skip it.
     */
    public interface OnHomeFloatListener {
        void onShow();

        void onHide();
    }
}
