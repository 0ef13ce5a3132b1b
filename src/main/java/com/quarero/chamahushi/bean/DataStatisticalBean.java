/*
 * Groups two ProductClassBean summaries, one under seller and one under buyer, each holding a
 * total amount and its item list.
 */
package com.quarero.chamahushi.bean;

public class DataStatisticalBean {
	private ProductClassBean seller;
	private ProductClassBean buyer;

	public ProductClassBean getSeller() {
		return seller;
	}

	public void setSeller(ProductClassBean seller) {
		this.seller = seller;
	}

	public ProductClassBean getBuyer() {
		return buyer;
	}

	public void setBuyer(ProductClassBean buyer) {
		this.buyer = buyer;
	}
}
