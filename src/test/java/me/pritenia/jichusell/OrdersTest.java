/*
 * Checks the order pages of the main screen, where five tabs select ViewPager pages that each hold
 * a pull-to-refresh list. Expected rows come from the server's store through stored, and drawn
 * rows come from each page's adapter through shown; both are "dno label" strings. awaitRows polls
 * until the two agree, because pages fill only when replies arrive. It also drives paging by
 * pull-up and pull-down and checks that pulls end when a request fails or the screen is gone.
 * Last, it checks the order detail screen. The @Before hook clears PushReceiver's static push
 * fields before each test.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import me.pritenia.jichusell.activity.commodity.CommodityInfoActivity;
import me.pritenia.jichusell.activity.indent.IndentInfoActivity;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class OrdersTest extends AppTest {

	/**
	 * TABS[i] is the tab of ViewPager page i.
	 */
	static final int[] TABS = {R.id.orders_status_rb_qb, R.id.orders_status_rb_wfk, R.id.orders_status_rb_yfk,
			R.id.orders_status_rb_ywc, R.id.orders_status_rb_ysx};

	@Before
	public void noPush() {
		// These fields are static and outlive a test within the same run, so they are cleared each
		// time.
		PushReceiver.PUSH_ID = null;
		PushReceiver.PUSH_NAME = null;
	}

	/** The list of order page i, null while the page has no view. */
	static PullToRefreshListView page(MainActivity main, int i) {
		View view = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vPager)).getAdapter()).getItem(i).getView();
		return view == null ? null : (PullToRefreshListView) view.findViewById(R.id.vp_listing_listview);
	}

	static ListAdapter rows(PullToRefreshListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist,
		// so the wrapper is peeled off to reach the rows' own adapter; a missing list gives null.
		ListAdapter adapter = list == null ? null : list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** "dno label" of each row of the page, as its adapter draws them. */
	static List<String> shown(MainActivity main, int i) {
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = rows(page(main, i));
		// A page without a view or adapter yields an empty list.
		for (int r = 0; adapter != null && r < adapter.getCount(); r++) {
			// A null convertView makes the adapter build a fresh row, so the text is what it draws
			// and not a recycled view.
			View row = adapter.getView(r, null, page(main, i).getRefreshableView());
			shown.add(tv(row, R.id.tv_order_number) + " " + tv(row, R.id.tv_ps_condition));
		}
		return shown;
	}

	/** "dno label" of the supplier's orders with this status ("" all), newest first, from the server's store. */
	static List<String> stored(String phone, String status) {
		// Indexed by status number: status 2 gives "dno 待收货" and status 5 gives "dno 退货"; a status
		// above 5 would fall outside the array.
		String[] labels = {"已失效", "待付款", "待收货", "待评论", "已完成", "退货"};
		synchronized (server) {
			// Keeps this supplier's orders of the status ("" keeps all) and sorts by addtime
			// descending, so addtime 200 lists before 100.
			return server.store.getJSONArray("orders").stream().map(o -> (JSONObject) o)
					.filter(o -> phone.equals(o.getString("supplier")) && (status.isEmpty() || status.equals(o.getString("status"))))
					.sorted((o1, o2) -> Long.compare(o2.getLongValue("addtime"), o1.getLongValue("addtime")))
					.map(o -> o.getString("dno") + " " + labels[o.getIntValue("status")]).collect(Collectors.toList());
		}
	}

	static void assertTab(MainActivity main, int i) {
		// The pager's page must be i, the tab at index i must show the theme colour and every
		// other tab must show white.
		assertEquals(i, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		for (int t = 0; t < TABS.length; t++) {
			assertEquals("tab " + t, main.getColor(t == i ? R.color.theme_color : R.color.white),
					((ColorDrawable) main.findViewById(TABS[t]).getBackground()).getColor());
		}
	}

	static void awaitRows(final MainActivity main, final int i, final List<String> expected) throws Exception {
		waitUntil(() -> expected.equals(shown(main, i)));
	}

	@Test
	public void pagesListTheirStatusesAndRowsOpenTheOrder() throws Exception {
		logIn();
		final MainActivity main = start(MainActivity.class);
		// Tabs map to statuses by index: tab 0 shows status 1 and tab 4, the last, shows all.
		String[] statuses = {"1", "2", "4", "5", ""};
		assertTab(main, 0);
		String[] labels = {"待付款", "待收货", "已完成", "退货", "全部"};
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(labels[i], text(main, TABS[i]));
			click(main, TABS[i]);
			assertTab(main, i);
			awaitRows(main, i, stored(PHONE, statuses[i]));
		}
		// a swipe to the right from 全部 goes back to 退货 and its tab follows
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		pager.beginFakeDrag();
		// A fake drag right by 70% of the width moves back one page, from page 4 to page 3.
		pager.fakeDragBy(0.7f * pager.getWidth());
		pager.endFakeDrag();
		assertTab(main, 3);
		click(main, TABS[0]);
		awaitRows(main, 0, stored(PHONE, "1"));
		// Idling lays the rows out as list children, which the loop below reads.
		shadowOf(Looper.getMainLooper()).idle();
		// the rows on screen: a one-goods order and an order of several goods
		ListView list = page(main, 0).getRefreshableView();
		// Consumes any start already pending, so nextStarted in the loop reads its own click.
		nextStarted();
		for (int r = 0; r < 2; r++) {
			// Child index is the adapter position minus the first visible position; with one
			// header and the list at the top, row 1 is child 2.
			View row = list.getChildAt(list.getHeaderViewsCount() + r - list.getFirstVisiblePosition());
			String dno = tv(row, R.id.tv_order_number);
			// Each kind of row opens the detail from its own clickable area: rlayout for the
			// first, scroll_llayout for the second.
			row.findViewById(r == 0 ? R.id.rlayout : R.id.scroll_llayout).performClick();
			Intent detail = nextStarted();
			assertEquals(IndentInfoActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(stored(PHONE, "1").get(r).split(" ")[0], dno);
			assertEquals(dno, detail.getStringExtra("dno"));
		}
	}

	private static void drag(View view, float from, float to) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Touches run down the view's horizontal centre.
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int step = 1; step <= 5; step++) {
			// Five moves of 20 ms split the travel evenly; from 800 to 0 each step moves 160 px.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
		// About one second of looper time and of real time lets the release animation and any
		// request it started finish.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void pullUpLoadsTheNextPageAndPullDownReloads() throws Exception {
		// For a non-negative nanoTime the suffix is eight digits, 10000000 to 99999999, giving an
		// eleven-digit phone whose orders are only these.
		String phone = "137" + (10000000 + System.nanoTime() % 90000000);
		synchronized (server) {
			JSONObject user = JSON.parseObject("{'username':'分页测试','userface':'','address':'','money':0}");
			user.put("phone", phone);
			server.store.getJSONObject("users").put(phone, user);
			for (int i = 1; i <= 12; i++) {
				JSONObject o = JSON.parseObject("{'status':1,'goods':[{'goodsid':1,'name':'菜','cost':1.0,'unit':'斤','num':1,'img':''}]}");
				o.put("dno", "P" + phone + "-" + i);
				o.put("supplier", phone);
				// Order i is i minutes old, so the newest-first list runs -1, -2, ... -12.
				o.put("addtime", System.currentTimeMillis() / 1000 - i * 60);
				server.store.getJSONArray("orders").add(o);
			}
			// The local user is parsed from the same JSON, so it matches the server's entry.
			AppState.getInstance().user = JSON.parseObject(user.toJSONString(), User.class);
		}
		List<String> all = stored(phone, "1");
		final MainActivity main = start(MainActivity.class);
		// The first load must show only the newest ten of the twelve orders.
		awaitRows(main, 0, all.subList(0, 10));
		ListAdapter first = rows(page(main, 0));
		PullToRefreshListView list = page(main, 0);
		ListView lv = list.getRefreshableView();
		// Scrolling well past the end puts the list at its bottom, where an upward drag pulls up.
		for (int i = 0; i < 20; i++) {
			lv.scrollListBy(list.getHeight() / 2);
		}
		// The upward drag must load the remaining two, giving all twelve.
		drag(list, list.getHeight() * 0.8f, 0);
		awaitRows(main, 0, all);
		for (int i = 0; i < 20; i++) {
			lv.scrollListBy(-list.getHeight() / 2);
		}
		// The downward drag from the top must reload only the first ten.
		drag(list, 10, list.getHeight() * 0.8f);
		awaitRows(main, 0, all.subList(0, 10));
		assertNotSame(first, rows(page(main, 0)));
	}

	/** Pulls page i down as a finger does: the pull shows as refreshing while its page loads. */
	private static PullToRefreshListView pullDown(MainActivity main, int i) throws Exception {
		click(main, TABS[i]);
		// Idling lets the page's fragment build its view, since page returns null before that.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = page(main, i);
		list.setRefreshing(false);
		GoodsListTest.pull(list, true);
		return list;
	}

	@Test
	public void aPullEndsWhenItsRequestFailsOrTheScreenIsGone() throws Exception {
		User user = logIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		awaitRows(main, 0, stored(PHONE, "1"));
		// the server refuses a seller it does not know
		user.setPhone("10000000000");
		for (int i = 0; i < TABS.length; i++) {
			PullToRefreshListView list = pullDown(main, i);
			waitUntil(() -> !list.isRefreshing());
		}
		// the answer comes after the main screen is closed
		user.setPhone(PHONE);
		PullToRefreshListView list = pullDown(main, 4);
		main.onBackPressed();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();
		waitUntil(() -> !list.isRefreshing());
		// Runs whatever the late reply posted, now after the activity is gone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String tv(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static IndentInfoActivity detail(String dno) {
		return start(IndentInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndentInfoActivity.class).putExtra("dno", dno));
	}

	@Test
	public void orderDetailShowsFieldsGoodsAndMessages() throws Exception {
		logIn();
		final IndentInfoActivity info = detail("D2024000001");
		// Fields fill only when the detail reply arrives, so the order number is polled for first.
		waitUntil(() -> "D2024000001".equals(text(info, R.id.indent_info_dno_tv)));
		long addtime;
		String address;
		synchronized (server) {
			addtime = ((JSONObject) server.store.getJSONArray("orders").stream().filter(o -> "D2024000001".equals(((JSONObject) o).getString("dno"))).findFirst().get()).getLongValue("addtime");
			address = server.store.getJSONObject("users").getJSONObject(PHONE).getString("address");
		}
		int[] fields = {R.id.indent_info_name_tv, R.id.indent_info_addtime_tv, R.id.indent_info_market_tv, R.id.indent_info_status_tv,
				R.id.indent_info_cost_lv, R.id.indent_info_addressname_tv, R.id.indent_info_phone_tv, R.id.indent_info_address_tv};
		// Values pair with fields by index; the market field must show the user's stored address.
		String[] values = {"李四的小店", AppConstant.sdf.format(new Date(addtime * 1000)), address, "待支付", "30.00", "李四", "13900000001", "广州市天河区体育西路1号"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], text(info, fields[i]));
		}
		ListView goods = (ListView) info.findViewById(R.id.indent_info_commodity_list_lv);
		shadowOf(Looper.getMainLooper()).idle();
		View row = goods.getChildAt(0);
		// One goods row joins name, unit price, quantity and buyer message, and the message keeps
		// its line break.
		assertEquals("本地小白菜 1.50斤 20斤 买家留言：\n请挑嫩一点的", tv(row, R.id.indent_commodity_item_name_tv) + " " + tv(row, R.id.indent_commodity_item_cost_tv)
				+ " " + tv(row, R.id.indent_commodity_item_num_tv) + " " + tv(row, R.id.indent_info_leave_message_tv));
		goods.performItemClick(row, 0, 0);
		Intent commodity = nextStarted();
		assertEquals(CommodityInfoActivity.class.getName(), commodity.getComponent().getClassName());
		// The goods id goes as a long "id" extra; a missing extra would read as the default 0.
		assertEquals(1L, commodity.getLongExtra("id", 0));

		// several goods without messages; the row clicked opens its own goods
		final IndentInfoActivity two = detail("D2024000002");
		waitUntil(() -> "D2024000002".equals(text(two, R.id.indent_info_dno_tv)));
		// The total covers all goods of the order.
		assertEquals("161.00", text(two, R.id.indent_info_cost_lv));
		goods = (ListView) two.findViewById(R.id.indent_info_commodity_list_lv);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, goods.getChildCount());
		for (int r = 0; r < 2; r++) {
			assertEquals("买家没有留言", tv(goods.getChildAt(r), R.id.indent_info_leave_message_tv));
		}
		// Clicking row 1 must open goods 4, so the id comes from the clicked row and not from the
		// first one.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		assertEquals(4L, nextStarted().getLongExtra("id", 0));

		// a returned order (status 5) says so
		final IndentInfoActivity returned = detail("D2024000008");
		waitUntil(() -> "D2024000008".equals(text(returned, R.id.indent_info_dno_tv)));
		assertEquals("退货", text(returned, R.id.indent_info_status_tv));

		IndentInfoActivity unknown = detail("D0000000000");
		// An unknown order number gives the server's message, and the screen closes.
		awaitToast("订单不存在");
		assertTrue(unknown.isFinishing());
	}
}
