/*
 * Supplies the threading and request helpers that the engines build on. Work runs on a shared pool
 * of three threads, and results return through a Handler. Before any request is posted, its string
 * parameters are checked. getDataFromService does the whole round trip with callbacks.
 * getDataFormSeviceSync returns the raw reply; the engines call it from pool tasks and then report
 * through callBackSucceed or callBackError.
 */
package me.pritenia.jichusell.engine;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.callback.CallBack2;
import me.pritenia.jichusell.net.HttpConn;
import me.pritenia.jichusell.net.MyURL;
import me.pritenia.jichusell.util.LogTxtUtil;

/**
 * 这个类对应的是 抽取的一些基本的方法
 */
public class BaseEngine {
    /**
     * Static, so every subclass shares it. At most three tasks run at once, and the rest wait in
     * the queue.
     */
    protected static ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so that
     * thread must be the main thread for the foreground helpers to reach the UI.
     */
    protected static Handler handler = new Handler();

    /**
     * 将Service返回的json信息转化为String 以下所有的方法
     */
    protected static void getDataFromService(final String namespace, final String method, final Map<String, Object> params, final CallBack<String> callBack) {
        BaseEngine.doInBackgroud(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // Any String value containing /, \, # or ' stops the request: a name of "a#b"
                // yields onError(3, ...) and nothing is sent. Numbers, Files and other non-String
                // values are not checked.
                for (String key : params.keySet()) {
                    Object obj = params.get(key);
                    if (obj instanceof String) {
                        if (obj.toString().contains("/") || obj.toString().contains("\\") || obj.toString().contains("#") || obj.toString().contains("'")) {
                            BaseEngine.doInForeground(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onError(3, "不能包含特殊字符");
                                }
                            });
                            // Leaves run, so the network call below is skipped once the error has
                            // been posted.
                            return;
                        }
                    }
                }
                try {
                    result = HttpConn.connPost(MyURL.getWholeUrl(namespace, method), params);
                    // Copied into a final local so that the anonymous Runnable can capture it.
                    final String value = result;
                    BaseEngine.doInForeground(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(value);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    BaseEngine.doInForeground(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(3, e.toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * 这个是同步的调用
     */
    protected static String getDataFormSeviceSync(String namespace, String method, Map<String, Object> params) {
        String result;
        // Runs on the caller's thread and blocks until the post returns.
        for (String key : params.keySet()) {
            Object obj = params.get(key);
            if (obj instanceof String) {
                if (obj.toString().contains("/") || obj.toString().contains("\\") || obj.toString().contains("#") || obj.toString().contains("'")) {
                    // The rejection is shaped like a server reply with resultCode 1, so callers
                    // parse it the same way and treat it as an ordinary error.
                    result = "{\"resultCode\":1,\"msg\":\"不能包含特殊字符\"}";
                    return result;
                }
            }
        }

        // Unlike the async path, namespace and method go straight to commonPost instead of through
        // MyURL.
        result = HttpConn.commonPost(namespace, method, params);
        return result;
    }

    protected static void doInBackgroud(Runnable run) {
        // If the pool refuses the task, the exception is printed and the task is dropped, so its
        // callback never fires.
        try {
            executorService.execute(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void doInForeground(Runnable run) {
        try {
            handler.post(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟time毫秒再执行
     */
    protected static void delayedExecute(final int time, final Runnable task) {
        // Sleeps on a pool thread, so a delay occupies one of the three threads. With time 500,
        // the task runs on the Handler thread no sooner than 500 ms later.
        doInBackgroud(new Runnable() {

            @Override
            public void run() {
                SystemClock.sleep(time);
                doInForeground(task);
            }
        });
    }

    /**
     * 在Ui线程中执行CallBack的方法
     */
    protected static void callBackError(final CallBack callBack, final int resultCode, final String msg) {
        // Raw CallBack types let one helper serve every result type; the data is cast unchecked
        // when the callback method runs.
        doInForeground(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callBack.onError(resultCode, msg);
            }
        });
    }

    /**
     * 在ui线程中执行成功的回调
     */
    protected static void callBackSucceed(final CallBack callBack, final Object csObj) {
        doInForeground(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callBack.onSuccess(csObj);
            }
        });
    }

    /**
     * 在Ui线程中执行CallBack的方法
     */
    protected static void callBackError(final CallBack2 callBack, final int resultCode, final String msg) {
        // Overloads for CallBack2; the success variant also passes the int code through.
        doInForeground(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callBack.onError(resultCode, msg);
            }
        });
    }

    /**
     * 在ui线程中执行成功的回调
     */
    protected static void callBackSucceed(final CallBack2 callBack, final int code, final Object csObj) {
        doInForeground(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callBack.onSuccess(code, csObj);
            }
        });
    }

    /**
     * Sends the text to SystemEngine.sendErrorInfo with 1 as the second argument, then also
     * appends it to the local text log.
     */
    protected  static void error(String info){
        SystemEngine.sendErrorInfo(info,1);
        //记录到本地文本日志中
        LogTxtUtil.print(info);
    }
}
