/*
 * Shows a web page in an alert dialog with an OK button. The title, source and source type are
 * kept in the fragment arguments, so a recreated dialog rebuilds itself from them alone.
 */
package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

/**
 * A titled dialog showing a web page: an app asset (SRC_TYPE_ASSET) or else a URL.
 */
public class WebDialog extends TafBaseDialog {
    /**
     * Any other source type makes src load as a full URL.
     */
    public static final int SRC_TYPE_ASSET = 1;
    private static final String ARG_TITLE = "title", ARG_SRC = "src", ARG_SRC_TYPE = "srcType";

    /**
     * Used when the system recreates the fragment; its arguments are restored separately.
     */
    public WebDialog() {
    }

    /**
     * The context parameter is not used.
     */
    public WebDialog(Context context, String title, String src, int srcType) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SRC, src);
        args.putInt(ARG_SRC_TYPE, srcType);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String src = args.getString(ARG_SRC);
        WebView webView = new WebView(requireContext());
        webView.loadUrl(args.getInt(ARG_SRC_TYPE) == SRC_TYPE_ASSET ? "file:///android_asset/" + src : src);
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
