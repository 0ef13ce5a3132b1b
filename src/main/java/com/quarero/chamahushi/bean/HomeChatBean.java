package com.quarero.chamahushi.bean;

/**
 * A chat summary row of the home list, kept in SharedPreferences as JSON. type: 0 text, 1 image,
 * 2 voice, 3 with an extra, 4 contact card. isRead counts unread messages. chatType "1" is a
 * group; the rows saved here are private chats, so it starts as "0".
 */
public class HomeChatBean {

	private String id;
	private String name;
	private String avatar;
	private String content;
	private String time;
	private String sendId;
	private int type;
	private int isRead;
	private String chatType = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getChatType() {
		return chatType;
	}
}
