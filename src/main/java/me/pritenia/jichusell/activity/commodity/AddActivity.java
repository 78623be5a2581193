/*
 * Builds the form for adding a new commodity or, when an existing one is passed in the launching
 * intent, for editing it. On creation it loads measurement units and the category tree in two
 * parallel requests, and fills the form from the passed commodity once categories are known.
 * Pictures come from the camera or gallery and are compressed into `list`, which backs the image
 * grid. Save validates every field, sends everything through `CommodityEngine.addCommodity`, then
 * flags the screen to refresh before closing. The unit, category, picture list and pending camera
 * file are kept across recreation through the saved-instance bundle.
 */
package me.pritenia.jichusell.activity.commodity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.activity.fragment.HomeFragment;
import me.pritenia.jichusell.adapter.gridview.GridViewImageAdapter;
import me.pritenia.jichusell.bean.Classify1;
import me.pritenia.jichusell.bean.Classify2;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.engine.CommodityEngine;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.BitmapCompressor;
import me.pritenia.jichusell.util.T;
import me.pritenia.jichusell.util.URIUtil;
import me.pritenia.jichusell.view.ClassifyDialogView;
import me.pritenia.jichusell.view.dialog.ClassifyDialog;
import me.pritenia.jichusell.view.dialog.SelectDialog;
import me.pritenia.jichusell.view.dialog.SelectListDialog;

public class AddActivity extends BaseActivity {

	protected static final int SELECT_CAMERA = 357;
	protected static final int SELECT_ALBUM = 6747;
	/**
	 * Non-null only in edit mode; it decides the id and visibility flag sent on save and which
	 * success message is shown.
	 */
	private Commodity commodity;
	private GridView add_commodity_imgs_iv;
	private GridViewImageAdapter adapter;
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Target file handed to the camera, kept so the result callback knows where the photo was
	 * written.
	 */
	private File imageFile;
	private EditText add_commodity_name_tv;
	private EditText add_commodity_cost_tv;
	private TextView add_commodity_unit_tv;
	private TextView add_commodity_classify_tv;
	private EditText add_commodity_count_et;
	private EditText add_commodity_instro_et;
	private List<String> units;
	private List<Classify1> classifys;
	private Classify2 selectClassify;

