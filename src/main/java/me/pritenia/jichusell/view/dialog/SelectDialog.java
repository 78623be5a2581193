/*
 * A bottom-anchored, animated dialog with a title, a row of item buttons and a back button. Its
 * position and animation are set when it is constructed, and it is shown at once. Items are added
 * with setItem, and a click reports the item's position to OnDialogItemClickListener before
 * closing the dialog. The back button only closes it.
 */
package me.pritenia.jichusell.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.pritenia.jichusell.R;

public class SelectDialog implements View.OnClickListener {

	private AlertDialog editalert;
	private LinearLayout view;
	private LinearLayout dialog_ll_items;
	OnDialogItemClickListener onDialogClickListener;
	/**
	 * Item buttons get ids baseId + index, and onClick subtracts baseId to recover the index. For
	 * example, id -254 reports 2.
	 */
	private int baseId = -256;
	
	public SelectDialog(Context context) {
		this.editalert = new AlertDialog.Builder(context).create();
		// show() runs before initDialog, so window.setContentView replaces the layout the dialog
		// installed when it was shown.
		this.editalert.show();
		initDialog();
	}
	
	private void initDialog() {
		Window window = this.editalert.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.myalertanim);
		view = (LinearLayout) editalert.getLayoutInflater().inflate(R.layout.dialog_select,null);
		dialog_ll_items = (LinearLayout) view.findViewById(R.id.dialog_ll_items);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		window.setContentView(view, params);
		view.findViewById(R.id.dialog_bt_back).setOnClickListener(this);
	}
	
	/**
	 * 设置Dialog Title
	 * @param title
	 */
	public void setTitle(String title){
		((TextView)view.findViewById(R.id.dialog_tv_titles)).setText(title);
	}
	
	/**
	 * 设置Dialog 选项
	 * @param item
	 */
	public void setItem(String... item){
		// Each call numbers its items from 0 again. Items added in a second call get the same ids,
		// and report the same positions, as those from the first.
		for(int i=0;i<item.length;i++){
			View child = editalert.getLayoutInflater().inflate(R.layout.dialog_select_item,null);
			Button dialog_bt_item = (Button) child.findViewById(R.id.dialog_bt_item);
			dialog_bt_item.setText(item[i]);
			dialog_bt_item.setId(baseId+i);
			dialog_bt_item.setOnClickListener(this);
			// The inflated row is added, not the bare button, so the row's layout wraps each
			// button.
			dialog_ll_items.addView(child);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dialog_bt_back){
			editalert.dismiss();
		}else{
			// Without a listener, an item click does nothing and the dialog stays open. Only the
			// back button closes it in that case.
			if(onDialogClickListener != null){
				onDialogClickListener.click(v.getId()-baseId);
				editalert.dismiss();
			}
		}
	}
	
	public void setOnDialogClickListener(
			OnDialogItemClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}
	public interface OnDialogItemClickListener{
		public void click(int positon);
	}
}
