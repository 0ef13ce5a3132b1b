package com.quarero.chamahushi.bean;

import java.util.List;

/**
 * The logged-in user as login returns it, and any user found by search: the user record of
 * RegBean, with the business scope and the flags the screens read. The app keeps it as JSON in the
 * saved login info; it travels as the "userBean" extra.
 */
public class UserBean extends RegBean {

	/** "1" for a certified company account. */
	public String is_qy;
	/** The merchant number that my/info returns. */
	public String mer_id;
	private List<BusinessBean> tags;

	public List<BusinessBean> getTags() {
		return tags;
	}

	public void setTags(List<BusinessBean> tags) {
		this.tags = tags;
	}
}
