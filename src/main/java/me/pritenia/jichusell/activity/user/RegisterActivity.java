/*
 * Collects a new seller's registration form and submits it through LoginEngine.register. The form
 * holds a password, a nickname, a market picked through three chained list dialogs, a stall
 * number, a real name, an invite code and front and back ID-card photos. The market tree is loaded
 * once from CommodityEngine.findMarkets when the view is built, and it drives the cascading
 * selectMarket dialogs. For each photo, clickNum records which side was tapped, selectImage opens
 * the camera or gallery, onActivityResult gets a path, and showLicense compresses it into
 * idcardFile1 or idcardFile2. clickNum, the market text and the photo paths survive recreation
 * through the saved-state bundle.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.Market;
import me.pritenia.jichusell.bean.MarketAddress1;
import me.pritenia.jichusell.bean.MarketAddress2;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.engine.CommodityEngine;
import me.pritenia.jichusell.engine.LoginEngine;
import me.pritenia.jichusell.util.BitmapCompressor;
import me.pritenia.jichusell.util.MD5Util;
import me.pritenia.jichusell.util.PreferencesUtil;
import me.pritenia.jichusell.util.T;
import me.pritenia.jichusell.util.URIUtil;
import me.pritenia.jichusell.view.dialog.SelectDialog;
import me.pritenia.jichusell.view.dialog.SelectListDialog;

public class RegisterActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    protected static final int SELECT_CAMERA = 357;
    protected static final int SELECT_ALBUM = 6747;
    private TextView register_password_et;
    private TextView register_password_again_et;
    private TextView register_username_et;
    private TextView register_address_city;
    private TextView register_address_info;
    private TextView register_realname_info;
    private TextView register_invite_info;
    private ImageView register_idcard_front;
    private ImageView register_idcard_reverse;
    private String phone;
    /**
     * Province list, where each province holds cities (MarketAddress2) and each city holds
     * markets. It stays null until findMarkets succeeds.
     */
    private List<MarketAddress1> markets;
    /**
     * Compressed photo files set by showLicense. register refuses to submit until both are
     * non-null.
     */
    private File idcardFile1;
    private File idcardFile2;
    //相机拍照的目标文件，拍照成功后才交给身份证照片
    private File cameraFile;
    /**
     * Which ID side is being picked: 1 for front, 2 for reverse, 0 before any tap. It is set
     * before the picker opens and read again when the result returns and when compression
     * finishes, so it must not change in between.
     */
    private int clickNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Taken from the launching intent, then overwritten below from saved state on recreation.
        // After a successful registration it is written to preferences.
        phone = getIntent().getStringExtra("phone");
        initView();
        // Rebuilds the form after the activity was recreated, for example while the camera app was
        // in front.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
            clickNum = savedInstanceState.getInt("clickNum");
            String address_market = savedInstanceState.getString("address_market");
            register_address_city.setText(address_market);
            String file1Str = savedInstanceState.getString("idcardFile1");
            if(!TextUtils.isEmpty(file1Str)){
                idcardFile1 = new File(file1Str);
            }
            // The preview is redrawn by decoding the saved photo path.
            register_idcard_front.setImageBitmap(BitmapFactory.decodeFile(file1Str));
            String file2Str = savedInstanceState.getString("idcardFile2");
            if(!TextUtils.isEmpty(file2Str)){
                idcardFile2 = new File(file2Str);
            }
            register_idcard_reverse.setImageBitmap(BitmapFactory.decodeFile(file2Str));
            // The camera target must be restored, or a camera result arriving after recreation
            // would find cameraFile null and show the failure toast.
            String cameraStr = savedInstanceState.getString("cameraFile");
            if(!TextUtils.isEmpty(cameraStr)){
                cameraFile = new File(cameraStr);
            }
            T.show(getContext(), "!!!");
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone",phone);
        outState.putInt("clickNum",clickNum);
        // Only the joined market name is kept, not the chosen indices; register only checks that
        // this text is non-empty.
        outState.putString("address_market",register_address_city.getText().toString());
        if(idcardFile1!=null){
            outState.putString("idcardFile1",idcardFile1.getAbsolutePath());
        }
        if(idcardFile2!=null){
            outState.putString("idcardFile2",idcardFile2.getAbsolutePath());
        }
        if(cameraFile!=null){
            outState.putString("cameraFile",cameraFile.getAbsolutePath());
        }
    }

    private void initView() {
        setMyTitle("注册");
        register_password_et = (TextView) findViewById(R.id.register_password_et);
        register_password_again_et = (TextView) findViewById(R.id.register_password_again_et);
        register_username_et = (TextView) findViewById(R.id.register_username_et);
        register_address_city = (TextView) findViewById(R.id.register_address_city);
        register_address_info = (TextView) findViewById(R.id.register_address_info);
        register_realname_info = (TextView) findViewById(R.id.register_realname_info);
        register_invite_info = (TextView) findViewById(R.id.register_invite_info);
        register_idcard_front = (ImageView) findViewById(R.id.register_idcard_front);
        register_idcard_reverse = (ImageView) findViewById(R.id.register_idcard_reverse);
        // Runs from initView, so every creation, including a recreation, fetches the market tree
        // again.
        findMarkets();
    }

    private void findMarkets() {

        // The wait dialog stays up until the tree arrives or the load fails.
        showWaitDialog("请稍等");
        CommodityEngine.findMarkets(new CallBack<List<MarketAddress1>>() {
            @Override
            public void onSuccess(List<MarketAddress1> t) {
                markets = t;
                closeWaitDialog();
            }

            @Override
            public void onError(int code, String str) {
                T.show(getContext(), "请稍后重试");
                closeWaitDialog();
                finish();
            }
        });
    }

    /**
     * Dispatches taps by view id. Both ID images set clickNum first, so the later picker results
     * know which side to fill.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_register_btn://注册
                register();
                break;
            case R.id.register_idcard_front://身份证正面
                clickNum = 1;
                selectImage();
                break;
            case R.id.register_idcard_reverse://身份证反面
                clickNum = 2;
                selectImage();
                break;
            case R.id.register_address_city://市场城市
                // Lists the province names and starts the chain with packed path 0.
                String[] array = new String[markets.size()];
                for (int i = 0; i < markets.size(); i++) {
                    array[i] = markets.get(i).getName();
                }
                selectMarket(array, 0, "请选择省");
                break;
        }
    }

    /**
     * selectItem is the packed path chosen so far, and each callback appends one byte and either
     * opens the next level or finishes.
     */
    private void selectMarket(String[] array, int selectItem, String title) {
        SelectListDialog.showSelectDialog(title, array, getContext(), new CallBack<Integer>() {
            @Override
            public void onSuccess(Integer t) {
                // Each level's 1-based choice is packed into one byte: province, city, district
                int select = ((selectItem << 8) + t + 1);

                // Worked example: choosing the third province gives select = (0<<8)+2+1 = 3, so
                // this branch opens its cities. Choosing the second city then gives (3<<8)+1+1 =
                // 770, so the next branch runs. Choosing the first market gives (770<<8)+0+1 =
                // 197121, whose bytes are 3, 2 and 1.
                if ((select >> 8) == 0) {
                    int item = select & 0xff;
                    List<MarketAddress2> list = markets.get(item - 1).getData();
                    String[] array = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        array[i] = list.get(i).getName();
                    }
                    selectMarket(array, select, "请选择城市");
                } else if ((select >> 16) == 0) {
                    int item = select & 0xff;
                    int item1 = (select >> 8) & 0xff;
                    List<MarketAddress2> list = markets.get(item1 - 1).getData();
                    List<Market> data = list.get(item - 1).getData();
                    String[] array = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        array[i] = data.get(i).getName();
                    }
                    selectMarket(array, select, "请选择地区");
                } else {
                    // Third level: the bytes read from high to low are province, city and market,
                    // all 1-based. That is why each index has 1 subtracted.
                    if (select >> 16 > 0) {
                        int item = select & 0xff;
                        int item1 = (select >> 8) & 0xff;
                        int item2 = (select >> 16) & 0xff;

                        // The three names are joined with no separator into the single text that
                        // register submits as the address.
                        register_address_city.setText(markets.get(item2 - 1).getName() +
                                markets.get(item2 - 1).getData().get(item1 - 1).getName() +
                                markets.get(item2 - 1).getData().get(item1 - 1).getData().get(item - 1).getName());
                    }
                }
            }

            // A dismissed or failed dialog leaves the market text unchanged.
            @Override
            public void onError(int code, String str) {

            }
        });

    }

    /**
     * Checks the fields in a fixed order. The first failing check shows its toast and stops, so
     * only one message appears per tap.
     */
    private void register() {
        String password = register_password_et.getText().toString();
        String again = register_password_again_et.getText().toString();
        String username = register_username_et.getText().toString();
        String invite = register_invite_info.getText().toString();
        String address = register_address_city.getText().toString();
        String addressInfo = register_address_info.getText().toString();
        String realname = register_realname_info.getText().toString();

        if (TextUtils.isEmpty(password)) {
            T.show(this, "请输入密码");
        } else if (TextUtils.isEmpty(again)) {
            T.show(this, "请再次输入密码");
        } else if (AppConstant.showPwd.equals(password) || password.length() < 6) {
            T.show(this, "请输入6位以上的密码");
        } else if (!password.equals(again)) {
            T.show(this, "请输入相同的密码");
        } else if (TextUtils.isEmpty(username)) {
            T.show(this, "请输入昵称");
        } else if (TextUtils.isEmpty(address)) {
            T.show(this, "请选择市场");
        } else if (TextUtils.isEmpty(addressInfo)) {
            T.show(this, "请输入摊位号");
        } else if (TextUtils.isEmpty(realname)) {
            T.show(this, "请输入真实姓名");
        } else if (realname.length() < 2 || realname.length() > 20) {
            T.show(this, "真实姓名只能是2~20个字");
        } else if (idcardFile1 == null) {
            T.show(this, "请选择身份证正面照");
        } else if (idcardFile2 == null) {
            T.show(this, "请选择身份证反面照");
        } else {
            // The invite code is never checked and is sent even when empty.
            showWaitDialog("请稍等...");
            LoginEngine.register(phone, username, password, address, addressInfo, invite, realname, idcardFile1, idcardFile2, new CallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    T.show(getContext(), "注册成功");
                    //保存本地用户名 和密码
                    if (!TextUtils.isEmpty(phone)) {
                        PreferencesUtil.putString(getContext(), "phone", phone);
                        PreferencesUtil.putString(getContext(), "password", MD5Util.MD5for10(password));
                    }
                    // RESULT_OK tells the launching screen that registration went through.
                    setResult(RESULT_OK);
                    closeWaitDialog();
                    finish();
                }

                @Override
                public void onError(int code, String str) {
                    T.show(getContext(), str);
                    closeWaitDialog();
                }
            });

        }
    }

    private void selectImage() {
        SelectDialog dialog = new SelectDialog(getContext());
        dialog.setItem("拍照", "本地相册");
        dialog.setTitle("选择图片");
        dialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener() {

            @Override
            public void click(int item) {
                switch (item) {
                    case 0: {
                        // 直接调用系统的照相机

                        Intent intents = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri imguri=null;
                        // A target file is created only for clickNum 1 or 2, and nothing is
                        // launched otherwise. The name combines the sdf_file_name date with the
                        // current milliseconds, so repeated shots do not reuse a file.
                        if(clickNum==1){
                            cameraFile = new File(AppConstant.getSd_img(), "JC_"+AppConstant.sdf_file_name.format(new Date())+"_"+System.currentTimeMillis()+".jpg");
                            imguri = Uri.fromFile(cameraFile);//这个uri是output目标文件路径
                        }else if(clickNum==2){
                            cameraFile = new File(AppConstant.getSd_img(), "JC_"+AppConstant.sdf_file_name.format(new Date())+"_"+System.currentTimeMillis()+".jpg");
                            imguri = Uri.fromFile(cameraFile);//这个uri是output目标文件路径
                        }
                        if(imguri!=null) {
                            intents.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imguri);

                            // The camera writes the photo to the EXTRA_OUTPUT file, so the result
                            // intent's data is never read for camera shots.
                            startActivityForResult(intents, SELECT_CAMERA);
                        }
                    }
                    break;
                    case 1: {
                        // Asks any app that can provide an image of any type.
                        Intent intent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, SELECT_ALBUM);
                    }
                    break;
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored, and any earlier photo stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case SELECT_ALBUM:

                    // Turns the returned content URI into a file path through URIUtil before
                    // compressing.
                    showLicense(URIUtil.getImageAbsolutePath(this, data.getData()));
                    break;
                // 如果是调用相机拍照时
                case SELECT_CAMERA:
                        // For camera shots the photo is the cameraFile created in selectImage.
                        if (clickNum == 1) {
                            if (cameraFile != null) {
                                showLicense(cameraFile.getAbsolutePath());
                            } else {
                                T.show(getContext(), "图片获取失败");
                            }
                        } else if (clickNum == 2) {
                            if (cameraFile != null) {
                                showLicense(cameraFile.getAbsolutePath());
                            } else {
                                T.show(getContext(), "图片获取失败");
                            }
                        }

                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Compresses the picked image with 720 by 720 limits and stores the resulting file, not the
     * original, as the ID photo.
     */
    private void showLicense(String path) {
        try {
            BitmapCompressor.tryCompressBitmap(new File(path), 720, 720, new CallBack<File>() {
                @Override
                public void onSuccess(File t) {
                    // clickNum is read when compression finishes, and this decides whether the
                    // front or the reverse is replaced.
                    if (clickNum == 1) {
                        idcardFile1 = t;
                        register_idcard_front.setImageBitmap(BitmapFactory.decodeFile(idcardFile1.getAbsolutePath()));
                    } else if (clickNum == 2) {
                        idcardFile2 = t;
                        register_idcard_reverse.setImageBitmap(BitmapFactory.decodeFile(idcardFile2.getAbsolutePath()));

                    }
                }

                // A compression failure is silent, and the previous photo field stays as it was.
                @Override
                public void onError(int code, String str) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
