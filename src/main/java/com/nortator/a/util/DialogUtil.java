/*
 * Builds and at once shows an AlertDialog with a title, a message and two buttons, or three when a
 * neutral label is given. Each button runs its listener and then the dialog dismisses itself.
 */
package com.nortator.a.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogUtil {

	/**
	 * context must be able to show a window, usually an Activity.
	 */
	public static void showConformDialog(Context context, String title, String message,
			String okText, String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	public static void showConformDialog(Context context, String title, String message,
			String okText, String cancelText, String neutralText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnClickListener neutralListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.setNeutralButton(neutralText, neutralListener).show();
	}
}
