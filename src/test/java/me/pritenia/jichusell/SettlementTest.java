/*
 * Tests the withdrawal screens against the shared server's store. TakeMoneyActivity lists a
 * supplier's orders in three pager tabs by deposit state and applies for the selected ones,
 * UpdateTakeAccountActivity binds a bank account, and TackAccountInfoActivity shows it. Each test
 * seeds its own supplier by copying the sample user under an unused phone and makes it the
 * logged-in AppState user. Orders go straight into server.store. The helpers read adapter rows and
 * laid-out row views, and they advance the main looper so that layout and touch handling run. The
 * static TakeMoneyActivity.isNeedUpdate is reset because it survives from test to test.
 */
package me.pritenia.jichusell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.pritenia.jichusell.activity.user.TackAccountInfoActivity;
import me.pritenia.jichusell.activity.user.TakeMoneyActivity;
import me.pritenia.jichusell.activity.user.UpdateTakeAccountActivity;
import me.pritenia.jichusell.bean.Indent2;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.constant.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settlement, binding the withdrawal account, the account info. */
public class SettlementTest extends AppTest {

	/** A new supplier in the server's store (the sample one under a free phone, with this bank), logged in. */
	protected static String newUser(JSONObject bank) {
		synchronized (server) {
			JSONObject users = server.store.getJSONObject("users");
			String phone;
			// Tries 13714000000, 13714000001 and so on, stopping at the first phone not in users;
			// all the work is in the loop condition.
			for (int n = 0; users.containsKey(phone = String.format("1371400%04d", n)); n++) {
			}
			// Cloning the sample PHONE user keeps its other fields, so only the phone and the bank
			// differ.
			JSONObject u = users.getJSONObject(PHONE).clone();
			u.put("phone", phone);
			// The sample's bank is dropped, so the new user starts unbound unless a bank is passed
			// in.
			u.remove("bank");
			if (bank != null) {
				u.put("bank", bank);
			}
			users.put(phone, u);
			// Parsing the same JSON text gives the logged-in User exactly the data the server
			// holds.
			AppState.getInstance().user = JSON.parseObject(u.toJSONString(), User.class);
			return phone;
		}
	}

	protected static JSONObject storedUser(String phone) {
		synchronized (server) {
			return server.store.getJSONObject("users").getJSONObject(phone).clone();
		}
	}

	/** Clicks and waits for the next toast, which must say this. */
	protected static void clickForToast(Activity activity, int id, String toast) throws Exception {
		// Counting toasts before the click lets the wait tell a new toast from an earlier one with
		// the same text.
		final int before = ShadowToast.shownToastCount();
		click(activity, id);
		waitUntil(() -> ShadowToast.shownToastCount() > before);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void addOrder(String phone, String dno, String deposit, int depositstatus, double cost, int age) {
		// Time in epoch seconds: age sets addtime that many seconds back, and taketime is ten
		// minutes ago.
		long now = System.currentTimeMillis() / 1000;
		// finishtime is one minute ago only when depositstatus is 1, otherwise 0. cost goes in
		// unquoted, as a JSON number such as 10.25.
		JSONObject order = JSON.parseObject(String.format("{dno:'%s',supplier:'%s',status:4,addtime:%d,deposit:'%s',depositstatus:%d,"
				+ "servicemoney:'1.00',taketime:%d,finishtime:%d,goods:[{goodsid:1,name:'本地小白菜',cost:%s,unit:'斤',num:1,img:'',comment:''}]}",
				dno, phone, now - age, deposit, depositstatus, now - 600, depositstatus == 1 ? now - 60 : 0, cost));
		synchronized (server) {
			server.store.getJSONArray("orders").add(order);
		}
	}

	private static String deposit(String dno) {
		synchronized (server) {
			return server.store.getJSONArray("orders").stream().map(o -> (JSONObject) o)
					.filter(o -> dno.equals(o.getString("dno"))).findFirst().get().getString("deposit");
		}
	}

	/** The lists of the tab pages the pager holds now. */
	private static List<ListView> lists(Activity a) {
		// The pager holds only the pages it has created so far, so this may return fewer than
		// three lists.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.Pager_tixian_Withdraw_deposit);
		List<ListView> lists = new ArrayList<ListView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View list = pager.getChildAt(i).findViewById(R.id.lv_TakeMoney_already);
			// Each page's list carries one of the two ids.
			list = list != null ? list : pager.getChildAt(i).findViewById(R.id.lv_TakeMoney_not);
			// The real ListView sits inside PullToRefreshListView as its refreshable view.
			lists.add(((PullToRefreshListView) list).getRefreshableView());
		}
		return lists;
	}

