/*
 * Serializable user account record holding profile fields, counters, a group of cp_ fields, bank
 * card data and two tokens, all reached through plain getters and setters that store values
 * unchanged. Every field is a primitive or a String, so default Java serialization covers the
 * whole object.
 */
package com.quarero.chamahushi.bean;

public class RegBean implements java.io.Serializable {

	/**
	 * id is an int while id1 and id2 are Strings, so they are not interchangeable.
	 */
	private int id;
	private String name;
	private String avatar;
	private String mobile;
	private String address;
	private String id1;
	private String id2;
	/**
	 * is_cp, is_master, is_bank_card and company_is_exist are ints rather than booleans, so
	 * callers test their values numerically; this class gives no meaning to any value.
	 */
	private int is_cp;
	private int is_master;
	/**
	 * state is paired with state_cn, a String form of it; nothing here keeps the two in step, so
	 * setting one leaves the other unchanged.
	 */
	private int state;
	private String state_cn;
	/**
	 * Two separate token strings are held, token and rong_token; each setter replaces only its own
	 * value.
	 */
	private String token;
	/**
	 * Counters, like every int field here, default to 0 when unset, so 0 cannot tell an unset
	 * value from a real zero.
	 */
	private int num_discovery;
	private int num_order;
	/**
	 * cp_id is an int while the cp_ name, master and license fields are Strings, and each is set
	 * on its own.
	 */
	private int cp_id;
	private String cp_name;
	private String cp_master_name;
	private String cp_master_mobile;
	private String cp_master_address;
	private String cp_license;
	/**
	 * bank_card holds the card text and is_bank_card a separate int flag; neither setter updates
	 * the other.
	 */
	private String bank_card;
	private int is_bank_card;
	private String rong_token;
	private int num_mobile;
	private int num_unread;
	private int company_is_exist;

	public int getCp_id() {
		return cp_id;
	}

	public void setCp_id(int cp_id) {
		this.cp_id = cp_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId1() {
		return id1;
	}

	public void setId1(String id1) {
		this.id1 = id1;
	}

	public String getId2() {
		return id2;
	}

	public void setId2(String id2) {
		this.id2 = id2;
	}

	public int getIs_cp() {
		return is_cp;
	}

	public void setIs_cp(int is_cp) {
		this.is_cp = is_cp;
	}

	public int getIs_master() {
		return is_master;
	}

	public void setIs_master(int is_master) {
		this.is_master = is_master;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getState_cn() {
		return state_cn;
	}

	public void setState_cn(String state_cn) {
		this.state_cn = state_cn;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getNum_discovery() {
		return num_discovery;
	}

	public void setNum_discovery(int num_discovery) {
		this.num_discovery = num_discovery;
	}

	public int getNum_order() {
		return num_order;
	}

	public void setNum_order(int num_order) {
		this.num_order = num_order;
	}

	public String getCp_name() {
		return cp_name;
	}

	public void setCp_name(String cp_name) {
		this.cp_name = cp_name;
	}

	public String getCp_master_name() {
		return cp_master_name;
	}

	public void setCp_master_name(String cp_master_name) {
		this.cp_master_name = cp_master_name;
	}

	public String getCp_master_mobile() {
		return cp_master_mobile;
	}

	public void setCp_master_mobile(String cp_master_mobile) {
		this.cp_master_mobile = cp_master_mobile;
	}

	public String getCp_master_address() {
		return cp_master_address;
	}

	public void setCp_master_address(String cp_master_address) {
		this.cp_master_address = cp_master_address;
	}

	public String getCp_license() {
		return cp_license;
	}

	public void setCp_license(String cp_license) {
		this.cp_license = cp_license;
	}

	public int getIs_bank_card() {
		return is_bank_card;
	}

	public void setIs_bank_card(int is_bank_card) {
		this.is_bank_card = is_bank_card;
	}

	public String getRong_token() {
		return rong_token;
	}

	public void setRong_token(String rong_token) {
		this.rong_token = rong_token;
	}

	public int getNum_mobile() {
		return num_mobile;
	}

	public void setNum_mobile(int num_mobile) {
		this.num_mobile = num_mobile;
	}

	public String getBank_card() {
		return bank_card;
	}

	public void setBank_card(String bank_card) {
		this.bank_card = bank_card;
	}

	public int getNum_unread() {
		return num_unread;
	}

	public void setNum_unread(int num_unread) {
		this.num_unread = num_unread;
	}

	public int getCompany_is_exist() {
		return company_is_exist;
	}

	public void setCompany_is_exist(int company_is_exist) {
		this.company_is_exist = company_is_exist;
	}
}
