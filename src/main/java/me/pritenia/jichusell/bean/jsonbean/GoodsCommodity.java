/*
 * Holds one goods entry inside Indent.goodsinfo: goodsid, goodsname, goodsimg, goodscost,
 * goodsunit and goodsnum, plus goodscomment, the buyer's message for this entry. Every field has a
 * plain getter and setter.
 */
package me.pritenia.jichusell.bean.jsonbean;

/**
 * One goods entry of an order detail, with the buyer's message.
 */
public class GoodsCommodity {

	private long goodsid;
	private String goodsname;
	private String goodsimg;
	private double goodscost;
	private String goodsunit;
	private int goodsnum;
	/**
	 * Null when nothing sets it, for example when the buyer left no message.
	 */
	private String goodscomment;

	public long getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(long goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public double getGoodscost() {
		return goodscost;
	}

	public void setGoodscost(double goodscost) {
		this.goodscost = goodscost;
	}

	public String getGoodsunit() {
		return goodsunit;
	}

	public void setGoodsunit(String goodsunit) {
		this.goodsunit = goodsunit;
	}

	public int getGoodsnum() {
		return goodsnum;
	}

	public void setGoodsnum(int goodsnum) {
		this.goodsnum = goodsnum;
	}

	public String getGoodscomment() {
		return goodscomment;
	}

	public void setGoodscomment(String goodscomment) {
		this.goodscomment = goodscomment;
	}
}
