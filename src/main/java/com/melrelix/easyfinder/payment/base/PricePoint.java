package com.melrelix.easyfinder.payment.base;

/**
 * One price point of a Zong charge: purchase key, exact price, quantity, description and label.
 */
public class PricePoint {
	private String purchaseKey;
	private float exactPrice;
	private int quantity;
	private String itemDesc;
	private String label;

	public PricePoint(String purchaseKey, float exactPrice, int quantity, String itemDesc, String label) {
		this.purchaseKey = purchaseKey;
		this.exactPrice = exactPrice;
		this.quantity = quantity;
		this.itemDesc = itemDesc;
		this.label = label;
	}

	public String getPurchaseKey() {
		return purchaseKey;
	}

	public float getExactPrice() {
		return exactPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getLabel() {
		return label;
	}
}
