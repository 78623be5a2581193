/*
 * Lets the signed-in user edit their account: it shows the current profile from AppState, lets the
 * user pick and crop a new head image, and submits the username, a password change and the image
 * through UserEngine. An image goes from the camera or album through tailor's crop to
 * onActivityResult under FIND_IMG_RESULT, which writes the cropped bitmap to a PNG and stores it
 * through updateHeadImg. cameraFile links the camera launch to its result, and imageFile links the
 * crop result to updateUser, so an image is sent only once the whole pick-and-crop chain has
 * finished. A successful update raises MainActivity.isNeedUpdate and closes the screen.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import me.pritenia.jichusell.MainActivity;
import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.UserEngine;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.T;
import me.pritenia.jichusell.view.dialog.SelectDialog;

public class UserUpdateActivity extends BaseActivity {

    /**
     * Each step of the image chain has its own request code, so onActivityResult can tell the
     * camera, album and crop results apart.
     */
    private static final int FIND_IMG_RESULT = 213;
    protected static final int SELECT_ALBUM = 6747;
    protected static final int SELECT_CAMERA = 357;

    private ImageView user_info_head_iv;
    private TextView user_info_username_et;
    private TextView user_info_realname_tv;
    private TextView user_info_pwd_et;//原密码
    private TextView user_info_newpwd_et;
    private TextView user_info_newpwd_again_et;
    private ImageView user_info_idcard1_iv;
    private ImageView user_info_idcard2_iv;

    /**
     * Holds the image file sent with the update.
     */
    private File imageFile;
    /**
     * The camera's target path while the camera runs.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update);
        initView();
    }

    /**
     * Fills the form from the user held in AppState, which must already be set because its getters
     * are called directly; the password fields start empty.
     */
    private void initView() {
        setMyTitle("我的账户");

        user_info_head_iv = (ImageView) findViewById(R.id.user_info_head_iv);
        user_info_idcard1_iv = (ImageView) findViewById(R.id.user_info_idcard1_iv);
        user_info_idcard2_iv = (ImageView) findViewById(R.id.user_info_idcard2_iv);
        user_info_username_et = (TextView) findViewById(R.id.user_info_username_et);
        user_info_realname_tv = (TextView) findViewById(R.id.user_info_realname_tv);
        user_info_pwd_et = (TextView) findViewById(R.id.user_info_pwd_et);
        user_info_newpwd_et = (TextView) findViewById(R.id.user_info_newpwd_et);
        user_info_newpwd_again_et = (TextView) findViewById(R.id.user_info_newpwd_again_et);
        User user = AppState.getInstance().user;
        imageLoader.displayImage(MyURL.getImgUrl(user.getUserface()), user_info_head_iv, AppConstant.options);
        user_info_username_et.setText(user.getUsername());
        user_info_realname_tv.setText(user.getRealname() != null ? user.getRealname() : "");
        imageLoader.displayImage(MyURL.getImgUrl(user.getIdcard1()), user_info_idcard1_iv, AppConstant.options);
        imageLoader.displayImage(MyURL.getImgUrl(user.getIdcard2()), user_info_idcard2_iv, AppConstant.options);
    }


    /**
     * Dispatches by view id: the head row starts image selection and the submit button runs
     * validation and the update; other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_head_line:
                selectImage();
                break;
            case R.id.user_info_submit_btn:
                updateUser();
                break;
        }
    }

    /**
     * Checks run in order, and the first one that fails shows its message and stops: empty
     * username; two new passwords that are both filled but differ; a new password without the old
     * one; an old password with a new one under six characters. For example, pwd "abc123" with
     * both new fields empty fails the last check, since the empty new password has length 0. A
     * mismatch is caught only when both new fields are filled.
     */
    private void updateUser() {
        String username = user_info_username_et.getText().toString();
        String pwd = user_info_pwd_et.getText().toString();
        String newpwd = user_info_newpwd_et.getText().toString();
        String newpwdAgain = user_info_newpwd_again_et.getText().toString();
        if (TextUtils.isEmpty(username)) {
            T.show(getContext(), "请输入用户名");
        } else if (!TextUtils.isEmpty(newpwd) && !TextUtils.isEmpty(newpwdAgain) && !newpwd.equals(newpwdAgain)) {
            T.show(getContext(), "请输入再次输入相同的密码");
        } else if (TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(newpwd)) {
            T.show(getContext(), "请输入原密码");
        } else if (!TextUtils.isEmpty(pwd) && newpwd.length() < 6) {
            T.show(getContext(), "密码不能低于6位");
        } else {
            showWaitDialog("请稍等...");
            // imageFile is null unless a crop finished, and it is passed as it stands; the wait
            // dialog is closed on both outcomes.
            UserEngine.updateUser(username, pwd, newpwd, imageFile, new CallBack() {
                @Override
                public void onSuccess(Object t) {
                    closeWaitDialog();
                    T.show(getContext(), "修改成功");
                    // Raises MainActivity's static isNeedUpdate flag before this screen finishes.
                    MainActivity.isNeedUpdate = true;
                    finish();
                }

                @Override
                public void onError(int code, String str) {
                    closeWaitDialog();
                    T.show(getContext(), str);
                }
            });
        }
    }

    /**
     * Item 0 launches the camera and item 1 the system content picker for any image type; both
     * results come back to onActivityResult to be cropped.
     */
    private void selectImage() {
        SelectDialog dialog = new SelectDialog(getContext());
        dialog.setItem("拍照", "本地相册");
        dialog.setTitle("选择图片");
        dialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener() {
            @Override
            public void click(int item) {
                switch (item) {
                    case 0://拍照
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The path is chosen before launching, because the camera writes to
                        // EXTRA_OUTPUT. The result comes back on SELECT_CAMERA only through
                        // cameraFile. The name uses both a formatted date and the millisecond clock.
                        cameraFile = new File(AppConstant.getSd_img(), "JC_" + AppConstant.sdf.format(new Date()) + "_" + System.currentTimeMillis() + ".jpg");
                        Uri uri = Uri
                                .fromFile(cameraFile);
                        camera.putExtra(MediaStore.EXTRA_OUTPUT,
                                uri);
                        startActivityForResult(camera,
                                SELECT_CAMERA);
                        break;
                    case 1://本地相册
                        // ACTION_GET_CONTENT returns the chosen image as a Uri in the result's
                        // data, which is read under SELECT_ALBUM.
                        Intent album = new Intent(Intent.ACTION_GET_CONTENT);
                        album.setType("image/*");
                        startActivityForResult(album,
                                SELECT_ALBUM);
                        break;
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAMERA:
                    if (cameraFile != null) {
                        Uri uri = Uri.fromFile(cameraFile);
                        tailor(uri);
                        // Cleared after handing off to the crop step. imageFile is set only when a
                        // cropped file is written, so the uncropped photo is never sent.
                        cameraFile = null;
                    } else {
                        T.show(getContext(), "图片获取失败");
                    }
                    break;
                case SELECT_ALBUM:// 相册调用
                    Uri ui = data.getData();
                    tailor(ui);
                    break;
                // The crop step's bitmap is read from the "data" extra, compressed to PNG in
                // memory and written to a new file named by the millisecond clock. updateHeadImg
                // adopts the file only after the write succeeds. PNG is lossless, so the quality
                // value of 100 has no effect.
                case FIND_IMG_RESULT:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        File file = new File(AppConstant.getSd_img_sys(), "PRITENIA_" + System.currentTimeMillis() + ".png");
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            byte[] buffer = baos.toByteArray();
                            fos.write(buffer);
                            updateHeadImg(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            T.show(getContext(), "图片获取失败");
                        } finally {
                            try {
                                fos.close();
                                baos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        T.show(getContext(), "图片获取失败");
                    }
                    break;
            }
        }
    }


    /**
     * Sends the image to the crop action with a 1:1 aspect and a 256 by 256 output. Because
     * return-data is set, the cropped bitmap comes back in the result extras, which
     * FIND_IMG_RESULT reads, and not as a file.
     */
    private void tailor(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        startActivityForResult(intent,
                FIND_IMG_RESULT);
    }

    /**
     * Makes this file the one updateUser will send, and builds the preview by decoding that same
     * file from disk.
     */
    private void updateHeadImg(File imgFile) {
        imageFile = imgFile;
        user_info_head_iv.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
    }
}
