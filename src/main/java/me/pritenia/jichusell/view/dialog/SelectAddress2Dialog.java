/*
 * A chain of list dialogs that picks province, then city, and in some cases county, using
 * LocationDao. It delivers a two-element array to the callback: the province name first, and the
 * city or county name second. Each choice opens the next dialog from inside the previous one's
 * click handler, and the callback is called once, at whichever stage ends the chain.
 */
package me.pritenia.jichusell.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import me.pritenia.jichusell.bean.LocationCity;
import me.pritenia.jichusell.bean.LocationProvince;
import me.pritenia.jichusell.bean.LocationRegion;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.dao.LocationDao;
import me.pritenia.jichusell.util.T;

public class SelectAddress2Dialog {

	public static void showSelectDialog(final Context context,final CallBack<String[]> callBack) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择省");
		final List<LocationProvince> provinces = LocationDao
				.findAllProvince();
		// items[i] and provinces.get(i) share an index, so which in the click handler maps
		// straight to the province.
		final String[] items = new String[provinces.size()];
		for (int i = 0; i < provinces.size(); i++) {
			items[i] = provinces.get(i).getName();
		}

		// 创建单以上列表选择项
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				T.show(context, items[which]);
				selectCity(provinces.get(which),context,callBack);
			}
		});
		builder.show();

	}


	/**
	 * 选择市
	 * @param province
	 */
	private static void selectCity(final LocationProvince province,final Context context,final CallBack<String[]> callBack) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择市");
		final List<LocationCity> all = LocationDao
				.findCityByProvinceId(province
						.getId());
		// A province with no cities ends the chain at once with {province, ""}, without showing a
		// dialog. The callback then runs inside the province dialog's click handler.
		if (all.size() == 0) {
			// 没有市，直接返回省
			String[] result = new String[]{province.getName(), ""};
			callBack.onSuccess(result);
			return;
		}
		final String[] items = new String[all.size()];
		for (int i = 0; i < all.size(); i++) {
			items[i] = all.get(i).getName();
		}
		// 创建单以上列表选择项
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				T.show(context, items[which]);
				LocationCity city = all.get(which);
				String cityname = city.getName();
				// A city entry whose name contains 市辖 or 直辖, or equals 县 or 市, is not returned
				// itself. Its counties are listed, and the chosen county fills the second slot.
				// For example, province P, entry 市辖区, county C gives {P, C}. Any other city ends
				// here, giving {P, city}.
				if (cityname.contains("市辖")
						|| cityname
								.contains("直辖")
						|| cityname.equals("县")
						|| cityname
								.equals("市")
						) {
					// 跳到县
					selectRegion(province,
							all.get(which),context,callBack);
				} else {
					String[] result = new String[]{province.getName(), cityname};
					callBack.onSuccess(result);
				}
			}
		});
		builder.show();
	}

	/**
	 * 选择区域
	 * @param province
	 * @param city
	 */
	private static void selectRegion(final LocationProvince province,
			final LocationCity city,final Context context,final CallBack<String[]> callBack) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("请选择县");
		final List<LocationRegion> all = LocationDao
				.findRegionByCityId(city.getId());
		final String[] items = new String[all.size()];
		for (int i = 0; i < all.size(); i++) {
			items[i] = all.get(i).getName();
		}
		// 创建单以上列表选择项
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				T.show(context, items[which]);
				String regionName = all.get(which).getName();
				// The city name is left out, so the array always has exactly two elements: the
				// province and the county.
				String[] result = new String[]{province.getName(), regionName};
				callBack.onSuccess(result);
				
			}
		});
		builder.show();
	}
}
