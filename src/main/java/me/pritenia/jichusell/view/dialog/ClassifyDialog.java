/*
 * Shows a ClassifyDialogView in a centered AlertDialog and acts as that view's selection listener.
 * When a Classify2 is picked, it closes the dialog and passes the item on to its own listener. The
 * dialog appears as soon as it is constructed.
 */
package me.pritenia.jichusell.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.Classify1;
import me.pritenia.jichusell.bean.Classify2;
import me.pritenia.jichusell.view.ClassifyDialogView;
import me.pritenia.jichusell.view.ClassifyDialogView.OnClassifyCheckedListener;

public class ClassifyDialog implements OnClassifyCheckedListener{

	private AlertDialog editalert;
	private ClassifyDialogView view;
	private LinearLayout dialog_ll_items;
	private int baseId = -256;
	private List<Classify1> classifys;
	private OnClassifyCheckedListener onClassifyCheckedListener;
	private Context context;
	
	public ClassifyDialog(Context context,List<Classify1> classifys) {
		// show() runs before initDialog, so the dialog's own layout is installed first and
		// window.setContentView then replaces it with the classify view.
		this.editalert = new AlertDialog.Builder(context).create();
		this.editalert.show();
		this.classifys = classifys;
		this.context = context;
		initDialog();
	}
	
	private void initDialog() {
		Window window = this.editalert.getWindow();
		window.setGravity(Gravity.CENTER);
		// The view re-checks the parent index remembered in ClassifyDialogView's static fields, so
		// the grid shown first matches the last one used.
		view = new ClassifyDialogView(context, classifys);
		dialog_ll_items = (LinearLayout) view.findViewById(R.id.dialog_ll_items);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		window.setContentView(view, params);
		view.setOnClassifyCheckedListener(this);
	}

	@Override
	public void onSelectClassify(Classify2 classify) {
		// The dialog is dismissed before the caller is notified. The caller's listener therefore
		// runs with the dialog already closed.
		editalert.dismiss();
		if(onClassifyCheckedListener != null){
			onClassifyCheckedListener.onSelectClassify(classify);
		}
	}
	
	public void setOnClassifyCheckedListener(OnClassifyCheckedListener onClassifyCheckedListener) {
		this.onClassifyCheckedListener = onClassifyCheckedListener;
	}
}
