/*
 * Tests the goods list on the home screen, the search screen, the goods detail and the comments
 * list, and holds the helpers the goods tests share. Helpers seed the server's store directly
 * under its lock: newSeller adds a user and logs in as it, addGoods and add append records with
 * the next id, and stored reads a copy back. rows and rowView read what an adapter view shows by
 * building row views from its adapter, and pull and pages imitate pull gestures to walk the
 * ten-row pages.
 */
package me.pritenia.jichusell;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.pritenia.jichusell.activity.SearchActivity;
import me.pritenia.jichusell.activity.commodity.CommentActivity;
import me.pritenia.jichusell.activity.commodity.CommodityInfoActivity;
import me.pritenia.jichusell.activity.fragment.HomeFragment;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.view.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods list (HomeFragment in MainActivity), search, detail, comments; the goods tests' helpers. */
public class GoodsListTest extends AppTest {
	static final int NAME = R.id.commodity_list_item_name_tv;

	/** A new seller (the sample one under a new phone), logged in as LoginActivity leaves it. */
	static String newSeller() {
		synchronized (server) {
			// The sample user is copied by parsing its JSON text, so the new user's fields are its
			// own.
			JSONObject users = server.store.getJSONObject("users"), u = JSON.parseObject(users.getString(PHONE));
			String phone;
			do {
				// Phones are "17" plus a number from 100000000 to 999999998, eleven digits in all,
				// drawn again until unused.
				phone = "17" + (100000000 + new Random().nextInt(899999999));
			} while (users.containsKey(phone));
			users.put(phone, u.fluentPut("phone", phone));
			// The logged-in user is parsed from the new record, as logIn does for the sample.
			AppState.getInstance().user = JSON.parseObject(u.toJSONString(), User.class);
			return phone;
		}
	}

	/** Stores a goods of the seller: 1.5 元/斤, type 101, three pictures, unless the pairs (key, value, ...) say else. */
	static JSONObject addGoods(String phone, String name, int count, int show, Object... pairs) {
		// createtime is in seconds, 99 seconds back; pairs overwrite any default, so
		// addGoods(phone, "萝卜", 80, 1, "cost", 2.2, "typeid", 102) stores 2.2 元/斤 of type 102.
		JSONObject g = JSON.parseObject("{typeid:101,cost:1.5,unit:'斤',instro:'当天采摘',img:'/upload/veg1.png',"
				+ "img2:'/upload/veg2.png',img3:'/upload/fruit1.png'}").fluentPut("phone", phone).fluentPut("name", name)
				.fluentPut("count", count).fluentPut("show_com", show).fluentPut("createtime", System.currentTimeMillis() / 1000 - 99);
		for (int i = 0; i < pairs.length; i += 2) {
			g.put((String) pairs[i], pairs[i + 1]);
		}
		return add("goods", g);
	}

	/** Adds the item to that list of the store under the next id. */
	static JSONObject add(String list, JSONObject item) {
		synchronized (server) {
			JSONArray all = server.store.getJSONArray(list);
			// The new id is one above the highest present, 1 for an empty list; item is changed in
			// place and returned, so callers read its id from it.
			long id = 0;
			for (int i = 0; i < all.size(); i++) {
				id = Math.max(id, all.getJSONObject(i).getLongValue("id"));
			}
			all.add(item.fluentPut("id", id + 1));
			return item;
		}
	}

	/** A copy of the seller's stored goods of this name, or null. */
	static JSONObject stored(String phone, String name) {
		synchronized (server) {
			for (Object g : server.store.getJSONArray("goods")) {
				if (phone.equals(((JSONObject) g).get("phone")) && name.equals(((JSONObject) g).get("name"))) {
					// Parsed from text so the caller gets a copy it can read outside the lock.
					return JSON.parseObject(g.toString());
				}
			}
			return null;
		}
	}