	private static List<String> rows(ListView list) {
		// The ListView wraps its adapter to add the refresh header and footer; the wrapped adapter
		// gives only the orders.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return IntStream.range(0, adapter.getCount()).mapToObj(i -> ((Indent2) adapter.getItem(i)).getDno()).collect(Collectors.toList());
	}

	/** The rows of the tab list that holds this order. */
	private static List<String> tabRows(Activity a, String dno) {
		// Returns the rows of the first list that contains dno, or an empty list, so size checks
		// can wait for the tab to load.
		return lists(a).stream().map(l -> rows(l)).filter(r -> r.contains(dno)).findFirst().orElse(new ArrayList<String>());
	}

	/** The row of this order that a tab list shows. */
	private static View shownRow(Activity a, String dno) {
		// Rows are child views only after layout, so the looper runs first.
		layOut();
		for (ListView list : lists(a)) {
			for (int j = 0; j < list.getChildCount(); j++) {
				TextView number = (TextView) list.getChildAt(j).findViewById(R.id.tv_order_number);
				// Only rows on screen are children of the ListView, so callers scroll first to
				// reach rows further down.
				if (number != null && dno.equals(number.getText().toString())) {
					return list.getChildAt(j);
				}
			}
		}
		throw new AssertionError("row not shown: " + dno);
	}

