/*
 * Reads the province, city and region tables of location.db in the app's files directory, each
 * query returning one level of the address hierarchy. Cities are found by their province id and
 * regions by their city id.
 */
package me.pritenia.jichusell.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.jichusell.MyApplication;
import me.pritenia.jichusell.bean.LocationCity;
import me.pritenia.jichusell.bean.LocationProvince;
import me.pritenia.jichusell.bean.LocationRegion;

/**
 * 这个类是对location.db的操作
 */
public class LocationDao {

    /**
     * 查询所有的省份
     */
    public static List<LocationProvince> findAllProvince() {
        // On DbException the stack trace is printed and this empty list is returned, so a failure
        // looks the same as having no rows.
        List<LocationProvince> result = new ArrayList<LocationProvince>();
        // Each call creates a DbUtils handle with the same context, folder and file name, so all
        // three queries read the same database.
        DbUtils dbUtils = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication().getFilesDir().getAbsolutePath(), "location.db");
        try {
            // Sorted by id so that the province order stays the same between calls.
            result = dbUtils.findAll(Selector.from(LocationProvince.class).orderBy("id"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据省的id查询下面的所有的城市
     */
    public static List<LocationCity> findCityByProvinceId(int privinceId) {
        List<LocationCity> result = new ArrayList<LocationCity>();
        DbUtils dbUtils = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication().getFilesDir().getAbsolutePath(), "location.db");
        try {
            // Filters on the province_id column. The city and region queries apply no ordering.
            result = dbUtils.findAll(Selector.from(LocationCity.class).where("province_id", "=", privinceId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据城市id查询下面的所有的区或者县
     */
    public static List<LocationRegion> findRegionByCityId(int cityId) {
        List<LocationRegion> result = new ArrayList<LocationRegion>();
        DbUtils dbUtils = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication().getFilesDir().getAbsolutePath(), "location.db");
        try {
            result = dbUtils.findAll(Selector.from(LocationRegion.class).where("city_id", "=", cityId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }
}