	/** The text of the view textId in each row the (pull to refresh) adapter view shows, headers left out. */
	static List<String> rows(Object view, int textId) {
		// Pull-to-refresh wrappers are unwrapped to their AdapterView, and a header adapter to the
		// adapter it wraps, so index 0 is the first goods and not the pull header.
		AdapterView<?> v = view instanceof PullToRefreshAdapterViewBase
				? (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) view).getRefreshableView() : (AdapterView<?>) view;
		Adapter adapter = v.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter, so this reads the data, not what is
			// laid out on screen.
			texts.add(((TextView) adapter.getView(i, null, v).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The view of this row, drawn into the given one (null: a new one) as a scrolled list reuses its rows. */
	static View rowView(PullToRefreshBase<?> view, int position, View reused) {
		AdapterView<?> v = (AdapterView<?>) view.getRefreshableView();
		Adapter adapter = v.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Passing a view another row used shows whether the adapter resets everything it sets,
		// such as the stock colour.
		return adapter.getView(position, reused, v);
	}

	static int stockColour(View row) {
		return ((TextView) row.findViewById(R.id.commodity_list_item_count_tv)).getCurrentTextColor();
	}

	/** Calls the refresh listener the view holds, as a pull gesture does, if the view's mode allows that pull. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static void pull(PullToRefreshBase view, boolean down) throws Exception {
		assertTrue(down ? view.getMode().showHeaderLoadingLayout() : view.getMode().showFooterLoadingLayout());
		// The listener is read from the private field mOnRefreshListener2 by reflection and called
		// directly, with no gesture involved.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** Pulls up to the last page and down again: the rows are the first ten, all, then the first ten. */
	static void pages(PullToRefreshBase<?> view, int textId, List<String> all) throws Exception {
		// Needs more than ten items: the first page must be exactly ten, and the pull up loads the
		// rest. After the last page the mode drops pull-up, and a pull down restores both
		// directions.
		waitUntil(() -> rows(view, textId).equals(all.subList(0, 10)));
		pull(view, false);
		waitUntil(() -> rows(view, textId).equals(all));
		assertEquals(Mode.PULL_FROM_START, view.getMode());
		pull(view, true);
		waitUntil(() -> rows(view, textId).equals(all.subList(0, 10)));
		assertEquals(Mode.BOTH, view.getMode());
	}

	static <A extends Activity> A startWith(Class<A> type, String key, Object value) {
		// Ids may come as Integer or Long from JSON, so any Number is passed as a long extra.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, ((Number) value).longValue()));
	}

	private static MainActivity startMain() {
		// Clearing both statics keeps an earlier test's update flag or push id from changing how
		// the home screen starts.
		HomeFragment.isNeedUpdate = false;
		PushReceiver.PUSH_ID = null;
		return start(MainActivity.class);
	}

	@Test
	public void gridFirstPagesAndFilters() throws Exception {
		String phone = newSeller();
		List<String> onShelf = new ArrayList<String>();
		// Stocks chosen so that 货1 and 货2 fall under 10, 货1 to 货4 under 50, and the rest above.
		int[] stock = {5, 8, 20, 40, 60, 80, 150, 200, 300, 400, 500, 600};
		for (int i = 0; i < stock.length; i++) {
			addGoods(phone, "货" + (i + 1), stock[i], 1);
			// Inserted at the front, since the list shows the newest first.
			onShelf.add(0, "货" + (i + 1));
		}
		addGoods(phone, "下架货", 30, 0);
		MainActivity main = startMain();
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) main.findViewById(R.id.commondity_list_gv);
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) main.findViewById(R.id.commondity_list_lv);
		// the goods on shelf, newest first, ten a page, in the grid; the list after the type checkbox
		pages(grid, NAME, onShelf);
		assertEquals(asList(View.VISIBLE, View.GONE), asList(grid.getVisibility(), list.getVisibility()));
		click(main, R.id.home_commodity_list_type_btn);
		assertEquals(asList(View.GONE, View.VISIBLE), asList(grid.getVisibility(), list.getVisibility()));
		assertEquals(onShelf.subList(0, 10), rows(list, NAME));

		ViewGroup frame = (ViewGroup) main.findViewById(R.id.commodity_dialog_frame);
		click(main, R.id.commodity_list_count_btn);
		// the list opens at 全部, so the first tap on 小于10 filters
		frame.getChildAt(0).findViewById(0).performClick();
		waitUntil(() -> rows(list, NAME).equals(asList("货2", "货1")));
		assertEquals("小于10", text(main, R.id.commodity_list_count_tv));
		// These two views are passed back below as reused rows, to see their red stock colour
		// undone.
		View cell = rowView(grid, 0, null), row = rowView(list, 0, null);
		assertEquals(main.getColor(R.color.red), stockColour(row));
		frame.getChildAt(0).findViewById(1).performClick();
		waitUntil(() -> rows(list, NAME).equals(asList("货4", "货3", "货2", "货1")));
		assertEquals("小于50", text(main, R.id.commodity_list_count_tv));
		// 货4's ample stock, drawn into the cell and the row that showed 货2, is not red
		assertEquals(main.getColor(R.color.text_dark), stockColour(rowView(grid, 0, cell)));
		assertEquals(main.getColor(R.color.text_dark), stockColour(rowView(list, 0, row)));
		// either button closes an open choice list
		click(main, R.id.commodity_list_show_com_btn);
		assertEquals(0, frame.getChildCount());
		click(main, R.id.commodity_list_show_com_btn);
		frame.getChildAt(0).findViewById(0).performClick();
		// Off shelf, with the under-50 stock filter still in force, leaves only 下架货 (30).
		waitUntil(() -> rows(list, NAME).equals(asList("下架货")));
		assertEquals("已下架", text(main, R.id.commodity_list_show_com_tv));
		frame.getChildAt(0).findViewById(2).performClick();
		// Index 2, all goods, with the under-50 filter kept, adds 下架货 to 货1 to 货4.
		waitUntil(() -> rows(list, NAME).equals(asList("下架货", "货4", "货3", "货2", "货1")));
		assertEquals("所有商品", text(main, R.id.commodity_list_show_com_tv));
	}

