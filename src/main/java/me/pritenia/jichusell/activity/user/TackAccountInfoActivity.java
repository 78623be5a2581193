/*
 * Shows the user's withdrawal account. On creation it fetches BankCardInfo from
 * UserEngine.findBackInfo behind a wait dialog, keeps it in bankCardInfo and copies its fields
 * into five text views. A null result or a failed call shows a toast and closes the screen. As a
 * result, setData only runs once bankCardInfo holds a non-null record.
 */
package me.pritenia.jichusell.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.BankCardInfo;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.engine.UserEngine;
import me.pritenia.jichusell.util.T;

public class TackAccountInfoActivity extends BaseActivity {

    private TextView tack_account_server_phone_tv;
    private TextView tack_account_info_account_tv;
    private TextView tack_account_info_backname_tv;
    private TextView tack_account_info_cardname_tv;
    private TextView tack_account_info_audit_tv;
    /**
     * Set only on a successful non-null fetch, just before setData reads it.
     */
    private BankCardInfo bankCardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tack_account_info);
        initView();
    }

    private void initView() {
        setMyTitle("提现账户");
        tack_account_server_phone_tv = (TextView) findViewById(R.id.tack_account_server_phone_tv);
        tack_account_info_account_tv = (TextView) findViewById(R.id.tack_account_info_account_tv);
        tack_account_info_backname_tv = (TextView) findViewById(R.id.tack_account_info_backname_tv);
        tack_account_info_cardname_tv = (TextView) findViewById(R.id.tack_account_info_cardname_tv);
        tack_account_info_audit_tv = (TextView) findViewById(R.id.tack_account_info_audit_tv);
        getData();
    }

    private void getData() {

        showWaitDialog("请稍等...");
        UserEngine.findBackInfo(new CallBack<BankCardInfo>() {
            @Override
            public void onSuccess(BankCardInfo t) {
                closeWaitDialog();
                // A success carrying no record is treated like an error, and the screen closes
                // without filling the views.
                if (t == null) {
                    T.show(getContext(), "卡号信息获取失败");
                    finish();
                } else {
                    bankCardInfo = t;
                    setData();
                }
            }

            @Override
            public void onError(int code, String str) {
                T.show(getContext(), str);
                closeWaitDialog();
                finish();
            }
        });

    }

    /**
     * Precondition: bankCardInfo is non-null, which getData ensures before calling this.
     */
    private void setData() {
        // The service phone comes from the same record as the account details.
        tack_account_server_phone_tv.setText(bankCardInfo.getServicephone());
        tack_account_info_account_tv.setText(bankCardInfo.getAccount());
        tack_account_info_backname_tv.setText(bankCardInfo.getBankname());
        tack_account_info_cardname_tv.setText(bankCardInfo.getAccountname());
        // Only getIscheck() == 1 shows the audited label. Any other value, such as 0 or 2, shows
        // not audited.
        tack_account_info_audit_tv.setText(bankCardInfo.getIscheck() == 1 ? "已审核" : "未审核");
    }
}
