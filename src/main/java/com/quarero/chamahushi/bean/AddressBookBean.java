/*
 * Holds three lists of PersonBean records (contacts, buyers and sellers), each read and replaced
 * whole through its getter and setter; no list is created here, so each stays null until set.
 */
package com.quarero.chamahushi.bean;

import java.util.List;

public class AddressBookBean {

	private List<PersonBean> contacts;
	private List<PersonBean> my_buyer;
	private List<PersonBean> my_seller;

	public List<PersonBean> getMy_seller() {
		return my_seller;
	}

	public void setMy_seller(List<PersonBean> my_seller) {
		this.my_seller = my_seller;
	}

	public List<PersonBean> getMy_buyer() {
		return my_buyer;
	}

	public void setMy_buyer(List<PersonBean> my_buyer) {
		this.my_buyer = my_buyer;
	}

	public List<PersonBean> getContacts() {
		return contacts;
	}

	public void setContacts(List<PersonBean> contacts) {
		this.contacts = contacts;
	}
	
}