	/**
	 * Number of startup requests still pending; each success decrements it and the wait dialog
	 * closes at zero.
	 */
	private int count = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		commodity = (Commodity) getIntent().getSerializableExtra("commodity");
		initView();
		// The unit is restored here, before the units request returns, so the non-empty field
		// stops the default first unit from overwriting it.
		if (savedInstanceState != null) {
			String unit = savedInstanceState.getString("unit");
			selectClassify = (Classify2) savedInstanceState
					.getSerializable("selectClassify");
			ArrayList<String> list = savedInstanceState
					.getStringArrayList("list");
			// Stored only when a camera capture was started, so a photo taken while the activity
			// was recreated can still be found.
			String imageFileStr = savedInstanceState.getString("imageFile");
			if (!TextUtils.isEmpty(imageFileStr)) {
				imageFile = new File(imageFileStr);
			}
			add_commodity_unit_tv.setText(unit);
			this.list.addAll(list);
			adapter.notifyDataSetChanged();
			T.show(getContext(), "!!!");
		}
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("unit", add_commodity_unit_tv.getText().toString());
		outState.putSerializable("selectClassify", selectClassify);
		outState.putStringArrayList("list", list);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getAbsolutePath());
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		setMyTitle("添加商品");
		setMyRightBtn("保存");

		add_commodity_name_tv = (EditText) findViewById(R.id.add_commodity_name_tv);
		add_commodity_cost_tv = (EditText) findViewById(R.id.add_commodity_cost_tv);
		add_commodity_unit_tv = (TextView) findViewById(R.id.add_commodity_unit_tv);
		add_commodity_classify_tv = (TextView) findViewById(R.id.add_commodity_classify_tv);
		add_commodity_count_et = (EditText) findViewById(R.id.add_commodity_count_et);
		add_commodity_instro_et = (EditText) findViewById(R.id.add_commodity_instro_et);
		add_commodity_imgs_iv = (GridView) findViewById(R.id.add_commodity_imgs_iv);
		adapter = new GridViewImageAdapter(getContext(), list, 3);
		add_commodity_imgs_iv.setAdapter(adapter);
		adapter.setOnAddButtonClickListener(new GridViewImageAdapter.OnAddButtonClickListener() {

			@Override
			public void onRetry(int position) {

			}

			@Override
			public void onDelete(int position) {
				list.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onClick() {
				selectImage();
			}
		});
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		showWaitDialog("请稍等...");
		// Reset to the two requests below, `findUnits` and `findCommodityType`; either failure
		// shows a retry toast and closes the screen, since the form cannot be filled without both.
		count = 2;
		CommodityEngine.findUnits(new CallBack<List<String>>() {

			@Override
			public void onSuccess(List<String> result) {
				units = result;
				if (result.size() > 0 && TextUtils.isEmpty(add_commodity_unit_tv.getText())) {
					// Defaults to the first unit unless the goods' own or a restored unit is
					// already set; an empty list leaves the field blank, which blocks saving.
					add_commodity_unit_tv.setText(result.get(0));
				}
				count--;
				if (count == 0) {
					closeWaitDialog();
				}
			}

			@Override
			public void onError(int error_code, String message) {
				T.show(getContext(), "请稍后重试");
				closeWaitDialog();
				finish();
			}
		});
		CommodityEngine.findCommodityType(new CallBack<List<Classify1>>() {

			@Override
			public void onSuccess(List<Classify1> result) {
				classifys = result;
				count--;
				if (count == 0) {
					closeWaitDialog();
				}
				// Filling the form needs the category tree to resolve the commodity's type id, so
				// it runs only after categories arrive. A form restored with its pictures keeps
				// what it held, so they are not added twice.
				if (commodity != null && list.isEmpty()) {
					setData();
				}
			}

			@Override
			public void onError(int error_code, String message) {
				T.show(getContext(), "请稍后重试");
				closeWaitDialog();
				finish();
			}
		});

	}

	/**
	 * Copies the commodity's fields into the form and resolves its type id against the loaded
	 * category tree.
	 */
	private void setData() {
		add_commodity_name_tv.setText(commodity.getName());
		add_commodity_cost_tv.setText(String.valueOf(commodity.getCost()));
		add_commodity_unit_tv.setText(commodity.getUnit());
		// Scans every second-level category; if several share the id the last one wins, and with
		// no match the category label stays unchanged.
		for (Classify1 classify1 : classifys) {
			List<Classify2> data = classify1.getData();
			for (Classify2 data2 : data) {
				if (data2.getId() == commodity.getTypeid()) {
					selectClassify = data2;
				}
			}
		}
		if (selectClassify != null) {
			add_commodity_classify_tv.setText(selectClassify.getName());
		}
		add_commodity_count_et.setText(String.valueOf(commodity.getCount()));
		add_commodity_instro_et.setText(commodity.getInstro());
		// Edit mode adds the three image URLs to the grid; an empty picture gives null and is dropped.
		list.add(MyURL.getImgUrl(commodity.getImg()));
		list.add(MyURL.getImgUrl(commodity.getImg2()));
		list.add(MyURL.getImgUrl(commodity.getImg3()));
		list.removeAll(Collections.singleton(null));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_commodity_unit_tv:
			// Copies the units into an array for the dialog; the chosen index is mapped back
			// through the same `units` list.
			String[] items = new String[units.size()];
			for (int i = 0; i < units.size(); i++) {
				items[i] = units.get(i);
			}
			SelectListDialog.showSelectDialog("请选择计量单位", items, getContext(),
					new CallBack<Integer>() {

						@Override
						public void onSuccess(Integer result) {
							add_commodity_unit_tv.setText(units.get(result));
						}

						@Override
						public void onError(int error_code, String message) {

						}
					});
			break;
		case R.id.add_commodity_classify_tv:
			selectClassify();
			break;

		default:
			break;
		}
	}

	/**
	 * 选择分类
	 */
	private void selectClassify() {
		ClassifyDialog classifyDialog = new ClassifyDialog(getContext(),
				classifys);
		classifyDialog
				.setOnClassifyCheckedListener(new ClassifyDialogView.OnClassifyCheckedListener() {

					@Override
					public void onSelectClassify(Classify2 classify2) {
						selectClassify = classify2;
						add_commodity_classify_tv.setText(classify2.getName());
					}
				});
	}

	/**
	 * 保存商品
	 */
	@Override
	public void onActionOperateClick(View view) {
		// Checks run in order and the first failure shows its message and stops: required fields,
		// name length 2–20, price, introduction length 3–15, stock, then at least one picture.
		String name = add_commodity_name_tv.getText().toString();
		String cost = add_commodity_cost_tv.getText().toString();
		String unit = add_commodity_unit_tv.getText().toString();
		String count = add_commodity_count_et.getText().toString();
		String instro = add_commodity_instro_et.getText().toString();
		if (TextUtils.isEmpty(name)) {
			T.show(getContext(), "请输入标题");
		} else if (TextUtils.isEmpty(cost)) {
			T.show(getContext(), "请输入单价");
		} else if (TextUtils.isEmpty(unit)) {
			T.show(getContext(), "请选择单位");
		} else if (selectClassify == null) {
			T.show(getContext(), "请选择类别");
		} else if (TextUtils.isEmpty(count)) {
			T.show(getContext(), "请输入库存");
		} else if (TextUtils.isEmpty(instro)) {
			T.show(getContext(), "请输入商品介绍");
		} else if (name.length() < 2 || name.length() > 20) {
			T.show(getContext(), "商品名必须为2~20个字");
		} else {
			Double cost_double;
			try {
				// For example "12.5" parses and passes, "10000" exceeds 9999.99 and is rejected,
				// and "abc" throws and gets the same message.
				cost_double = Double.valueOf(cost);
				if (cost_double > 9999.99) {
					T.show(getContext(), "价格不合法");
					return;
				}
			} catch (NumberFormatException e) {
				T.show(getContext(), "价格不合法");
				return;
			}
			if (instro.length() < 3 || instro.length() > 15) {
				T.show(getContext(), "商品介绍必须为3~15个字");
				return;
			}
			try {
				// Only checks that the stock parses and is at most 10000, so "10001" is rejected;
				// the original string, not `c`, is what gets sent.
				int c = Integer.valueOf(count);
				if (c > 10000) {
					T.show(getContext(), "库存不能超过10000");
					return;
				}
			} catch (NumberFormatException e) {
				T.show(getContext(), "请输入正确的库存");
				return;
			}
			if (list.size() <= 0) {
				T.show(getContext(), "至少选择一张图片");
				return;
			}
			showWaitDialog("请稍等...");
			// Id 0 with visibility flag 1 is sent for a new commodity; edit mode reuses the
			// existing id and flag.
			CommodityEngine.addCommodity(
					commodity != null ? commodity.getId() : 0, name,
					selectClassify.getId(), count, cost_double, unit, instro,
					commodity != null ? commodity.getShow_com() : 1, list,
					new CallBack() {

						@Override
						public void onSuccess(Object result) {
							closeWaitDialog();
							// The static flags tell the detail screen or home list to reload when
							// shown again.
							if (commodity != null) {
								T.show(getContext(), "修改成功");
								CommodityInfoActivity.isNeedUpdate = true;
							} else {
								T.show(getContext(), "添加成功");
								HomeFragment.isNeedUpdate = true;
							}
							finish();
						}

						@Override
						public void onError(int error_code, String message) {
							closeWaitDialog();
							if (commodity != null) {
								T.show(getContext(), "修改失败:" + message);
							} else {
								T.show(getContext(), "添加失败:" + message);
							}
						}
					});
		}

	}

	/**
	 * 选择图片
	 */
	private void selectImage() {
		SelectDialog dialog = new SelectDialog(getContext());
		dialog.setItem("拍照", "本地相册");
		dialog.setTitle("选择图片");
		dialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener() {

			@Override
			public void click(int item) {
				switch (item) {
				case 0:
					// 打开相机
					Intent intents = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The name combines a formatted date with the current milliseconds, so
					// repeated captures get separate files.
					imageFile = new File(AppConstant.getSd_img(), "JC_"
							+ AppConstant.sdf_file_name.format(new Date()) + "_"
							+ System.currentTimeMillis() + ".jpg");
					Uri imguri = Uri.fromFile(imageFile);
					intents.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
					startActivityForResult(intents, SELECT_CAMERA);
					break;

				case 1:
					// 打开相册
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, SELECT_ALBUM);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * 选择图片回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, leaving `list` untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_CAMERA:
				if (imageFile != null) {
					showLicense(imageFile.getAbsolutePath());
				} else {
					T.show(getContext(), "图片获取失败");
				}
				break;
			case SELECT_ALBUM:
				// The gallery returns a content Uri, which `URIUtil` resolves to a file path
				// before compression.
				Uri originalUri = data.getData();
				String path = URIUtil.getImageAbsolutePath(this, originalUri);
				showLicense(path);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 压缩图片并加入列表
	 * 
	 * @param path
	 */
	private void showLicense(String path) {
		// Compresses the picked image within 720×720 and appends the resulting file's path to the
		// grid list; a failure thrown here, such as a null path making `new File` throw, ends in
		// the "图片获取失败" toast instead.
		try {
			BitmapCompressor.tryCompressBitmap(new File(path), 720,
					720, new CallBack<File>() {

						@Override
						public void onSuccess(File result) {
							list.add(result.getAbsolutePath());
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onError(int error_code, String message) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			T.show(getContext(), "图片获取失败");
		}
	}

}
