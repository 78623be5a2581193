/*
 * Covers the profile edit screen opened from the main screen's user panel. It picks a head picture
 * by camera or album, and both routes pass through the crop, whose bitmap is saved to the image
 * folder. It then submits a new name and password and checks that the panel shows the new name
 * when the main screen comes back. A second test walks the form's checks in the order they fire,
 * ending with an old password that the server rejects.
 */
package me.pritenia.jichusell;

import static me.pritenia.jichusell.SettlementTest.clickForToast;
import static me.pritenia.jichusell.SettlementTest.newUser;
import static me.pritenia.jichusell.SettlementTest.storedUser;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pritenia.jichusell.activity.user.UserUpdateActivity;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing the user from the user panel. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTest extends AppTest {

	/** Picks this item of the head image dialog and returns the intent it starts. */
	private static Intent pickHeadImage(UserUpdateActivity edit, int item) {
		click(edit, R.id.user_info_head_line);
		// Item 0 of the dialog leads to the camera and item 1 to the album, as the intents checked
		// in the test show.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(-256 + item).performClick();
		return nextStarted();
	}

	@Test
	public void editsUserFromThePanel() throws Exception {
		// Reset so that the check after submitting shows the submit set it, and the last check
		// shows the refreshed panel cleared it.
		MainActivity.isNeedUpdate = false;
		String p = newUser(null);
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainController.get();
		// The name arrives after a server round trip, so the test polls for it rather than reading
		// it at once.
		waitUntil(() -> "老张蔬果".equals(text(main, R.id.home_user_username_tv)));
		click(main, R.id.user_phone_ll);
		Intent intent = nextStarted();
		assertEquals(UserUpdateActivity.class.getName(), intent.getComponent().getClassName());
		// Paused and stopped as if covered by the edit screen; restart and resume later bring it
		// back.
		mainController.pause().stop();
		UserUpdateActivity edit = start(UserUpdateActivity.class, intent);
		assertEquals("老张蔬果", text(edit, R.id.user_info_username_et));
		assertEquals("张三", text(edit, R.id.user_info_realname_tv));

		// the camera writes its picture where asked, which goes to the crop
		Intent camera = pickHeadImage(edit, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		// A 40 by 30 green PNG is written to the path the capture intent named, playing the part
		// of the camera.
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// There is no data intent: a capture result comes back only through the file, which the
		// crop intent then points at.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(shot, crop.getData());

		// or the album's picture goes to the crop; the cropped bitmap is saved and sent
		Intent album = pickHeadImage(edit, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(shot));
		crop = nextStarted();
		assertEquals(shot, crop.getData());
		assertEquals(256, crop.getIntExtra("outputX", 0));
		// These are the files present before the crop result; the difference afterwards isolates
		// the one file the crop saved.
		List<File> before = Arrays.asList(AppConstant.getSd_img_sys().listFiles());
		// The crop result carries the bitmap itself in the data extra, here the 40 by 30 picture.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(shot.getPath())));
		List<File> cropped = new ArrayList<File>(Arrays.asList(AppConstant.getSd_img_sys().listFiles()));
		cropped.removeAll(before);
		assertEquals(1, cropped.size());
		// A width of 40, not the 256 asked for in outputX, shows the bitmap was saved as received
		// and not rescaled.
		assertEquals(40, BitmapFactory.decodeFile(cropped.get(0).getPath()).getWidth());
		// the camera closed without a photo keeps the cropped picture
		shadowOf(edit).receiveResult(pickHeadImage(edit, 0), Activity.RESULT_CANCELED, null);

		type(edit, R.id.user_info_username_et, "老张鲜果");
		type(edit, R.id.user_info_pwd_et, PASSWORD);
		type(edit, R.id.user_info_newpwd_et, "abcdef");
		type(edit, R.id.user_info_newpwd_again_et, "abcdef");
		clickForToast(edit, R.id.user_info_submit_btn, "修改成功");
		assertTrue(edit.isFinishing());
		assertTrue(MainActivity.isNeedUpdate);
		JSONObject stored = storedUser(p);
		assertEquals("老张鲜果", stored.getString("username"));
		// The stored password is MD5Util.MD5for10 of the new one, so the app hashes it before
		// sending.
		assertEquals(MD5Util.MD5for10("abcdef"), stored.getString("password"));
		// The picture fetched back from the server matches the cropped file byte for byte, which
		// also shows the cancelled camera pick left that file in place.
		try (InputStream uploaded = new URL(MyURL.getImgUrl(stored.getString("userface"))).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.get(0).toPath()), uploaded.readAllBytes());
		}

		// back on the main screen, the panel shows the new name
		mainController.restart().resume();
		waitUntil(() -> "老张鲜果".equals(text(main, R.id.home_user_username_tv)));
		assertEquals("老张鲜果", AppState.getInstance().user.getUsername());
		assertFalse(MainActivity.isNeedUpdate);
	}

	@Test
	public void passwordChangeRules() throws Exception {
		MainActivity.isNeedUpdate = false;
		String p = newUser(null);
		// Kept so the rejected change below can be shown to leave the stored password as it was.
		String password = storedUser(p).getString("password");
		UserUpdateActivity edit = start(UserUpdateActivity.class);
		// The checks fire in this order: an empty name, new passwords that differ, a missing old
		// password, then a new password under 6 characters.
		type(edit, R.id.user_info_username_et, "");
		clickForToast(edit, R.id.user_info_submit_btn, "请输入用户名");
		type(edit, R.id.user_info_username_et, "小张");
		type(edit, R.id.user_info_newpwd_et, "abcdef");
		type(edit, R.id.user_info_newpwd_again_et, "abcdeg");
		clickForToast(edit, R.id.user_info_submit_btn, "请输入再次输入相同的密码");
		type(edit, R.id.user_info_newpwd_again_et, "abcdef");
		clickForToast(edit, R.id.user_info_submit_btn, "请输入原密码");
		type(edit, R.id.user_info_pwd_et, PASSWORD);
		// Five characters, one short of the 6 that the next message asks for.
		type(edit, R.id.user_info_newpwd_et, "12345");
		type(edit, R.id.user_info_newpwd_again_et, "12345");
		clickForToast(edit, R.id.user_info_submit_btn, "密码不能低于6位");

		// a wrong old password: the server's message, nothing changed
		type(edit, R.id.user_info_pwd_et, "654321");
		type(edit, R.id.user_info_newpwd_et, "abcdef");
		type(edit, R.id.user_info_newpwd_again_et, "abcdef");
		clickForToast(edit, R.id.user_info_submit_btn, "原密码错误");
		assertFalse(edit.isFinishing());
		assertFalse(MainActivity.isNeedUpdate);
		assertEquals(password, storedUser(p).getString("password"));
		assertNotEquals("小张", storedUser(p).getString("username"));
	}
}
