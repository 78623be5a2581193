/*
 * Two-method result interface: onSuccess receives parsed data, onError receives a code and a
 * message.
 */
package me.pritenia.jichusell.callback;

/**
 * @param <T> 来重写的返回数据的类型，具体的解析需要我们自己在相应的页面才能解析
 */
public interface CallBack<T> {
    public void onSuccess(T t);

    public void onError(int resultCode, String msg);
}
