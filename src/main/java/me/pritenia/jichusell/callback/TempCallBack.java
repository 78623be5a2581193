/*
 * A callback pair where both the success and the error side deliver a raw string.
 */
package me.pritenia.jichusell.callback;

public interface TempCallBack {
    public void Success(String result);

    public void Error(String result);
}
