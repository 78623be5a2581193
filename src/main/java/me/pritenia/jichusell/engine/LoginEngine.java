/*
 * Account operations for suppliers: login, registration, password reset and verification codes.
 * Each method builds a parameter map inside a Runnable given to doInBackgroud, calls
 * getDataFormSeviceSync with a module and action, and parses the reply with fastjson. Login is the
 * only method that changes shared state: on success it stores the returned User in AppState, which
 * the order methods later read for the phone number. The other methods report success with null
 * data, and on failure they pass the server's own result code and message to the callback.
 */
package me.pritenia.jichusell.engine;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.pritenia.jichusell.bean.User;
import me.pritenia.jichusell.bean.jsonbean.BaseJsonBean;
import me.pritenia.jichusell.bean.jsonbean.UserJson;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.constant.ResultCode;
import me.pritenia.jichusell.util.L;
import me.pritenia.jichusell.util.MD5Util;

/**
 * 登陆相关
 */
public class LoginEngine extends BaseEngine {
    public static void login(final String phone, final String password, final CallBack<User> callBack) {

        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                try {
                    params.put("password", password);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    callBackError(callBack, 0, "密码不合法");
                    return;
                }

                String result = getDataFormSeviceSync("supplier", "login", params);
                UserJson userJson;
                try {
                    userJson = JSON.parseObject(result, UserJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }

                // Failure here is reported as ResultCode.ERROR with the server's message, while
                // the other methods in this class forward the server's code.
                if (userJson.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, ResultCode.ERROR, userJson.getMsg());
                } else {
                    // The user is placed in AppState and saveAppState runs before the callback
                    // fires, so code run from the callback, and any later engine call reading the
                    // user's phone, sees the new login.
                    AppState.getInstance().user = userJson.getData();
                    AppState.saveAppState();
                    callBackSucceed(callBack, userJson.getData());
                }
            }
        });
    }

    /**
     * Sends every field, including the two ID card File objects, in one map to supplier/reg; how
     * the Files are encoded is left to getDataFormSeviceSync.
     */
    public static void register(final String phone, final String username, final String password, final String market, final String mark,
                                final String invite, final String realname, final File idcard1, final File idcard2, final CallBack callBack) {

        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("username", username);
                // The password goes out only after MD5Util.MD5for10; findpwd applies the same step
                // to its new password.
                params.put("password", MD5Util.MD5for10(password));
                // Market and mark are joined with a hyphen, so market "East" and mark "12" give
                // "East-12"; a null part becomes the text null through string concatenation.
                params.put("address", market + "-" + mark);
                params.put("realname", realname);
                params.put("invite", invite);
                params.put("idcard1", idcard1);
                params.put("idcard2", idcard2);
                String result = getDataFormSeviceSync("supplier", "reg", params);
                BaseJsonBean<Object> jsonBean;
                try {
                    // Parsed with the raw BaseJsonBean class and only the code and message are
                    // used; the data field is ignored and success is reported with null.
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    L.e(result);
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Resets the password for phone through supplier/password with action setpassword; the same
     * endpoint serves sendCodeFind and verifyCodeFind, which differ only in the action value.
     */
    public static void findpwd(final String password, final String phone, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "setpassword");
                params.put("password", MD5Util.MD5for10(password));
                params.put("phone", phone);
                String result = getDataFormSeviceSync("supplier", "password", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Asks buyer/sendverify for a code for phone; this method and verifyCode use the buyer module,
     * while the password-reset pair uses supplier/password.
     */
    public static void sendCode(final String phone, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                String result = getDataFormSeviceSync("buyer", "sendverify", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Requests a password-reset code with action findpwdsend on supplier/password; only the phone
     * is sent.
     */
    public static void sendCodeFind(final String phone, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("action", "findpwdsend");
                String result = getDataFormSeviceSync("supplier", "password", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Checks code for phone at buyer/checkverify with the code under the key verify; a passed
     * check carries no data and is known only from the success callback being called.
     */
    public static void verifyCode(final String code, final String phone, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("verify", code);
                String result = getDataFormSeviceSync("buyer", "checkverify", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }
    /**
     * Checks a password-reset code on supplier/password with action checkverify, the same name
     * verifyCode uses as its buyer endpoint; the code again goes under verify.
     */
    public static void verifyCodeFind(final String code, final String phone, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "checkverify");
                params.put("phone", phone);
                params.put("verify", code);
                String result = getDataFormSeviceSync("supplier", "password", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

}
