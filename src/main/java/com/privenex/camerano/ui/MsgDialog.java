package com.privenex.camerano.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class MsgDialog extends DialogFragment {
    
    /**
     * Held in plain fields rather than the arguments bundle, so they are set only on instances
     * built through getInstance.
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        FragmentActivity a = getActivity();
        // The single button only dismisses the dialog; its null listener adds no other action.
        AlertDialog dialog = new AlertDialog.Builder(a)
               .setTitle(mTitle)
               .setMessage(mMessage)
               .setNegativeButton(android.R.string.ok, null)
               .create();
        return dialog;
    }

	public void setMessage(String message) {
		this.mMessage = message;
	}
    public void setTitle(String title) {
		this.mTitle = title;
	}
}
