package com.quarero.chamahushi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as shown to me (contact/info, my/info). is_friend is 1 for my contacts; on_off is 1 when
 * I hide my feed from this user; first_discovery is the user's latest post.
 */
public class InfoBean {

	private int id;
	private String name;
	private String avatar;
	private String mobile;
	private String cp_name;
	private String address;
	private int is_cp;
	private int is_friend;
	private int on_off;
	private int num_order;
	public String is_qy;
	public int num_unread;
	private List<TagBean> tags;
	private ArrayList<MobilesBean> mobiles;
	private FirstDiscovery first_discovery;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCp_name() {
		return cp_name;
	}

	public String getAddress() {
		return address;
	}

	public int getIs_cp() {
		return is_cp;
	}

	public int getIs_friend() {
		return is_friend;
	}

	public int getOn_off() {
		return on_off;
	}

	public int getNum_order() {
		return num_order;
	}

	public List<TagBean> getTags() {
		return tags;
	}

	public ArrayList<MobilesBean> getMobiles() {
		return mobiles;
	}

	public FirstDiscovery getFirst_discovery() {
		return first_discovery;
	}

	public static class FirstDiscovery {
		private String title;
		private String image;

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}
	}
}
