/*
 * A slimmer order row used by the status lists: dno, status, addtime and marketcost, plus goods
 * entries of the nested Goods type, each with name, cost, unit, num and img. Unlike Indent, it has
 * no buyer details and no shop address.
 */
package me.pritenia.jichusell.bean;

import java.util.List;

/**
 * Order row of the status lists; addtime is in seconds.
 */
public class Indent3 {

	private String dno;
	private int status;
	/**
	 * In seconds; multiply by 1000 before formatting it as a date.
	 */
	private long addtime;
	private double marketcost;
	private List<Goods> goods;

	public String getDno() {
		return dno;
	}

	public void setDno(String dno) {
		this.dno = dno;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public double getMarketcost() {
		return marketcost;
	}

	public void setMarketcost(double marketcost) {
		this.marketcost = marketcost;
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}

	/**
	 * One goods entry of an order in the status lists.
	 */
	public static class Goods {

		/**
		 * Goods is a static nested class, so it can be created without an Indent3 instance, as
		 * reflective JSON mappers require.
		 */
		private String name;
		private double cost;
		private String unit;
		private int num;
		private String img;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public double getCost() {
			return cost;
		}

		public void setCost(double cost) {
			this.cost = cost;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}
	}
}
