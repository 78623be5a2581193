/*
 * A two-level category picker. A RadioGroup lists each Classify1, and checking one shows that
 * category's Classify2 items in a grid inside a frame. Each grid page and its adapter are built on
 * the first check and cached, so switching back reuses them. The chosen parent index and Classify2
 * id sit in static fields, so they carry over to the next instance. Tapping a grid item records
 * its id, refreshes that grid and passes the item to the registered listener.
 */
package me.pritenia.jichusell.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.adapter.gridview.ClassifyAdapter;
import me.pritenia.jichusell.bean.Classify1;
import me.pritenia.jichusell.bean.Classify2;
import me.pritenia.jichusell.util.DensityUtils;

public class ClassifyDialogView extends FrameLayout implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	
	private List<Classify1> classifys;
	private LayoutInflater inflater;
	private RadioGroup dialog_classify_radiogroup;
	private FrameLayout dialog_classify_framelayout;
	/**
	 * Button ids are this base plus the list index. For example, index 2 gets 302, and
	 * onCheckedChanged subtracts 300 to get back 2.
	 */
	private static final int rankRadioButtonId = 300;
	
	/**
	 * Built grid pages, keyed by RadioButton id.
	 */
	private Map<Integer,View> classify_view_lists = new HashMap<Integer,View>();
	//记录选择的分类
	public static int checkParentItem = 0;
	/**
	 * Both selection fields are static and shared by all instances. A new view re-checks the last
	 * parent index shown and keeps the last chosen Classify2 id.
	 */
	public static Long checkClassifyId = 0L;
	private OnClassifyCheckedListener onClassifyCheckedListener;
	/**
	 * Grid adapters keyed by parent index, so onItemClick can refresh the grid that is showing.
	 */
	private Map<Integer, BaseAdapter> adapters = new HashMap<Integer,BaseAdapter>();
	private int dp40,dp0_5;
	
	public ClassifyDialogView(Context context,List<Classify1> classifys) {
		super(context);
		this.classifys = classifys;
		inflater = LayoutInflater.from(getContext());
		// The sizes are computed before getContentView, which uses them for button heights and
		// separator lines.
		dp40 = DensityUtils.dp2px(getContext(), 40);
		dp0_5 = DensityUtils.dp2px(getContext(), 0.5f);
		View contentView = getContentView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		this.addView(contentView);
	}
	
	protected View getContentView() {
		View view = inflater.inflate(R.layout.filtrate_dialog_classify_layout, null);
		dialog_classify_radiogroup = (RadioGroup) view.findViewById(R.id.dialog_classify_radiogroup);
		dialog_classify_framelayout = (FrameLayout) view.findViewById(R.id.dialog_classify_framelayout);
				
		// The listener is set before the buttons are added and checked. Because of this, checking
		// the remembered item in the loop fires onCheckedChanged and the first grid appears at
		// once. If checkParentItem is past the end of the list, no button is checked and the frame
		// stays empty.
		dialog_classify_radiogroup.setOnCheckedChangeListener(this);
		for(int i = 0; i < classifys.size(); i ++){
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.home_classify_item_radiobutton, null);
			rb.setId(rankRadioButtonId+i);
			rb.setText(classifys.get(i).getName());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp40);
			rb.setLayoutParams(params);
			//添加RadioButton
			dialog_classify_radiogroup.addView(rb);
			
			// Separator views get no id, so only RadioButtons map to list indices. The group's
			// children alternate button, line, button, line.
			View line = new View(getContext());
			LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp0_5);
			line.setLayoutParams(line_params);
			line.setBackgroundColor(getResources().getColor(R.color.gray_bg_line));
			//添加一个横线
			dialog_classify_radiogroup.addView(line);
			//设置选中项目
			if(i == checkParentItem){
				rb.setChecked(true);
			}
		}
		return view;
	}
	
	/**
	 * Returns the shared static value, which stays 0 until an item is tapped in some instance.
	 */
	public Long getCheckClassifyId() {
		return checkClassifyId;
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, checkedId 302 gives parent index 2. The page for it is cached under 302 and
		// its adapter under 2.
		checkParentItem = checkedId - rankRadioButtonId;
		// Only one page is attached at a time. The frame is cleared and the chosen page added,
		// while the other pages stay in the cache.
		View show_view = null;
		if(this.classify_view_lists.containsKey(checkedId)){
			show_view = this.classify_view_lists.get(checkedId);
		}else{
			show_view = inflater.inflate(R.layout.home_classify_pager_layout, null);
			GridView home_classify_gv = (GridView) show_view.findViewById(R.id.home_classify_gv);
			// The grid's id becomes checkedId plus 300. For example, button 302 gives a grid id of
			// 602.
			home_classify_gv.setId(checkedId+rankRadioButtonId);
			ClassifyAdapter adapter = new ClassifyAdapter(getContext(),classifys.get(checkedId-rankRadioButtonId).getData());
			home_classify_gv.setAdapter(adapter);
			this.adapters.put(checkParentItem,adapter);
			home_classify_gv.setOnItemClickListener(this);
			this.classify_view_lists.put(checkedId,show_view);
		}
		//移除掉所有frameLayout
		dialog_classify_framelayout.removeAllViews();
		//添加新的View
		dialog_classify_framelayout.addView(show_view);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks come only from the attached grid, which always belongs to checkParentItem, so
		// position indexes that category's data list.
		Classify1 list = classifys.get(checkParentItem);
		Classify2 classify = list.getData().get(position);
		// This assigns the static field, so getCheckClassifyId on any instance returns the new id.
		this.checkClassifyId = classify.getId();
		// Redraws the current grid after the selection changes. The adapter exists because
		// onCheckedChanged built it for this parent index.
		adapters.get(checkParentItem).notifyDataSetChanged();
		if(onClassifyCheckedListener != null){
			onClassifyCheckedListener.onSelectClassify(classify);
		}
	}
	
	public interface OnClassifyCheckedListener{
		public void onSelectClassify(Classify2 classify);
	}
	
	public void setOnClassifyCheckedListener(
			OnClassifyCheckedListener onClassifyCheckedListener) {
		this.onClassifyCheckedListener = onClassifyCheckedListener;
	}
}
