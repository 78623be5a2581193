/*
 * Backs an image grid that shows the paths in the list and, while fewer than maxItem are present,
 * one extra trailing cell with an add button. Taps on add and delete go to an
 * OnAddButtonClickListener set by the caller; the adapter only reads the list and never changes
 * it. Image cells reuse views through a Holder in the tag, while the add cell is inflated fresh
 * each time.
 */
package me.pritenia.jichusell.adapter.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.constant.AppConstant;

/**
 * 图片GridView
 */
public class GridViewImageAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<String>();
	private LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;

	/**
	 * Cap on the number of grid cells; once the list reaches it, the add cell is no longer
	 * counted.
	 */
	private int maxItem;
	private ImageButton create_club_add_btn;
	private OnAddButtonClickListener onAddButtonClickListener;

	public GridViewImageAdapter(Context context, List<String> list, int maxItem) {
		super();
		this.context = context;
		this.list = list;
		this.maxItem = maxItem;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With maxItem 9: 3 paths give 4 cells (3 images plus add), and 9 or more paths give 9
		// cells with no add cell.
		return list.size() >= maxItem ? maxItem : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		Holder holder;
		// Positions past the last path are the add cell. convertView is ignored and a new view
		// with no tag is built, and the listener only forwards when one has been set.
		if (position >= list.size()) {
			v = inflater.inflate(R.layout.gridview_image_item_add, null);
			create_club_add_btn = (ImageButton) v.findViewById(R.id.create_club_add_btn);
			create_club_add_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onAddButtonClickListener != null) {
						onAddButtonClickListener.onClick();
					}

				}
			});

		} else {
			// Requiring a tag keeps a recycled add cell, which has no Holder, from being cast.
			// Such a view is replaced by a freshly inflated image cell.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();

			} else {
				convertView = inflater.inflate(R.layout.gridview_image_item, null);
				ImageView create_club_aptityde_item_img = (ImageView) convertView
						.findViewById(R.id.create_club_aptityde_item_img);
				ImageButton create_club_aptityde_item_close = (ImageButton) convertView
						.findViewById(R.id.create_club_aptityde_item_close);

				holder = new Holder();
				holder.create_club_aptityde_item_img = create_club_aptityde_item_img;
				holder.create_club_aptityde_item_close = create_club_aptityde_item_close;
				convertView.setTag(holder);

			}

			// 展示图片
			if (list.get(position).startsWith("http://")) {
				imageLoader.displayImage(list.get(position), holder.create_club_aptityde_item_img,
						AppConstant.options);
			} else {
				imageLoader.displayImage("file://" + list.get(position), holder.create_club_aptityde_item_img,
						AppConstant.options);
			}
			// The delete listener is rebound on every call, so it reports this cell's current
			// position and not one captured when the view was first built.
			holder.create_club_aptityde_item_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onAddButtonClickListener != null) {
						onAddButtonClickListener.onDelete(position);
					}

				}
			});
			v = convertView;

		}

		return v;
	}

	public void setOnAddButtonClickListener(OnAddButtonClickListener onAddButtonClickListener) {
		this.onAddButtonClickListener = onAddButtonClickListener;
	}

	public interface OnAddButtonClickListener {
		public void onClick();

		public void onDelete(int position);

		public void onRetry(int position);
	}

	class Holder {

		ImageView create_club_aptityde_item_img;
		ImageButton create_club_aptityde_item_close;
		ImageView create_img_succeed_btn;
		Button create_img_error_btn;
		ProgressBar create_img_loading_pb;

	}

}
