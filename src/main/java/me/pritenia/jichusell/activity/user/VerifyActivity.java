/*
 * Verifies a phone number by a text-message code, either for registration or for the other flow,
 * chosen by the "reg_find" intent extra. sendCode checks the number, stores it in phone and asks
 * LoginEngine for a code. next checks the typed code against that stored number and, on success,
 * returns the number to the caller with VERIFY_SUCCEND. A code is checked against phone, which
 * only sendCode sets, so the number verified is the last one sendCode accepted.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.activity.WebActivity;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.LoginEngine;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.T;
import me.pritenia.jichusell.view.CountDownButton;

/**
 * 验证
 */
public class VerifyActivity extends BaseActivity {

    private TextView verify_phone_et;
    private TextView verify_code_et;
    private CountDownButton verify_send_btn;
    private String phone;
    /**
     * These are result codes for the caller. VERIFY_CANCEL has the value of
     * Activity.RESULT_CANCELED (0), which is also what the caller gets if the screen closes by
     * Back with no result set.
     */
    public static final int VERIFY_CANCEL = 0;
    public static final int VERIFY_SUCCEND = 1;
    private TextView tv_fuwuxieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        initView();
    }

    private void initView() {
        setMyTitle("号码验证");

        verify_phone_et = (TextView) findViewById(R.id.verify_phone_et);
        verify_code_et = (TextView) findViewById(R.id.verify_code_et);
        verify_send_btn = (CountDownButton) findViewById(R.id.verify_send_btn);

        tv_fuwuxieyi = (TextView) findViewById(R.id.tv_fuwuxieyi);
        // Opens the service agreement in WebActivity, passing a title and a URL built by MyURL
        // with a type=supplier query appended.
        tv_fuwuxieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VerifyActivity.this, WebActivity.class)
                        .putExtra("title", "服务协议")
                        .putExtra("url", MyURL.getWholeUrl("web", "agreement") + "?type=supplier"));
            }
        });
    }

    /**
     * Dispatches by view id, and reads the phone or code from its field at the moment of the tap.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_send_btn:
                sendCode(verify_phone_et.getText().toString());
                break;
            case R.id.verify_next_btn:
                next(verify_code_et.getText().toString());
                break;
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1, such as "13800138000"; "1380013800" (10 digits)
     * or any letter fails. Null or empty returns false without calling matches.
     */
    private boolean isPhoneLegal(String phone) {
        return !TextUtils.isEmpty(phone) ? phone
                .matches("^[1][0-9]{10}$") : false;
    }

    private void sendCode(String phone) {
        if (!isPhoneLegal(phone)) {
            T.show(getContext(), "请输入正确的手机号码");
        } else if (TextUtils.isEmpty(phone)) {
            T.show(getContext(), "请输入手机号码");
        } else {
            // The number is stored before the request completes, so even a failed send replaces
            // the number that next verifies; editing the field afterwards does not change it.
            this.phone = phone;
            // The button stays disabled while the request runs and is re-enabled only on error; on
            // success startCountDown is called instead.
            verify_send_btn.setEnabled(false);
            showWaitDialog("发送中...");
            String regFind = getIntent().getStringExtra("reg_find");
            // An exact "reg" asks for a registration code and any other non-empty value calls
            // sendCodeFind; with no value, no request is made.
            if (!TextUtils.isEmpty(regFind)) {
                if (regFind.equals("reg")) {
                    LoginEngine.sendCode(phone, new CallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            verify_send_btn.startCountDown();
                            T.show(getContext(), "发送成功");
                            closeWaitDialog();
                        }

                        @Override
                        public void onError(int code, String str) {
                            verify_send_btn.setEnabled(true);
                            T.show(getContext(), str);
                            closeWaitDialog();
                        }
                    });
                } else {
                    LoginEngine.sendCodeFind(phone, new CallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            verify_send_btn.startCountDown();
                            T.show(getContext(), "发送成功");
                            closeWaitDialog();
                        }

                        @Override
                        public void onError(int code, String str) {
                            verify_send_btn.setEnabled(true);
                            T.show(getContext(), str);
                            closeWaitDialog();
                        }
                    });
                }
            }
        }
    }


    private void next(String code) {
        if (TextUtils.isEmpty(code)) {
            T.show(getContext(), "请输入验证码");
        } else {
            showWaitDialog("请稍等...");
            // One callback serves both verify calls: success returns the stored phone in the
            // "phone" extra with VERIFY_SUCCEND and closes the screen, while failure only shows
            // the message and leaves the screen open for another try.
            CallBack callBack = new CallBack() {
                @Override
                public void onSuccess(Object t) {
                    Intent data = new Intent();
                    data.putExtra("phone", phone);
                    setResult(VERIFY_SUCCEND, data);
                    closeWaitDialog();
                    finish();
                }

                @Override
                public void onError(int code, String str) {
                    T.show(getContext(), str);
                    closeWaitDialog();
                }
            };
            // The same choice as in sendCode: "reg" checks the registration code, any other
            // value the find code.
            if ("reg".equals(getIntent().getStringExtra("reg_find"))) {
                LoginEngine.verifyCode(code, phone, callBack);
            } else {
                LoginEngine.verifyCodeFind(code, phone, callBack);
            }
        }
    }

}
