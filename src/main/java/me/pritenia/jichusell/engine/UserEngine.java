/*
 * Wraps the app's user-account requests. Each public method hands a Runnable to doInBackgroud, and
 * inside it builds a parameter map keyed by the server's field names. The map always has an
 * "action" value that picks the operation and, except in findNewVersion, the logged-in user's
 * phone from AppState. The map goes with "supplier" and "userinfo" (or "getunit") to
 * getDataFormSeviceSync, and fastjson parses the returned text into a bean of the matching type. A
 * parse failure is reported as ResultCode.ERROR; otherwise the bean's result code picks
 * callBackSucceed or callBackError.
 */
package me.pritenia.jichusell.engine;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.pritenia.jichusell.bean.BankCardInfo;
import me.pritenia.jichusell.bean.TakeMoney;
import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.bean.jsonbean.BankCardInfoJson;
import me.pritenia.jichusell.bean.jsonbean.BaseJsonBean;
import me.pritenia.jichusell.bean.jsonbean.ServerPhone;
import me.pritenia.jichusell.bean.jsonbean.ServerPhoneJson;
import me.pritenia.jichusell.bean.jsonbean.TakeMoneyJson;
import me.pritenia.jichusell.bean.jsonbean.UserJson;
import me.pritenia.jichusell.bean.jsonbean.VersionJson;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.callback.CallBack2;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.constant.ResultCode;
import me.pritenia.jichusell.util.L;
import me.pritenia.jichusell.util.MD5Util;

/**
 * 用户相关操作
 */
public class UserEngine extends BaseEngine {

	/** 查找客服电话号码 */
	public static void findServerPhone(final CallBack<ServerPhone> callBack){
		// The request runs inside the Runnable, so the callback is the only way the result comes
		// back; nothing is returned to the caller.
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				// Reads AppState.getInstance().user when the Runnable runs, so a user must be set
				// by then or getPhone() is called on null.
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("action", "getservicephone");
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				ServerPhoneJson jsonBean;
				// Text that fastjson cannot parse into ServerPhoneJson lands in the catch: the raw
				// text is logged, the callback gets ResultCode.ERROR with a fixed message, and
				// error(json) is called. The return keeps the result check below from running.
				try {
					jsonBean = JSON.parseObject(json, ServerPhoneJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				// Only ResultCode.SUCCEED counts as success; any other server code goes to
				// callBackError together with the server's msg text.
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 获取区域电话号码 */
	public static void findAreaServerPhone(final CallBack<ServerPhone> callBack){
		// Same flow as findServerPhone; only the action value "getareaphone" differs, and the
		// result arrives as the same ServerPhone type.
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("action", "getareaphone");
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				ServerPhoneJson jsonBean;
				try {
					jsonBean = JSON.parseObject(json, ServerPhoneJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 获取押金信息 */
	public static void findTakeMoney(final CallBack2<TakeMoney> callBack){
		// Takes a CallBack2, whose success call also carries the result code.
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("action", "getdeposit");
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				TakeMoneyJson jsonBean;
				try {
					jsonBean = JSON.parseObject(json, TakeMoneyJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				// Code 2 is a second success case. Because the code is handed to callBackSucceed,
				// the caller can tell a 2 apart from ResultCode.SUCCEED while still getting the
				// TakeMoney data.
				if(jsonBean.getResultCode() == ResultCode.SUCCEED || jsonBean.getResultCode() == 2){
					callBackSucceed(callBack, jsonBean.getResultCode(), jsonBean.getData());
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 添加提现账户 */
	public static void addAccount(final String account,final String backName,final String cardName,final CallBack<TakeMoney> callBack){
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("action", "addaccount");
				// The parameter backName is sent as "bankname" and cardName as "accountname";
				// account keeps its own name.
				params.put("account", account);
				params.put("bankname", backName);
				params.put("accountname", cardName);
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				TakeMoneyJson jsonBean;
				try {
					jsonBean = JSON.parseObject(json, TakeMoneyJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					// On success the callback gets the reply's data as a TakeMoney, parsed with
					// the same bean type as findTakeMoney.
					callBackSucceed(callBack, jsonBean.getData());
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 更新登录用户的信息 */
	public static void findUserInfo(final CallBack<User> callBack){
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				// The "getinfo" reply is delivered as a User; this method itself does not store it
				// in AppState.
				params.put("action", "getinfo");
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				UserJson jsonBean;
				try {
					jsonBean = JSON.parseObject(json, UserJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 更新用户信息 */
	public static void updateUser(final String username,final String pwd,final String newpwd,final File file,final CallBack callBack){
		// The callback is raw-typed because success passes null; the reply is read only for a
		// result code and message.
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("action", "setAndroid");
				// newname is added unconditionally, so a null username still becomes a map entry
				// with a null value.
				params.put("newname", username);
				// Both password fields are sent only when the old password is non-empty, so newpwd
				// is ignored when pwd is empty. Each is hashed with MD5Util.MD5for10, so plain
				// passwords never enter the map.
				if(!TextUtils.isEmpty(pwd)){
					params.put("oldpassword", MD5Util.MD5for10(pwd));
					params.put("newpassword", MD5Util.MD5for10(newpwd));
				}
				// The image goes in as a File object rather than text; HttpConn.connPost sends
				// File values as file body parts.
				if(file != null){
					params.put("newimg", file);
				}
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				BaseJsonBean jsonBean;
				try {
					jsonBean = JSON.parseObject(json, BaseJsonBean.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					callBackSucceed(callBack, null);
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 提取押金 */
	public static void takeMoney(final double money,final CallBack callBack){
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("action", "depositsubmit");
				// money is boxed as a Double; where the map is turned into text with toString, 50
				// becomes "50.0".
				params.put("cost", money);
				
				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				BaseJsonBean jsonBean;
				try {
					jsonBean = JSON.parseObject(json, BaseJsonBean.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					// Success carries no data: the reply is parsed only as a BaseJsonBean for its
					// code and message.
					callBackSucceed(callBack, null);
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 获取银行卡信息 */
	public static void findBackInfo(final CallBack<BankCardInfo> callBack){
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				// The "getaccountinfo" reply's data is handed over as a BankCardInfo.
				params.put("action", "getaccountinfo");

				String json = getDataFormSeviceSync("supplier", "userinfo", params);
				BankCardInfoJson jsonBean;
				try {
					jsonBean = JSON.parseObject(json, BankCardInfoJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/** 检测版本 */
	public static void findNewVersion(final int versioncode,final CallBack<VersionJson> callBack){
		doInBackgroud(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				// No phone is sent, so a version check does not need AppState.user; the request
				// goes to "getunit" instead of "userinfo".
				params.put("action", "AndroidVersion");
				params.put("version", versioncode);

				String json = getDataFormSeviceSync("supplier", "getunit", params);
				VersionJson jsonBean;
				try {
					jsonBean = JSON.parseObject(json, VersionJson.class);
				} catch (Exception e) {
					L.e(json);
					callBackError(callBack, ResultCode.ERROR, "json无法解析");
					error(json);
					return;
				}
				if(jsonBean.getResultCode() == ResultCode.SUCCEED){
					// On success the whole VersionJson bean is passed, not a data field, so the
					// caller gets every field of the reply.
					callBackSucceed(callBack, jsonBean);
				}else{
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
}
