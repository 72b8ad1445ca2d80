/*
 * Pairs one application's settings with its list of ad entries in a plain bean; each setter stores
 * its argument as given and each getter returns it, with no checks.
 */
package com.tormerel.mywallet.model.smac;

import java.util.List;

public class PackageInfo
{
	private SApplication application;
	private List<SAppAds> listAds;

	public SApplication getApplication() {
		return application;
	}
	public void setApplication(SApplication application) {
		this.application = application;
	}
	public List<SAppAds> getListAds() {
		return listAds;
	}
	public void setListAds(List<SAppAds> listAds) {
		this.listAds = listAds;
	}
	
}
