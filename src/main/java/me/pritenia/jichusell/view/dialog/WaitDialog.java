/*
 * A full-width wait dialog whose message text can be set. Touching outside cancels only the
 * dialog, but pressing back also finishes the Activity that owns it. The layout is built in the
 * constructor, so setContent can be called before show.
 */
package me.pritenia.jichusell.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import me.pritenia.jichusell.R;

public class WaitDialog extends Dialog{

	/**
	 * The Activity is kept so that onBackPressed can finish it.
	 */
	private Activity context;
	private TextView dialog_wait_msg_tv;
	public WaitDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
		initDialog();
	}
	
	public WaitDialog(Activity context){
		this(context, R.style.confirm_dialog2);
	}
	
	private void initDialog() {
		View view  = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait_layout,null);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
		// An outside touch cancels the dialog without calling onBackPressed, so the Activity stays
		// open.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog_wait_msg_tv = (TextView) findViewById(R.id.dialog_wait_msg_tv);
	}
	
	public void setContent(String content){
		dialog_wait_msg_tv.setText(content);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling dismisses the dialog, the owning Activity is closed as
		// well.
		context.finish();
	}
}
