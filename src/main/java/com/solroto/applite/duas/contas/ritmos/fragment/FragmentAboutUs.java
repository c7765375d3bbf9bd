/*
 * Fills the about screen: it shows the app name and formatted version in the activity's normal
 * typeface, sets the website and contact texts, and wires three rows to open the website, start an
 * email, or open the privacy policy page. The fragment relies on its host being MainActivity,
 * whose typeface field and goToUrl method it uses.
 */
package com.solroto.applite.duas.contas.ritmos.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroto.applite.duas.contas.ritmos.MainActivity;
import com.solroto.applite.duas.contas.ritmos.R;
import com.solroto.applite.duas.contas.ritmos.abtractclass.fragment.DBFragment;
import com.solroto.applite.duas.contas.ritmos.constants.IClonarAppContants;
import com.solroto.applite.duas.contas.ritmos.utils.ApplicationUtils;
import com.solroto.applite.duas.contas.ritmos.utils.ShareActionUtils;

public class FragmentAboutUs extends DBFragment implements IClonarAppContants, View.OnClickListener {
    public static final String TAG = FragmentAboutUs.class.getSimpleName();
    /**
     * Title and detail views of every row, all of which get the shared typeface.
     */
    public static final int[] RES_TV ={R.id.tv_website, R.id.tv_detail_website, R.id.tv_contact, R.id.tv_detail_contact, R.id.tv_policy, R.id.tv_detail_policy};
    /**
     * Row containers whose clicks go to onClick; an id listed here with no matching case there
     * falls to default and does nothing.
     */
    public static final int[] RES_CLICK ={R.id.layout_website, R.id.layout_contact, R.id.layout_policy};
    private MainActivity mContext;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void findView() {
        // The cast throws if any other activity hosts the fragment, and getActivity() must already
        // be set when findView runs.
        mContext = (MainActivity) getActivity();
        TextView mTvApp = (TextView) mRootView.findViewById(R.id.tv_app);
        mTvApp.setTypeface(mContext.mTypefaceNormal);

        TextView mTvVersion = (TextView) mRootView.findViewById(R.id.tv_version);
        // The version name is substituted into the format_app_name string.
        mTvVersion.setText(String.format(getString(R.string.format_app_name),
                ApplicationUtils.getVersionName(mContext)));
        mTvVersion.setTypeface(mContext.mTypefaceNormal);

        ((TextView)mRootView.findViewById(R.id.tv_detail_website)).setText("http://www.appsite.example/");
        ((TextView)mRootView.findViewById(R.id.tv_detail_contact)).setText("contact@appsite.example");
        // Every id in RES_TV must exist in the inflated layout; otherwise findViewById returns
        // null and the cast call throws.
        for (int i=0;i<RES_TV.length;i++){
            ((TextView)mRootView.findViewById(RES_TV[i])).setTypeface(mContext.mTypefaceNormal);
        }
        for (int resId : RES_CLICK) {
            mRootView.findViewById(resId).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View view) {
        // The website and policy rows go through MainActivity.goToUrl with a title string; the
        // contact row starts an email with an empty subject and body.
        switch (view.getId()) {
            case R.id.layout_website:
                mContext.goToUrl(getString(R.string.title_website),"http://www.appsite.example/");
                break;
            case R.id.layout_contact:
                ShareActionUtils.shareViaEmail(mContext, "contact@appsite.example", "", "");
                break;
            case R.id.layout_policy:
                mContext.goToUrl(getString(R.string.title_privacy_policy),"http://www.appsite.example/clonar-app-policy/");
                break;
            default:
                break;
        }
    }

}
