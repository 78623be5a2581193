/*
 * Order queries for the signed-in supplier. Every method except pushID hands a Runnable to
 * doInBackgroud. That Runnable builds a parameter map headed by the current user's phone, calls
 * getDataFormSeviceSync with a module and action, and parses the reply with fastjson into a
 * wrapper. A reply that fails to parse becomes an ERROR callback with a fixed message. A parsed
 * reply whose code is not SUCCEED becomes an ERROR callback with the server's message; otherwise
 * the wrapper's data goes to callBackSucceed. All methods read AppState's user, so a user must
 * already be set, as LoginEngine.login does.
 */
package me.pritenia.jichusell.engine;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.jichusell.bean.Indent;
import me.pritenia.jichusell.bean.Indent2;
import me.pritenia.jichusell.bean.Indent3;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.bean.Paging2;
import me.pritenia.jichusell.bean.jsonbean.BaseJsonBean;
import me.pritenia.jichusell.bean.jsonbean.Indent2ListJson;
import me.pritenia.jichusell.bean.jsonbean.Indent3ListJson;
import me.pritenia.jichusell.bean.jsonbean.IndentJson;
import me.pritenia.jichusell.bean.jsonbean.IndentListJson;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.constant.ResultCode;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.L;

/**
 * 订单相关
 */
public class IndentEngine extends BaseEngine {
    /**
     * Requests one page of the order list from supplier/orderslist with the page number under the
     * key pager, and maps the reply to IndentListJson, whose data is a Paging of Indent.
     */
    public static void findIndentList(final int pager, final CallBack<Paging<List<Indent>>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The phone is read when the Runnable runs, not when the method is called, so a
                // null AppState user fails on the background side rather than in the caller.
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("pager", pager);

                String result = getDataFormSeviceSync("supplier", "orderslist", params);
                IndentListJson jsonBean;
                try {
                    // If result is not valid JSON, parseObject throws and the catch reports
                    // failure; the return there is required because jsonBean is never assigned on
                    // that path.
                    jsonBean = JSON.parseObject(result, IndentListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    L.e(result);
                    return;
                }
                // Any server code other than SUCCEED is reported as ResultCode.ERROR with only the
                // server's message, so callers cannot tell server codes apart; LoginEngine's
                // register and code methods forward the code instead.
                if (jsonBean.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, ResultCode.ERROR, jsonBean.getMsg());
                } else {
                    callBackSucceed(callBack, jsonBean.getData());
                }
            }
        });
    }

    /**
     * Fetches a single order by dno from supplier/getorders; unlike the list calls, a parse
     * failure here goes to error but is not logged with L.e.
     */
    public static void findIndentInfo(final String dno, final CallBack<Indent> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("dno", dno);

                String result = getDataFormSeviceSync("supplier", "getorders", params);
                IndentJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, IndentJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, ResultCode.ERROR, jsonBean.getMsg());
                } else {
                    callBackSucceed(callBack, jsonBean.getData());
                }
            }
        });
    }

    /**
     * Pages through deposit orders on the supplier/userinfo endpoint, picking the operation with
     * action getdepositOrders, and sends the page under page rather than pager; the reply is
     * parsed as Indent2ListJson into a Paging2.
     */
    public static void findIndent2List(final int pager, final String type, final CallBack<Paging2<List<Indent2>>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("page", pager);
                params.put("action", "getdepositOrders");
                params.put("type", type);
                String result = getDataFormSeviceSync("supplier", "userinfo", params);
                Indent2ListJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, Indent2ListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    L.e(result);
                    return;
                }
                if (jsonBean.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, ResultCode.ERROR, jsonBean.getMsg());
                } else {
                    callBackSucceed(callBack, jsonBean.getData());
                }
            }
        });
    }
    /**
     * Submits a deposit for order dno on supplier/userinfo with action depositsubmit, sending the
     * number under ordersno; the reply is parsed as a raw BaseJsonBean, so the data passed to the
     * untyped callback has no fixed type.
     */
    public static void takeMoney_status(final String dno, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "depositsubmit");
                params.put("ordersno", dno);
                String result = getDataFormSeviceSync("supplier", "userinfo", params);
                BaseJsonBean jsonbean;
                try {
                    jsonbean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    L.e(result);
                    return;
                }
                if (jsonbean.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, ResultCode.ERROR, jsonbean.getMsg());
                } else {
                    callBackSucceed(callBack, jsonbean.getData());
                }
            }
        });
    }
    /**
     * Uses the same supplier/orderslist endpoint and pager key as findIndentList, adding a status
     * filter; it differs in the filter sent and in parsing to Indent3ListJson.
     */
    public static void getIndentListing(final int pager,final String status, final CallBack<Paging<List<Indent3>>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {

                Map<String, Object> params = new HashMap<>();
                params.put("phone", AppState.getInstance().user.getPhone());

                params.put("pager", pager);
                params.put("status", status);
                String result = getDataFormSeviceSync("supplier", "orderslist", params);
                Indent3ListJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, Indent3ListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    L.e(result);
                    return;
                }
                if (jsonBean.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, ResultCode.ERROR, jsonBean.getMsg());
                } else {
                    callBackSucceed(callBack, jsonBean.getData());
                }
            }
        });
    }

    /**
     * Sends a push token without doInBackgroud or getDataFormSeviceSync, posting form body
     * parameters to MyURL's supplier/userinfo address with action tuisong and flag android.
     */
    public static void pushID(String pushid) {
        HttpUtils push = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "tuisong");
        params.addBodyParameter("phone", AppState.getInstance().user.getPhone());
        params.addBodyParameter("flag", "android");
        params.addBodyParameter("token", pushid);
        String url = MyURL.getWholeUrl("supplier", "userinfo");
        // HttpUtils.send runs the POST asynchronously, so pushID returns at once, and having no
        // callback parameter, it gives its caller no result.
        push.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }
}
