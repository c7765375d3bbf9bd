/*
 * Hands a URL or a mail draft to another app through an implicit intent; if no app can take it, or
 * the start fails for another reason, the error is printed and the caller is not told.
 */
package com.solroto.applite.duas.contas.ritmos.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareActionUtils {

    public static void goToUrl(Context mContext, String url) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareViaEmail(Context mContext, String email, String subject, String body) {
        try {
            // SENDTO with a mailto URI offers only apps that handle mail.
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            mIntent.putExtra(Intent.EXTRA_TEXT, body);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
