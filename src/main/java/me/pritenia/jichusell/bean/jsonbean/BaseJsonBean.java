/*
 * Wraps every reply: resultCode 0 means success, msg carries the server's text, and data holds the
 * payload typed by T. Being Serializable, it can be stored or passed whole.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.io.Serializable;

/**
 * Common reply: resultCode 0 is success, msg the server's message, data the payload.
 */
public class BaseJsonBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resultCode;
	private String msg;
	private T data;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
