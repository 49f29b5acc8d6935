/*
 * Starts an email draft through a chooser of the apps that handle mailto links.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackHelper {

    /**
     * Opens the user's mail app on a new message to the address.
     */
    public static void showSendEmailView(Context context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            // NEW_TASK lets a non-activity context start the chooser; any failure to start it is
            // logged rather than thrown.
            context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
