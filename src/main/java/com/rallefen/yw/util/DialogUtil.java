/*
 * Builds a cancelable, centered dialog that lists strings taken from a string-array resource or a
 * given list. A row tap dismisses the dialog and is then forwarded to the caller's listener.
 */
package com.rallefen.yw.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallefen.yw.R;

import java.util.Arrays;
import java.util.List;

public class DialogUtil {

	public static Dialog creatSelectDialog(Activity ctx, int listArray_id, OnItemClickListener itemClickListener) {
		// Arrays.asList gives a fixed-size list backed by the resource array, and this overload
		// just delegates to the list overload.
		List<String> list = Arrays.asList(ctx.getResources().getStringArray(listArray_id));
		return creatSelectDialog(ctx, list, itemClickListener);
	}
	
	public static Dialog creatSelectDialog(Activity ctx, List<String> list, OnItemClickListener itemClickListener) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.select_popup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		// The transparent window background means only the select_popup layout's own drawing
		// shows.
		dialogWindow.setBackgroundDrawableResource(R.color.transparent);
		final ListView lv = (ListView) dialogWindow.findViewById(R.id.list);
		ArrayAdapter<?> adapter = new ArrayAdapter<String>(ctx, R.layout.select_popup_item, R.id.tv_item, list);
		lv.setAdapter(adapter);
		final OnItemClickListener listener = itemClickListener;
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because dismissing comes before the callback, the listener runs with the dialog
				// already closed.
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		dialogWindow.setGravity(Gravity.CENTER);
		return dialog;
	}
}
