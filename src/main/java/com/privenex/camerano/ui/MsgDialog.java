package com.privenex.camerano.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MsgDialog extends DialogFragment {
    
    /**
     * Held in plain fields and kept in the saved state, so a recreated dialog shows them again.
     */
    String mTitle;
    String mMessage;

    public static MsgDialog getInstance(String title, String msg)
    {
        MsgDialog dlg = new MsgDialog();
        dlg.setTitle(title);
        dlg.setMessage(msg);

        return dlg;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("message", mMessage);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mMessage = savedInstanceState.getString("message");
        }
        // Use the Builder class for convenient dialog construction
        // The single button only dismisses the dialog; its null listener adds no other action.
        return new AlertDialog.Builder(getActivity())
               .setTitle(mTitle)
               .setMessage(mMessage)
               .setNegativeButton(android.R.string.ok, null)
               .create();
    }

	public void setMessage(String message) {
		this.mMessage = message;
	}
    public void setTitle(String title) {
		this.mTitle = title;
	}
}
