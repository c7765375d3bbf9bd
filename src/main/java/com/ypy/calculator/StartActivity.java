/*
 * Launches the calculator screen that matches the platform level and relays its result back to
 * whoever started this activity. The mode and password extras from the incoming intent are passed
 * on unchanged. Request code 100 ties the launched screen's reply to onActivityResult, which
 * finishes this activity in both of its branches.
 */
package com.ypy.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

    private int mMode;
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The mode defaults to 1 when KEY_MODE is absent, and it stays 0 if there is no intent
            // at all.
            mMode = mIntent.getIntExtra("KEY_MODE", 1);
            mPassword = mIntent.getStringExtra("KEY_PASSWORD");
        }

        Intent mNIntent;
        // Lollipop and later get CalculatorL, while older platforms fall through to CalculatorGB;
        // the return keeps both from being launched.
        if (Utils.hasLollipop()) {
            mNIntent = new Intent(this, CalculatorL.class);
            mNIntent.putExtra("KEY_MODE", mMode);
            mNIntent.putExtra("KEY_PASSWORD", mPassword);
            startActivityForResult(mNIntent, 100);
            return;
        }

        mNIntent = new Intent(this, CalculatorGB.class);
        mNIntent.putExtra("KEY_MODE", mMode);
        mNIntent.putExtra("KEY_PASSWORD", mPassword);
        startActivityForResult(mNIntent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // Only a RESULT_OK reply copies the password back. Any other result code, including
            // the user backing out, is reported as RESULT_CANCELED with an empty intent.
            if (resultCode == Activity.RESULT_OK) {
                String password = data.getStringExtra("KEY_PASSWORD");

                Intent mIntent = new Intent();
                mIntent.putExtra("KEY_PASSWORD", password);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            } else {
                Intent mIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, mIntent);
                finish();
            }
        }
    }

}
