/*
 * Plain bean for one application's settings: a numeric id, a package name, a flag for whether ads
 * are active, a creation date and three integer values. It holds no logic; each setter stores its
 * argument unchanged and each getter returns it.
 */
package com.tormerel.mywallet.model.smac;

import java.util.Date;

public class SApplication
{
	private int id;
	private String packageName;
	private boolean activeAds;
	private Date createDate;
	/**
	 * None of these integers is range-checked here, and each stays 0 until its setter is called.
	 */
	private int randomToAds;
	private int randomToShow;
	private int timeToReloadConfig;
	
	public int getRandomToAds() {
		return randomToAds;
	}
	public void setRandomToAds(int randomToAds) {
		this.randomToAds = randomToAds;
	}
	public int getRandomToShow() {
		return randomToShow;
	}
	public void setRandomToShow(int randomToShow) {
		this.randomToShow = randomToShow;
	}
	public int getTimeToReloadConfig() {
		return timeToReloadConfig;
	}
	public void setTimeToReloadConfig(int timeToReloadConfig) {
		this.timeToReloadConfig = timeToReloadConfig;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public boolean isActiveAds() {
		return activeAds;
	}
	public void setActiveAds(boolean activeAds) {
		this.activeAds = activeAds;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
