/*
 * Drives AddActivity under Robolectric against the local ApiServer to check adding goods, the
 * order of the form's checks and editing existing goods. Each test makes a fresh seller, opens the
 * screen through startAdd and fills fields with the shared type and click helpers. Pictures come
 * through photo, which answers the camera or album request with a PNG written to the requested
 * file. Each test then reads the server's store to see what was saved, and fetches uploaded images
 * back over HTTP to read their size.
 */
package me.pritenia.jichusell;

import static java.util.Arrays.asList;
import static me.pritenia.jichusell.GoodsListTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.pritenia.jichusell.activity.commodity.AddActivity;
import me.pritenia.jichusell.activity.commodity.CommodityInfoActivity;
import me.pritenia.jichusell.activity.fragment.HomeFragment;
import me.pritenia.jichusell.broadcastreceiver.PushReceiver;
import me.pritenia.jichusell.view.ClassifyDialogView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding goods and editing them (AddActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddGoodsTest extends AppTest {

	/**
	 * Resets ClassifyDialogView's static top-category choice, which would otherwise keep an
	 * earlier test's pick, before the screen is built.
	 */
	private static AddActivity startAdd(Intent intent) throws Exception {
		ClassifyDialogView.checkParentItem = 0;
		AddActivity add = start(AddActivity.class, intent);
		// units and categories loaded: the wait dialog closes
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return add;
	}

	/** The photo grid (position -1) or its cell. */
	private static View cell(Activity add, int position) {
		GridView grid = (GridView) add.findViewById(R.id.add_commodity_imgs_iv);
		return position < 0 ? grid : grid.getAdapter().getView(position, null, grid);
	}

	private static int cells(Activity add) {
		return ((GridView) cell(add, -1)).getAdapter().getCount();
	}

	/** Taps the add cell and takes a photo of this size with the camera (item 0) or picks it from the album (1). */
	private static void photo(Activity add, int addCell, int item, int width, int height) throws Exception {
		cell(add, addCell).findViewById(R.id.create_club_add_btn).performClick();
		// The chooser's rows are found by the id -256 + item; the assertion on the request's
		// action below confirms which of the two was tapped.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(-256 + item).performClick();
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, request.getAction());
		// The camera writes to the output URI it was given, so the test writes there and returns
		// no data; for the album the test makes its own file, named after the cell so photos do
		// not overwrite each other, and returns it as the result's data.
		Uri uri = item == 0 ? (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(add.getCacheDir(), "album" + addCell + ".png"));
		FileOutputStream out = new FileOutputStream(uri.getPath());
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(add).receiveResult(request, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(uri));
	}

	/**
	 * Opens the category dialog, selects top category top through the view with id 300 + top, then
	 * taps entry sub of the grid with id 600 + top.
	 */
	private static void pickCategory(Activity add, int top, int sub) {
		click(add, R.id.add_commodity_classify_tv);
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		root.findViewById(300 + top).performClick();
		GridView grid = (GridView) root.findViewById(600 + top);
		grid.performItemClick(grid.getAdapter().getView(sub, null, grid), sub, 0);
	}

	/**
	 * Decodes only the bounds of the image fetched from the server path, so width and height come
	 * back without decoding pixels.
	 */
	private static int[] uploadedSize(String path) throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openStream();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		return new int[] {options.outWidth, options.outHeight};
	}

	@Test
	public void addsGoodsWithPhotosAndListReloads() throws Exception {
		String phone = newSeller();
		// A goods already listed lets the final wait show that the home list reloaded with the new
		// goods first.
		addGoods(phone, "旧货", 10, 1);
		HomeFragment.isNeedUpdate = false;
		PushReceiver.PUSH_ID = null;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View goods = main.get().findViewById(R.id.commondity_list_gv);
		waitUntil(() -> rows(goods, NAME).equals(asList("旧货")));
		click(main.get(), R.id.title_bar_add_btn);
		Intent intent = awaitStarted();
		// Pausing and stopping the main screen lets the restart() at the end show whether the list
		// reloads once isNeedUpdate is set.
		main.pause().stop();

		AddActivity add = startAdd(intent);
		assertEquals("斤", text(add, R.id.add_commodity_unit_tv));
		click(add, R.id.add_commodity_unit_tv);
		AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"斤", "公斤", "箱", "袋", "个"}, shadowOf(units).getItems());
		shadowOf(units).clickOnItem(2);
		assertEquals("箱", text(add, R.id.add_commodity_unit_tv));
		// Top 1, sub 1 is 浆果类, saved below as typeid 202.
		pickCategory(add, 1, 1);
		assertEquals("浆果类", text(add, R.id.add_commodity_classify_tv));

		// Album 1600 x 1200 into cell 0, camera 300 x 200 into cell 1, album 400 x 300 into cell
		// 2; each photo goes into the add cell, which then moves one place on.
		photo(add, 0, 1, 1600, 1200);
		photo(add, 1, 0, 300, 200);
		photo(add, 2, 1, 400, 300);
		// three photos and no add cell; one deleted and the add cell is back
		assertEquals(3, cells(add));
		assertNull(cell(add, 2).findViewById(R.id.create_club_add_btn));
		// Deleting cell 1 drops the camera photo, so img and img2 below are the two album photos
		// and img3 is empty.
		cell(add, 1).findViewById(R.id.create_club_aptityde_item_close).performClick();
		assertEquals(3, cells(add));
		assertNotNull(cell(add, 2).findViewById(R.id.create_club_add_btn));

		type(add, R.id.add_commodity_name_tv, "新鲜蓝莓");
		type(add, R.id.add_commodity_cost_tv, "12.5");
		type(add, R.id.add_commodity_count_et, "40");
		type(add, R.id.add_commodity_instro_et, "颗颗饱满");
		click(add, R.id.title_bar_right_text);
		awaitToast("添加成功");
		assertTrue(add.isFinishing());
		JSONObject saved = stored(phone, "新鲜蓝莓");
		assertEquals(asList(202, 12.5, "箱", 40, "颗颗饱满", 1, ""), asList(saved.get("typeid"), saved.getDouble("cost"),
				saved.get("unit"), saved.get("count"), saved.get("instro"), saved.get("show_com"), saved.get("img3")));
		// the album photos, compressed to fit 720 x 720
		assertArrayEquals(new int[] {720, 540}, uploadedSize(saved.getString("img")));
		// 1600 x 1200 scaled by 720 / 1600 = 0.45 gives 720 x 540; 400 x 300 already fits and is
		// sent at its own size.
		assertArrayEquals(new int[] {400, 300}, uploadedSize(saved.getString("img2")));
		assertTrue(HomeFragment.isNeedUpdate);
		main.restart().resume();
		waitUntil(() -> rows(goods, NAME).equals(asList("新鲜蓝莓", "旧货")));
	}

	@Test
	public void addChecksInWrittenOrder() throws Exception {
		String phone = newSeller();
		AddActivity add = startAdd(new Intent(RuntimeEnvironment.getApplication(), AddActivity.class));
		int name = R.id.add_commodity_name_tv, cost = R.id.add_commodity_cost_tv, unit = R.id.add_commodity_unit_tv;
		int count = R.id.add_commodity_count_et, instro = R.id.add_commodity_instro_et;
		// the field set (0: none, 1: a category picked), its text, the message then shown; unit "" as with no units listed
		Object[] steps = {0, "", "请输入标题", name, "莓", "请输入单价", unit, "", "请输入单价", cost, "abc", "请选择单位", unit, "斤", "请选择类别",
				1, "", "请输入库存", count, "x", "请输入商品介绍", instro, "ab", "商品名必须为2~20个字",
				name, "草莓草莓草莓草莓草莓草莓草莓草莓草莓草莓草", "商品名必须为2~20个字", name, "草莓", "价格不合法",
				cost, "10000", "价格不合法", cost, "9999.99", "商品介绍必须为3~15个字",
				instro, "新鲜新鲜新鲜新鲜新鲜新鲜新鲜新鲜", "商品介绍必须为3~15个字", instro, "新鲜的", "请输入正确的库存",
				count, "10001", "库存不能超过10000", count, "10000", "至少选择一张图片"};
		// The checks run in two passes. The first checks presence, in the order name, price, unit,
		// category, stock, introduction. The second checks ranges: name 2 to 20 characters (21
		// fails), price (9999.99 passes, 10000 fails), introduction 3 to 15 (16 fails), stock as a
		// number and at most 10000, then at least one picture. Each step changes only what the
		// last message named, so the next message shows which check comes next; "abc" as a price
		// passes the first pass and is refused only in the second.
		for (int i = 0; i < steps.length; i += 3) {
			if ((Integer) steps[i] == 1) {
				pickCategory(add, 0, 0);
			} else if ((Integer) steps[i] != 0) {
				type(add, (Integer) steps[i], (String) steps[i + 1]);
			}
			click(add, R.id.title_bar_right_text);
			assertEquals(steps[i + 2], ShadowToast.getTextOfLatestToast());
		}
		// a negative price passes the screen's checks; the server's refusal is shown
		photo(add, 0, 1, 40, 30);
		type(add, cost, "-1");
		click(add, R.id.title_bar_right_text);
		awaitToast("添加失败:价格不合法");
		assertNull(stored(phone, "草莓"));
	}

	@Test
	public void editsGoodsFromDetail() throws Exception {
		String phone = newSeller();
		// two pictures only, and a unit that is not the first unit
		JSONObject goods = addGoods(phone, "红心萝卜", 80, 0, "typeid", 102, "cost", 2.2, "unit", "箱", "img3", "");
		// Cleared so the assertion after saving shows that the edit set it.
		CommodityInfoActivity.isNeedUpdate = false;
		ActivityController<CommodityInfoActivity> detail = Robolectric.buildActivity(CommodityInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommodityInfoActivity.class).putExtra("id", goods.getLongValue("id"))).setup();
		waitUntil(() -> text(detail.get(), R.id.commodity_info_name_tv).equals("红心萝卜"));
		click(detail.get(), R.id.commodity_edit_btn);
		Intent intent = awaitStarted();
		detail.pause().stop();
		// the units' answer is held until the categories' answer has filled the form
		CountDownLatch formFilled = new CountDownLatch(1);
		JSONArray units = server.store.getJSONArray("units");
		// Any read of the units list's size blocks until formFilled opens or 15 seconds pass, so
		// the edit screen gets the goods and categories first and must keep the goods' unit 箱 when
		// the units arrive later.
		server.store.put("units", new JSONArray(units) {
			@Override
			public int size() {
				try {
					formFilled.await(15, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return super.size();
			}
		});
		ActivityController<AddActivity> controller;
		AddActivity add;
		try {
			controller = Robolectric.buildActivity(AddActivity.class, intent).setup();
			add = controller.get();
			waitUntil(() -> text(add, R.id.add_commodity_name_tv).equals("红心萝卜"));
			// The name showing means the goods have filled the form; only then may the units
			// answer go out.
			formFilled.countDown();
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Counting down again and putting back the plain list in finally keeps a failed wait
			// from leaving the shared server blocked for later tests; a second countDown on a
			// latch already at zero does nothing.
			formFilled.countDown();
			server.store.put("units", units);
		}
		assertEquals(asList("2.2", "箱", "根茎类", "80", "当天采摘"), asList(text(add, R.id.add_commodity_cost_tv),
				text(add, R.id.add_commodity_unit_tv), text(add, R.id.add_commodity_classify_tv),
				text(add, R.id.add_commodity_count_et), text(add, R.id.add_commodity_instro_et)));
		// the two pictures and the add cell
		assertEquals(3, cells(add));
		assertNotNull(cell(add, 2).findViewById(R.id.create_club_add_btn));

		type(add, R.id.add_commodity_name_tv, "白萝卜");
		type(add, R.id.add_commodity_count_et, "75");
		// the screen made again keeps the pictures once and what was typed
		controller.recreate();
		AddActivity again = controller.get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(asList("白萝卜", "箱", "根茎类", "75"), asList(text(again, R.id.add_commodity_name_tv),
				text(again, R.id.add_commodity_unit_tv), text(again, R.id.add_commodity_classify_tv), text(again, R.id.add_commodity_count_et)));
		// Three cells again, not five: the two pictures were not added a second time when the
		// screen was rebuilt.
		assertEquals(3, cells(again));
		assertNotNull(cell(again, 2).findViewById(R.id.create_club_add_btn));
		click(again, R.id.title_bar_right_text);
		awaitToast("修改成功");
		assertTrue(again.isFinishing());
		JSONObject saved = stored(phone, "白萝卜");
		// The pictures keep their stored paths and show_com stays 0 as stored, while count and
		// name take the typed values.
		assertEquals(asList(75, 102, "箱", 0, "/upload/veg1.png", "/upload/veg2.png"), asList(saved.get("count"),
				saved.get("typeid"), saved.get("unit"), saved.get("show_com"), saved.get("img"), saved.get("img2")));
		assertTrue(CommodityInfoActivity.isNeedUpdate);
		// The restarted detail screen reloads because the edit set its flag, and shows the new
		// stock with the unit.
		detail.restart().resume();
		waitUntil(() -> text(detail.get(), R.id.commodity_info_name_tv).equals("白萝卜"));
		assertEquals("75箱", text(detail.get(), R.id.commodity_info_count_tv));
	}
}
