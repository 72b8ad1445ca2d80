package com.tormerel.mywallet.model.smac;

public class ObjectResponAppManager
{
	private boolean status;
	private PackageInfo obj;

	public boolean isStatus() {
		return status;
	}
	public PackageInfo getObj() {
		return obj;
	}
}
