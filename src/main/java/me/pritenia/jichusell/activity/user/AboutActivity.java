/*
 * Shows the app's installed version name and opens two web pages through WebActivity. Each page is
 * passed to WebActivity as "title" and "url" extras. onClick picks the page by the tapped view's
 * id and ignores any other view.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.activity.WebActivity;
import me.pritenia.jichusell.net.MyURL;

public class AboutActivity extends BaseActivity {
	private TextView about_version_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_agreement:
			startActivity(new Intent(getContext(), WebActivity.class)
					.putExtra("title", "服务协议")
					.putExtra("url", MyURL.getWholeUrl("web", "agreement") + "?type=supplier"));
			break;
		case R.id.about_about:
			startActivity(new Intent(getContext(), WebActivity.class).putExtra("title", "示例商城").putExtra("url", "http://www.shop.example"));
			break;

		default:
			break;
		}
	}
	private void initView() {
		setMyTitle("关于");
		about_version_tv = (TextView) findViewById(R.id.about_version_tv);
		try {
			// Reads this app's own package info with no extra flags. If the lookup fails, the
			// exception is only logged and the version text stays as the layout set it.
			PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
			about_version_tv.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
