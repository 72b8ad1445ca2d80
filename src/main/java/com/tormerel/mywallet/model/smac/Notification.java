package com.tormerel.mywallet.model.smac;

public class Notification
{
	private int type;
	private String link;
	private String packageName;
	private String title;
	private String description;
	private int notificationid;

	public int getType() {
		return type;
	}
	public String getLink() {
		return link;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public int getNotificationid() {
		return notificationid;
	}
}
