/*
 * Collects a bank card number, bank name and card holder name to bind a withdrawal account, with
 * the holder name prefilled from the logged-in user. On a click, the fields are validated in order
 * and then sent through UserEngine.addAccount. On success it sets TakeMoneyActivity.isNeedUpdate
 * and closes, so the settlement screen reloads when it returns to the foreground.
 */
package me.pritenia.jichusell.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.pritenia.jichusell.R;
import me.pritenia.jichusell.activity.BaseActivity;
import me.pritenia.jichusell.bean.TakeMoney;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.engine.UserEngine;
import me.pritenia.jichusell.util.T;

/**
 * 更新提现账户信息
 */
public class UpdateTakeAccountActivity extends BaseActivity {
	private EditText take_account_et,take_back_name_et,take_card_name_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_take_account);
		initView();
	}

	/** 
	 * 初始化控件
	 */
	private void initView() {
		setMyTitle("绑定提现账户");
		take_account_et=(EditText) findViewById(R.id.take_account_et);
		take_back_name_et=(EditText) findViewById(R.id.take_back_name_et);
		take_card_name_et=(EditText) findViewById(R.id.take_card_name_et);
		take_card_name_et.setText(AppState.getInstance().user.getRealname());
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		// Only take_add_account_btn triggers anything; other ids fall through without effect.
		case R.id.take_add_account_btn:
			addAccount();
			break;

		default:
			break;
		}
	}

	/** 
	 * 添加账户
	 */
	private void addAccount() {
		String account=take_account_et.getText().toString();
		String backName=take_back_name_et.getText().toString();
		String cardName=take_card_name_et.getText().toString();
		// Checks stop at the first failure, so only one message is shown; the pattern check runs
		// last, so an empty card number gets the "enter" prompt rather than the "invalid" one.
		if(TextUtils.isEmpty(account)){
			T.show(getContext(), "请输入银行卡号");
		}else if(TextUtils.isEmpty(backName)){
			T.show(getContext(), "请输入开户行名称");
		}else if(TextUtils.isEmpty(cardName)){
			T.show(getContext(), "请输入持卡人姓名");
		}else if(!account.matches(AppConstant.back_account)){
			T.show(getContext(), "请输入正确的银行卡号");
		}else{
			showWaitDialog("请稍等");
			UserEngine.addAccount(account,backName,cardName, new CallBack<TakeMoney>() {

				@Override
				public void onSuccess(TakeMoney t) {
					closeWaitDialog();
					T.show(getContext(),"添加成功");
					// The flag must be set before finish so TakeMoneyActivity's onStart sees it;
					// on error the form stays open with the input kept.
					TakeMoneyActivity.isNeedUpdate = true;
					finish();
				}

				@Override
				public void onError(int code, String message) {
					closeWaitDialog();
					T.show(getContext(), message);
				}
			});
		}
	}

}
