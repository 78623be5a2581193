/*
 * Plain holder for one comment: the username and userface strings, the text content, a float point
 * score and the addtime.
 */
package me.pritenia.jichusell.bean;

/**
 * A buyer's comment on a goods item; addtime is in seconds.
 */
public class Comment {

	private String username;
	private String userface;
	private String content;
	private float point;
	/**
	 * In seconds, so multiply by 1000 before handing it to java.util.Date or a millisecond
	 * formatter.
	 */
	private long addtime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getPoint() {
		return point;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
}
