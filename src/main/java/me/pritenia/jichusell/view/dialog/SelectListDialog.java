/*
 * Builds and shows an AlertDialog that lists the items under the title. Tapping one passes its
 * zero-based index to callBack.onSuccess, and the dialog then closes itself.
 */
package me.pritenia.jichusell.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import me.pritenia.jichusell.callback.CallBack;

/**
 * The list dialog: hands the chosen index to onSuccess.
 */
public class SelectListDialog {

	public static void showSelectDialog(String title, String[] items, Context context, final CallBack<Integer> callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callBack.onSuccess(which);
			}
		});
		builder.show();
	}
}
