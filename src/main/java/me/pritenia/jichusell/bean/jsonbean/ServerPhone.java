/*
 * Holds the two phone numbers in the userinfo reply, servicephone and areaphone, as strings so
 * leading zeros and separators are kept.
 */
package me.pritenia.jichusell.bean.jsonbean;

/**
 * Service phone numbers from userinfo.
 */
public class ServerPhone {

	private String servicephone;
	private String areaphone;

	public String getServicephone() {
		return servicephone;
	}

	public void setServicephone(String servicephone) {
		this.servicephone = servicephone;
	}

	public String getAreaphone() {
		return areaphone;
	}

	public void setAreaphone(String areaphone) {
		this.areaphone = areaphone;
	}
}