	private static void layOut() {
		// Advancing 50 ms of looper time runs the posted layout and scroll work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Scrolls the list to its last row and drags it up as a finger does. */
	private static void pullUp(PullToRefreshListView list) {
		// The list is scrolled near its end first, because a pull from the end only starts there.
		list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 2);
		layOut();
		long t = SystemClock.uptimeMillis();
		// Finger y positions: down at 300, moving up through 60 to -200, then up at -200. Each
		// event comes 20 ms after the one before.
		int[] ys = {300, 280, 200, 60, -200, -200};
		for (int i = 0; i < ys.length; i++) {
			// Index 0 is ACTION_DOWN, 1 to 4 are ACTION_MOVE, and 5 is ACTION_UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void settlesSelectedOrders() throws Exception {
		TakeMoneyActivity.isNeedUpdate = false;
		final String p = newUser(null);
		for (int i = 1; i <= 12; i++) {
			// Twelve allowed orders, A1 to A12, with costs 10.25, 20.25 up to 120.25. A1 is the
			// newest, since its age is the smallest.
			addOrder(p, p + "A" + i, "allow", 0, i * 10 + 0.25, i * 60);
		}
		// One waiting order and one finished order, which the other two tabs show.
		addOrder(p, p + "W", "wait", 0, 50, 3600);
		addOrder(p, p + "H", "have", 1, 80, 7200);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.user_accounts_ll);
		final TakeMoneyActivity a = start(TakeMoneyActivity.class, nextStarted());
		final PullToRefreshListView allow = (PullToRefreshListView) a.findViewById(R.id.lv_TakeMoney_already);
		// Waits for the first page of ten on the allow list and for the wait tab to load.
		waitUntil(() -> rows(allow.getRefreshableView()).size() == 10 && tabRows(a, p + "W").size() == 1);
		assertEquals("未绑定", text(a, R.id.title_bar_right_text));
		assertEquals(p + "A1", rows(allow.getRefreshableView()).get(0));
		// The mode is BOTH while more pages may follow; after the last page it drops to
		// PULL_FROM_START.
		assertEquals(Mode.BOTH, allow.getMode());
		View row = shownRow(a, p + "A1");
		// A1's cost of 10.25 minus the 1.00 service money gives 9.25 to pay out.
		assertEquals(Arrays.asList("10.25", "1.00", "9.25"), Arrays.asList(rowText(row, R.id.tv_price),
				rowText(row, R.id.tv_serve_price), rowText(row, R.id.tv_take_money_price)));

		// pull up: page 2 is the last
		pullUp(allow);
		waitUntil(() -> rows(allow.getRefreshableView()).size() == 12);
		assertEquals(Mode.PULL_FROM_START, allow.getMode());

		// the other tabs
		click(a, R.id.btn_page_wait);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.Pager_tixian_Withdraw_deposit)).getCurrentItem());
		assertTrue(rowText(shownRow(a, p + "W"), R.id.take_money_status_tv).startsWith("提现时间:20"));
		click(a, R.id.btn_page_already);
		assertEquals(2, ((ViewPager) a.findViewById(R.id.Pager_tixian_Withdraw_deposit)).getCurrentItem());
		assertEquals(Arrays.asList(p + "H"), tabRows(a, p + "H"));
		assertTrue(rowText(shownRow(a, p + "H"), R.id.take_money_status_tv).startsWith("[已完成]20"));
		click(a, R.id.btn_page_not);
		layOut();
		// Scrolls back to the top, so A1 and A2 are rows on screen for the checkbox clicks.
		allow.getRefreshableView().setSelection(1);
		layOut();

		// select all, none, then two orders
		click(a, R.id.cb_sum);
		// All twelve loaded orders: costs total 780 + 12 x 0.25 = 783, and removing 12 x 1.00 of
		// service money gives 771.00.
		assertEquals("771.00", text(a, R.id.tv_sum_price));
		click(a, R.id.cb_sum);
		assertEquals("0.00", text(a, R.id.tv_sum_price));
		clickForToast(a, R.id.btn_Settlement, "请选择需要申请提现的订单");
		shownRow(a, p + "A1").findViewById(R.id.ck_takemoney).performClick();
		shownRow(a, p + "A2").findViewById(R.id.ck_takemoney).performClick();
		// A1 and A2 pay 9.25 + 19.25 = 28.50.
		assertEquals("28.50", text(a, R.id.tv_sum_price));
		clickForToast(a, R.id.btn_Settlement, "申请成功");
		// The two applied orders leave the allow list: 12 - 2 = 10 rows.
		waitUntil(() -> !rows(allow.getRefreshableView()).contains(p + "A1"));
		assertEquals(10, rows(allow.getRefreshableView()).size());
		click(a, R.id.btn_page_already);
		waitUntil(() -> tabRows(a, p + "H").size() == 3);
		// Newest first by addtime: A1 at 60 s old, A2 at 120 s, H at 7200 s.
		assertEquals(Arrays.asList(p + "A1", p + "A2", p + "H"), tabRows(a, p + "H"));
		// The server has set the two applied orders to have, while A3 stays allow.
		assertEquals(Arrays.asList("have", "have", "allow"), Arrays.asList(deposit(p + "A1"), deposit(p + "A2"), deposit(p + "A3")));
		assertEquals("0.00", text(a, R.id.tv_sum_price));
	}

	@Test
	public void bindsAccountAndShowsItBoundOnReturn() throws Exception {
		TakeMoneyActivity.isNeedUpdate = false;
		String p = newUser(null);
		ActivityController<TakeMoneyActivity> settlement = Robolectric.buildActivity(TakeMoneyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TakeMoneyActivity.class)).setup();
		final TakeMoneyActivity a = settlement.get();
		waitUntil(() -> "未绑定".equals(text(a, R.id.title_bar_right_text)));
		click(a, R.id.title_bar_right_text);
		Intent bind = nextStarted();
		assertEquals(UpdateTakeAccountActivity.class.getName(), bind.getComponent().getClassName());
		// Paused and stopped as it would be beneath the form, so that restart().resume() later
		// replays the return to it.
		settlement.pause().stop();

		UpdateTakeAccountActivity form = start(UpdateTakeAccountActivity.class, bind);
		assertEquals("张三", text(form, R.id.take_card_name_et));
		type(form, R.id.take_account_et, "6222020200112233");
		type(form, R.id.take_back_name_et, "工商银行广州分行");
		clickForToast(form, R.id.take_add_account_btn, "添加成功");
		assertTrue(form.isFinishing());
		assertEquals(JSON.parseObject("{account:'6222020200112233',bankname:'工商银行广州分行',accountname:'张三',ischeck:0}"),
				storedUser(p).getJSONObject("bank"));

		settlement.restart().resume();
		waitUntil(() -> "已绑定".equals(text(a, R.id.title_bar_right_text)));
		// Returning to the screen must leave the static flag false after the bind.
		assertFalse(TakeMoneyActivity.isNeedUpdate);
		click(a, R.id.title_bar_right_text);
		assertEquals(TackAccountInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void accountFormChecksInOrderAndRefusesSpecialCharacters() throws Exception {
		String p = newUser(null);
		UpdateTakeAccountActivity form = start(UpdateTakeAccountActivity.class);
		// Clearing the prefilled name lets the checks run in order: card number, bank name,
		// holder, then card format.
		type(form, R.id.take_card_name_et, "");
		clickForToast(form, R.id.take_add_account_btn, "请输入银行卡号");
		type(form, R.id.take_account_et, "622202020011223");
		clickForToast(form, R.id.take_add_account_btn, "请输入开户行名称");
		type(form, R.id.take_back_name_et, "建设银行");
		clickForToast(form, R.id.take_add_account_btn, "请输入持卡人姓名");
		type(form, R.id.take_card_name_et, "李四");
		// A 15-digit card is refused, and 17 digits at the next step are refused too. The 19
		// digits typed after that pass, as 16 digits do in the bind test.
		clickForToast(form, R.id.take_add_account_btn, "请输入正确的银行卡号");
		type(form, R.id.take_account_et, "62220202001122334");
		clickForToast(form, R.id.take_add_account_btn, "请输入正确的银行卡号");
		type(form, R.id.take_account_et, "6222020200112233445");
		// Each of these characters in the bank name is refused, and the check at 619 shows nothing
		// reached the server.
		for (String c : new String[] {"/", "\\", "#", "'"}) {
			type(form, R.id.take_back_name_et, "建设银行" + c + "天河");
			clickForToast(form, R.id.take_add_account_btn, "不能包含特殊字符");
		}
		assertNull(storedUser(p).getJSONObject("bank"));
		assertFalse(form.isFinishing());
		type(form, R.id.take_back_name_et, "建设银行");
		clickForToast(form, R.id.take_add_account_btn, "添加成功");
		assertEquals("6222020200112233445", storedUser(p).getJSONObject("bank").getString("account"));
		// The successful bind sets this static flag, which would otherwise carry into the next
		// test.
		TakeMoneyActivity.isNeedUpdate = false;
	}

	@Test
	public void showsAccountInfo() throws Exception {
		newUser(JSON.parseObject("{account:'6217000011112222',bankname:'建设银行',accountname:'张三',ischeck:1}"));
		final TackAccountInfoActivity info = start(TackAccountInfoActivity.class);
		// Waits for the server's reply to fill the account field.
		waitUntil(() -> !text(info, R.id.tack_account_info_account_tv).isEmpty());
		assertEquals(Arrays.asList("6217000011112222", "建设银行", "张三", "400-800-1234", "已审核"), Arrays.asList(
				text(info, R.id.tack_account_info_account_tv), text(info, R.id.tack_account_info_backname_tv),
				text(info, R.id.tack_account_info_cardname_tv), text(info, R.id.tack_account_server_phone_tv),
				text(info, R.id.tack_account_info_audit_tv)));

		// no account bound: the server's message, and the screen closes
		newUser(null);
		TackAccountInfoActivity none = start(TackAccountInfoActivity.class);
		awaitToast("尚未绑定提现账户");
		assertTrue(none.isFinishing());
	}
}
