/*
 * Like CallBack, except that onSuccess also receives an int code along with the data.
 */
package me.pritenia.jichusell.callback;

public interface CallBack2<T> {
    public void onSuccess(int code, T t);

    public void onError(int resultCode, String msg);
}
