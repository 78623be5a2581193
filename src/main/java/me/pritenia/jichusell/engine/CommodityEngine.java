/*
 * Wraps the supplier endpoints for markets, units, categories, goods and comments. Every method
 * follows the same path. On a pool thread it builds a parameter map, usually starting with the
 * current user's phone from AppState. It fetches the reply with getDataFormSeviceSync and parses
 * it with fastjson into the matching json bean. It then posts either the bean's data or its
 * resultCode and msg to the callback on the Handler thread. A reply that cannot be parsed is
 * reported as ResultCode.ERROR with a fixed message, and the raw text is passed to error.
 */
package me.pritenia.jichusell.engine;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.jichusell.bean.Classify1;
import me.pritenia.jichusell.bean.Comment;
import me.pritenia.jichusell.bean.Commodity;
import me.pritenia.jichusell.bean.MarketAddress1;
import me.pritenia.jichusell.bean.Paging;
import me.pritenia.jichusell.bean.jsonbean.BaseJsonBean;
import me.pritenia.jichusell.bean.jsonbean.ClassifyJson;
import me.pritenia.jichusell.bean.jsonbean.CommentListJson;
import me.pritenia.jichusell.bean.jsonbean.CommodityJson;
import me.pritenia.jichusell.bean.jsonbean.CommodityListJson;
import me.pritenia.jichusell.bean.jsonbean.MarketJson;
import me.pritenia.jichusell.bean.jsonbean.UnitJson;
import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppState;
import me.pritenia.jichusell.constant.ResultCode;

/**
 * Holds no state of its own; every method is static and relies on the pool and Handler from
 * BaseEngine.
 */
public class CommodityEngine extends BaseEngine {

    /**
     * 查找所有的区域
     */
    public static void findMarkets(final CallBack<List<MarketAddress1>> callBack) {
        // The whole request, including the blocking network call, runs on a pool thread; the
        // callback only runs later on the Handler thread.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // No parameters are sent, so the special-character check has nothing to reject.
                String result = getDataFormSeviceSync("supplier", "getarea", params);


                MarketJson jsonBean;
                try {
                    // fastjson maps the reply onto MarketJson; if parsing throws, the task reports
                    // the failure and ends here.
                    jsonBean = JSON.parseObject(result, MarketJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Local parse failures use ResultCode.ERROR, the same value as a server error,
                    // so a callback cannot tell the two apart by code.
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    // Sends the unparsed reply to the remote and local error logs.
                    error(result);
                    return;
                }
                // Only resultCode 0 counts as success. Any other value is forwarded unchanged
                // together with the server's msg.
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 查询所有的单位
     */
    public static void findUnits(final CallBack<List<String>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // Same flow as findMarkets, using the getunit endpoint and UnitJson.
                String result = getDataFormSeviceSync("supplier", "getunit", params);

                UnitJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, UnitJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 查询所有的商品种类
     */
    public static void findCommodityType(final CallBack<List<Classify1>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // Same flow for goods categories, parsed into ClassifyJson.
                String result = getDataFormSeviceSync("supplier", "getgoodscate", params);

                ClassifyJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, ClassifyJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 添加商品
     */
    public static void addCommodity(final long id, final String name, final long type, final String count, final double cost, final String unit, final String instro, final int show_com, final List<String> imgs, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // Requires a logged-in user in AppState, since the phone is read from it here; the
                // phone accompanies every goods request.
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("name", name);
                params.put("type", type);
                params.put("count", count);
                params.put("cost", cost);
                params.put("unit", unit);
                params.put("instro", instro);
                // A positive id means editing: goodsid and show_com are sent only then, and the
                // request goes to updategoods. An id of 0 or less adds a new item without them.
                if (id > 0) {
                    params.put("goodsid", id);
                    params.put("show_com", show_com);
                }

                if (imgs != null) {
                    for (int i = 0; i < imgs.size(); i++) {
                        if (imgs.get(i).startsWith("http://")) {
                            continue;
                        }
                        params.put("img" + (i + 1), new File(imgs.get(i)));
                    }
                }

                String result;
                if (id > 0) {
                    // Both branches send the same parameters, apart from goodsid and show_com set
                    // above.
                    result = CommodityEngine.getDataFormSeviceSync("supplier", "updategoods", params);
                } else {
                    result = CommodityEngine.getDataFormSeviceSync("supplier", "addgoods", params);
                }

                BaseJsonBean jsonBean;
                try {
                    // Only the base bean is parsed, so onSuccess receives whatever getData
                    // returns, with no specific type.
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 加载商品列表接口
     */
    public static void findCommodityList(final int pager, final int typeid, final int count, final int show_com, final String name, final CallBack<Paging<List<Commodity>>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // phone, page, count and show_com are always sent, in the form they were passed
                // in.
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("page", pager);
                params.put("count", count);
                params.put("show_com", show_com);
                // The name filter is added only when it is neither null nor empty, so a blank
                // search sends no name at all.
                if (!TextUtils.isEmpty(name)) {
                    params.put("name", name);
                }

                String result = getDataFormSeviceSync("supplier", "goodslist", params);
                CommodityListJson jsonBean;
                try {
                    // CommodityListJson carries the Paging wrapper, which is handed to the
                    // callback as one object.
                    jsonBean = JSON.parseObject(result, CommodityListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 加载具体商品信息
     */
    public static void findCommodityInfo(final long id, final CallBack<Commodity> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                // Besides the phone, goodsid is the only value that selects the item.
                params.put("goodsid", id);
                String result = getDataFormSeviceSync("supplier", "getgoods", params);
                CommodityJson jsonBean;
                try {
                    // Parsed into CommodityJson, whose data goes to the callback typed as one
                    // Commodity.
                    jsonBean = JSON.parseObject(result, CommodityJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 商品的上架与下架接口
     * @param id 商品的id
     * @param show_com  用户上下架的标记
     * @param callBack 回调
     */
    public static void commodityShow(final long id, final int show_com, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("goodsid", id);
                // show_com is passed through as given; this method does not check its value.
                params.put("show_com", show_com);
                // Uses the goodsshow endpoint and, like addCommodity, reports through the untyped
                // base bean.
                String result = getDataFormSeviceSync("supplier", "goodsshow", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * 商品的删除
     */
    public static void commodityDelete(final long id, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("goodsid", id);
                // Deletion sends only phone and goodsid; on success the base bean's data goes to
                // the callback.
                String result = getDataFormSeviceSync("supplier", "delgoods", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }



    /**
     * 加载该商品所有的评论
     */
    public static void findCommentList(final long id, final int pager, final CallBack<Paging<List<Comment>>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                // page chooses which page of comments to load, and goodsid chooses the item.
                params.put("page", pager);
                params.put("goodsid", id);
                // The getask endpoint supplies the comments, which are parsed into CommentListJson
                // with its Paging data.
                String result = getDataFormSeviceSync("supplier", "getask", params);
                CommentListJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, CommentListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, ResultCode.ERROR, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }
}
