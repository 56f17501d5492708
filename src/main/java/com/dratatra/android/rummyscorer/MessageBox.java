package com.dratatra.android.rummyscorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Wraps an AlertDialog built once in the constructor, so show can be called repeatedly on the same
 * dialog. It always has an "Ok" button, using a do-nothing listener when none is given, and adds a
 * "Cancel" button only when a negative listener is passed; the dialog can also be dismissed with
 * back.
 */
public class MessageBox {
	
	private String mMessage;
	private Context mContext;
	private AlertDialog mDialog;
	private DialogInterface.OnClickListener mPositiveListner;
	private DialogInterface.OnClickListener mNegativeListner;
	
	public MessageBox(Context context, String message,
			DialogInterface.OnClickListener positiveListner,
			DialogInterface.OnClickListener negativeListner) {
		mContext = context;
		mMessage = message;
		if (positiveListner == null) {
			mPositiveListner = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			};
		} else {
			mPositiveListner = positiveListner;
		}
		mNegativeListner = negativeListner;
		
		create();
	}

	private void create() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mMessage).setCancelable(true);

		builder.setPositiveButton("Ok", mPositiveListner);
		
		if (mNegativeListner != null)
			builder.setNegativeButton("Cancel", mNegativeListner);

		mDialog = builder.create();
	}
	public void show() {
		mDialog.show();
	}
}
