/*
 * Holds app-wide constants: a login broadcast string, a card-number pattern, number and date
 * formatters, two image folders on external storage that are created on demand, and shared
 * image-loader display options.
 */
package me.pritenia.jichusell.constant;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import me.pritenia.jichusell.R;

public class AppConstant {
    //登陆成功
    public static final String PRITENIA_LOGIN_SUCCEED = "me.pritenia.pritenia.login.succeed";
    /**
     * Matches a 19-digit run or a 16-digit run; with String.matches a 16-digit string passes
     * through the second alternative, and a 17-digit string fails both.
     */
    public static final String back_account = "^[0-9]{19}|[0-9]{16}";
    //分割线
    public static final String blank = " ";
    public static final String showPwd = "******";
    /**
     * Always prints two decimals and at least one integer digit: 3.5 becomes "3.50" and 0.5
     * becomes "0.50".
     */
    public static final DecimalFormat nformat = new DecimalFormat("#0.00");
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The pattern has no colons or spaces, so its output can be used inside a file name.
     */
    public static final SimpleDateFormat sdf_file_name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    public static final SimpleDateFormat sdf_time = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Both folders sit under the external storage root and are only created when their getter is
     * called.
     */
    private static File sd_img = new File(Environment.getExternalStorageDirectory(), "Pritenia/image");
    private static File sd_img_sys = new File(Environment.getExternalStorageDirectory(), "Pritenia/image_cache");

    /**
     * The check runs on every call, so a folder removed at runtime is created again before the
     * File is returned.
     */
    public static File getSd_img_sys() {
        if (!sd_img_sys.exists()) {
            sd_img_sys.mkdirs();
        }
        return sd_img_sys;
    }

    public static File getSd_img() {
        if (!sd_img.exists()) {
            sd_img.mkdirs();
        }
        return sd_img;
    }

    /**
     * One placeholder drawable serves for an empty URI, a load failure and loading. Images are
     * cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel and has
     * no alpha.
     */
    public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.head_default2)
            .showImageOnFail(R.drawable.head_default2)
            .showImageOnLoading(R.drawable.head_default2)
            .resetViewBeforeLoading(true)
            .cacheOnDisc(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

}
