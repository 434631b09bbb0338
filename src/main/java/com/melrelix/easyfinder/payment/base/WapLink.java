package com.melrelix.easyfinder.payment.base;

/**
 * One price point of a Zong charge: purchase key, exact price, quantity, description and label.
 */
public class WapLink {
	private String url;
	private float score;
	private int count;
	private String title;
	private String label;

	public WapLink(String url, float score, int count, String title, String label) {
		this.url = url;
		this.score = score;
		this.count = count;
		this.title = title;
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public float getScore() {
		return score;
	}

	public int getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}

	public String getLabel() {
		return label;
	}
}
