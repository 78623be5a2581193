/*
 * Fetches the customer-service phone number from UserEngine.findServerPhone when the screen opens
 * and shows it. A tap on the row then opens the dialer with that number. A failed call or an empty
 * number shows a toast and closes the screen.
 */
package me.pritenia.jichusell.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.jsonbean.ServerPhone;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.UserEngine;
import me.pritenia.jichusell.util.T;

public class ServerPhoneActivity extends BaseActivity {

    private TextView server_phone_tv;
    /**
     * Null until the fetch succeeds, and it is then used to build the tel: URI.
     */
    private String servicephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_phone);
        initView();
    }

    private void initView() {
        setMyTitle("客服电话");
        server_phone_tv = (TextView) findViewById(R.id.server_phone_tv);
        showWaitDialog("请稍等...");
        UserEngine.findServerPhone(new CallBack<ServerPhone>() {
            @Override
            public void onSuccess(ServerPhone t) {
                closeWaitDialog();
                servicephone = t.getServicephone();
                // An empty number has nothing to dial, so the screen closes.
                if(TextUtils.isEmpty(servicephone)){
                    T.show(getContext(),"电话号码获取失败");
                    finish();
                }
                server_phone_tv.setText(servicephone);
            }

            @Override
            public void onError(int code, String str) {
                T.show(getContext(), str);
                closeWaitDialog();
                finish();
            }
        });
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.server_phone_ll:
                Uri uri = Uri.parse("tel:" + servicephone);
                // ACTION_DIAL only fills in the dialer, and the user still has to press call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;

        }
    }
}
