/*
 * Shows a list of comments, binding each row's avatar, text, star rating, author name and time
 * from the Comment at that position. Row views are recycled through a Holder kept in the view tag.
 */
package me.pritenia.jichusell.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.bean.Comment;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.net.MyURL;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Comment> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CommentListAdapter(Context context, List<Comment> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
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
		final Holder holder;
		// Only fresh inflations do the findViewById lookups; recycled rows reuse the Holder
		// already in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder = new Holder();

			holder.comment_list_item_img_iv = (ImageView) convertView
					.findViewById(R.id.comment_list_item_img_iv);
			holder.comment_list_item_content_tv = (TextView) convertView
					.findViewById(R.id.comment_list_item_content_tv);
			holder.comment_list_item_rating = (RatingBar) convertView
					.findViewById(R.id.comment_list_item_rating);
			holder.comment_list_item_name_tv = (TextView) convertView
					.findViewById(R.id.comment_list_item_name_tv);
			holder.comment_list_item_time_tv = (TextView) convertView
					.findViewById(R.id.comment_list_item_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 赋值
		Comment comment = list.get(position);

		// The stored userface value goes through MyURL.getImgUrl to become an address the loader
		// can fetch. The loader runs asynchronously with the shared AppConstant.options.
		imageLoader.displayImage(MyURL.getImgUrl(comment.getUserface()),
				holder.comment_list_item_img_iv, AppConstant.options);

		holder.comment_list_item_content_tv.setText(comment.getContent());
		// The point value sets how many stars the RatingBar fills.
		holder.comment_list_item_rating.setRating(comment.getPoint());
		holder.comment_list_item_name_tv.setText(comment.getUsername());
		// addtime is read as seconds and turned into milliseconds for Date. The long literal 1000L
		// keeps the product from overflowing int: for example, 1,500,000,000 s becomes
		// 1,500,000,000,000 ms.
		holder.comment_list_item_time_tv.setText(AppConstant.sdf.format(new Date(
				comment.getAddtime() * 1000L)));
		return convertView;
	}

	private class Holder {
		protected RatingBar comment_list_item_rating;
		protected TextView comment_list_item_name_tv;
		protected ImageView comment_list_item_img_iv;
		protected TextView comment_list_item_time_tv;
		protected TextView comment_list_item_content_tv;
	}
}