	@Test
	public void taps() throws Exception {
		String phone = newSeller();
		long cabbage = addGoods(phone, "白菜", 500, 1).getLongValue("id");
		long radish = addGoods(phone, "萝卜", 80, 1, "cost", 2.2, "typeid", 102).getLongValue("id");
		MainActivity main = startMain();
		AdapterView<?> grid = ((PullToRefreshBase<AdapterView<?>>) main.findViewById(R.id.commondity_list_gv)).getRefreshableView();
		waitUntil(() -> rows(grid, NAME).equals(asList("萝卜", "白菜")));
		// grid image tap: detail
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.commodity_list_item_img_iv).performClick();
		assertEquals(cabbage, nextStarted().getLongExtra("id", 0));

		// grid tap: quick edit; name, cost, (unit,) stock typed and the message then shown
		int[] ids = {R.id.home_commodity_dialog_name_et, R.id.home_commodity_dialog_cost_et,
				R.id.home_commodity_dialog_unit_et, R.id.home_commodity_dialog_count_et};
		// The first row only checks the prefilled values: price with two decimals and the unit as
		// 元/斤. null leaves a field as the dialog filled it, and a null message means the save is
		// expected to pass.
		String[][] edits = {{"萝卜", "2.20", "元/斤", "80", null}, {"红萝卜", "", null, "66", "请输入单价"},
				{"红萝卜", "3.5", null, "", "请输入库存"}, {"红萝卜", "3.5.1", null, "66", "请输入正确的数字"},
				{"红萝卜", "3.5", null, "66", null}};
		for (String[] edit : edits) {
			// Row 0 is 萝卜, the newer goods; the dialog is opened afresh for each attempt.
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			for (int i = 0; i < 4; i++) {
				TextView field = (TextView) dialog.findViewById(ids[i]);
				if (edit == edits[0]) {
					assertEquals(edit[i], field.getText().toString());
				} else if (edit[i] != null) {
					field.setText(edit[i]);
				}
			}
			if (edit == edits[0]) {
				dialog.dismiss();
				continue;
			}
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the main looper so the local check's toast is shown before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (edit[4] != null) {
				assertEquals(edit[4], ShadowToast.getTextOfLatestToast());
			}
		}
		awaitToast("修改成功!");
		JSONObject saved = stored(phone, "红萝卜");
		// The unit was not typed and stays 斤; the type, shelf state and pictures stay as stored.
		assertEquals(asList(3.5, 66, 102, "斤", 1, "/upload/veg2.png"), asList(saved.getDouble("cost"),
				saved.get("count"), saved.get("typeid"), saved.get("unit"), saved.get("show_com"), saved.get("img2")));
		assertEquals(asList("红萝卜", "白菜"), rows(grid, NAME));

		// list tap, position 1: the first goods row after the pull header
		click(main, R.id.home_commodity_list_type_btn);
		ListView list = ((PullToRefreshBase<ListView>) main.findViewById(R.id.commondity_list_lv)).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent detail = nextStarted();
		assertEquals(CommodityInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(radish, detail.getLongExtra("id", 0));
	}

	@Test
	public void searchPagesClearsRefusesAndFollowsPush() throws Exception {
		String phone = newSeller();
		addGoods(phone, "本地小白菜", 10, 1);
		List<String> found = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			// i % 2 puts odd numbers on shelf and even ones off.
			addGoods(phone, "搜索果" + i, 10, i % 2);
			found.add(0, "搜索果" + i);
		}
		click(startMain(), R.id.home_search_btn);
		SearchActivity search = start(SearchActivity.class, awaitStarted());
		PullToRefreshBase<?> results = (PullToRefreshBase<?>) search.findViewById(R.id.search_listview);
		type(search, R.id.search_et, "搜索果");
		click(search, R.id.search_btn);
		// on and off shelf alike
		pages(results, NAME, found);
		type(search, R.id.search_et, "果/");
		click(search, R.id.search_btn);
		awaitToast("不能包含特殊字符");
		type(search, R.id.search_et, "");
		click(search, R.id.search_btn);
		// An empty keyword clears the results.
		assertEquals(0, rows(results, NAME).size());
		// a pull with no keyword ends at once
		results.setRefreshing(false);
		pull(results, true);
		assertFalse(results.isRefreshing());

		// a "03" push: its notification opens the search for its keyword
		Context app = RuntimeEnvironment.getApplication();
		new PushReceiver().onReceive(app, new Intent().putExtra("action", 10001)
				.putExtra("payload", "{\"type\":\"03\",\"mess\":\"上新\",\"addition\":\"搜索果1\"}".getBytes("UTF-8")));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under id 5421 carries the intent started here.
		search = start(SearchActivity.class, shadowOf(shadowOf(notifications).getNotification(5421).contentIntent).getSavedIntent());
		assertEquals("搜索果1", text(search, R.id.search_et));
		PullToRefreshBase<?> pushed = (PullToRefreshBase<?>) search.findViewById(R.id.search_listview);
		// "搜索果1" also matches 10, 11 and 12, shown newest first.
		waitUntil(() -> rows(pushed, NAME).equals(asList("搜索果12", "搜索果11", "搜索果10", "搜索果1")));
		// Following the push clears PUSH_ID.
		assertNull(PushReceiver.PUSH_ID);
	}

	private static int indicatorPage(Activity info) throws Exception {
		// The indicator's current page is private, so it is read by reflection.
		Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		page.setAccessible(true);
		return page.getInt(info.findViewById(R.id.commodity_viewpager_indicator));
	}

	@Test
	public void detailShowsGoodsAndTurnsPicturesEveryFiveSeconds() throws Exception {
		String phone = newSeller();
		// A day back, in seconds, so the shown creation time is formatted from a known value.
		long created = System.currentTimeMillis() / 1000 - 86400;
		JSONObject goods = addGoods(phone, "赣南脐橙", 30, 1, "cost", 68.0, "unit", "箱", "createtime", created);
		// The order of 7, added now, gives the month count shown as 7箱.
		add("orders", JSON.parseObject("{supplier:'" + phone + "',status:3,goods:[{goodsid:" + goods.get("id")
				+ ",num:7}]}").fluentPut("addtime", System.currentTimeMillis() / 1000));
		CommodityInfoActivity info = startWith(CommodityInfoActivity.class, "id", goods.get("id"));
		waitUntil(() -> text(info, R.id.commodity_info_name_tv).equals("赣南脐橙"));
		int[] ids = {R.id.commodity_info_cost_tv, R.id.commodity_info_count_tv, R.id.commodity_info_monthCount_tv,
				R.id.commodity_info_instro_tv, R.id.commodity_info_market_tv, R.id.commodity_info_show_com_tv,
				R.id.commodity_sold_out_btn, R.id.commodity_info_createtime_tv};
		List<String> shown = new ArrayList<String>();
		for (int id : ids) {
			shown.add(text(info, id));
		}
		assertEquals(asList("68.0元/箱", "30箱", "7箱", "当天采摘", "广东省广州市江南果菜批发市场-A区018", "已上架", "下架",
				AppConstant.sdf_time.format(new Date(created * 1000))), shown);

		ViewPager pager = (ViewPager) info.findViewById(R.id.commodity_info_vp);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, indicatorPage(info));
		long start = System.currentTimeMillis();
		waitUntil(() -> pager.getCurrentItem() == 1);
		assertTrue(System.currentTimeMillis() - start > 4000);
		assertEquals(1, indicatorPage(info));
		// swiped to the last picture: the next turn wraps to the first
		pager.setCurrentItem(2);
		waitUntil(() -> pager.getCurrentItem() == 0);
		assertEquals(0, indicatorPage(info));
	}

	@Test
	public void detailShelfToggleCommentsAndDeleteAfterConfirm() throws Exception {
		String phone = newSeller();
		JSONObject goods = addGoods(phone, "丹东草莓", 5, 1);
		CommodityInfoActivity info = startWith(CommodityInfoActivity.class, "id", goods.get("id"));
		waitUntil(() -> text(info, R.id.commodity_info_name_tv).equals("丹东草莓"));
		// The goods starts on shelf, so the first tap takes it off (0) and the second puts it back
		// (1); the flag is cleared each time so both taps are checked.
		for (int show : new int[] {0, 1}) {
			HomeFragment.isNeedUpdate = false;
			click(info, R.id.commodity_sold_out_btn);
			awaitToast(show == 1 ? "已上架" : "已下架");
			assertEquals(show == 1 ? "已上架" : "已下架", text(info, R.id.commodity_info_show_com_tv));
			assertEquals(show == 1 ? "下架" : "上架", text(info, R.id.commodity_sold_out_btn));
			assertEquals(show, stored(phone, "丹东草莓").getIntValue("show_com"));
			assertTrue(HomeFragment.isNeedUpdate);
		}
		click(info, R.id.commodity_comment_ll);
		Intent comments = nextStarted();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(goods.getLongValue("id"), comments.getLongExtra("id", 0));

		// Cancel first, after which the goods must still be stored; then confirm, which deletes
		// it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			click(info, R.id.commodity_delete_btn);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否删除该商品?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(button == AlertDialog.BUTTON_POSITIVE || stored(phone, "丹东草莓") != null);
		}
		awaitToast("删除成功");
		assertTrue(info.isFinishing());
		assertNull(stored(phone, "丹东草莓"));

		// goods 1 is the sample seller's
		CommodityInfoActivity other = startWith(CommodityInfoActivity.class, "id", 1);
		// Another seller's goods is refused as not existing, and the screen closes.
		awaitToast("商品不存在");
		assertTrue(other.isFinishing());
	}

	@Test
	public void commentsArePaged() throws Exception {
		JSONObject goods = addGoods(newSeller(), "本地小白菜", 500, 1);
		List<String> contents = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			add("comments", JSON.parseObject("{username:'买家',userface:'',content:'评论" + i + "',point:4}")
					.fluentPut("goodsid", goods.get("id")).fluentPut("addtime", System.currentTimeMillis() / 1000 - i * 60));
			contents.add("评论" + i);
		}
		CommentActivity comments = startWith(CommentActivity.class, "id", goods.get("id"));
		// newest first, ten a page
		pages((PullToRefreshBase<?>) comments.findViewById(R.id.comment_list_lv), R.id.comment_list_item_content_tv, contents);
	}
}
