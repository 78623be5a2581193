/*
 * Builds a white, vertical pull-down list of single-choice rows from a list of strings and reports
 * taps through a RadioGroup listener. Each string gets a 40 dp RadioButton whose view id is its
 * list index, followed by a 0.5 dp grey divider, so a caller maps the checked id straight back to
 * the string.
 */
package me.pritenia.jichusell.view.dialog.pullselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.util.DensityUtils;

/**
 * The pull-down choice list: one RadioButton a string, whose id is its index. A
 * choice is passed to the listener.
 */
public class StringDialogView extends LinearLayout {

	private RadioGroup radioGroup;

	public StringDialogView(Context context, List<String> list, int checked) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.white);
		radioGroup = new RadioGroup(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		int dp40 = DensityUtils.dp2px(context, 40);
		int dp0_5 = DensityUtils.dp2px(context, 0.5f);
		for (int i = 0; i < list.size(); i++) {
			// Inflated with a null parent, so the layout's own root params are dropped; the 40 dp
			// params set below are the ones used.
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.home_classify_item_radiobutton, null);
			rb.setId(i);
			rb.setText(list.get(i));
			rb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp40));
			radioGroup.addView(rb);
			View line = new View(context);
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp0_5));
			line.setBackgroundColor(getResources().getColor(R.color.gray_bg_line));
			radioGroup.addView(line);
		}
		// The check happens before setOnCheckedChangeListener can be called, so the initial choice
		// is never reported to the listener.
		radioGroup.check(checked);
		addView(radioGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}
}
