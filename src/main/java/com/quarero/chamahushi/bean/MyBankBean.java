package com.quarero.chamahushi.bean;

/**
 * A bank card of mine; is_def is 1 for the default card. info may be null.
 */
public class MyBankBean {

	private int id;
	private String name;
	private String card_no;
	private String bank_name;
	private int is_def;
	private Info info;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCard_no() {
		return card_no;
	}

	public String getBank_name() {
		return bank_name;
	}

	public int getIs_def() {
		return is_def;
	}

	public Info getInfo() {
		return info;
	}

	public static class Info {
		private String cardtype;

		public String getCardtype() {
			return cardtype;
		}
	}
}
