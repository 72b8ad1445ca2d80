package com.tormerel.mywallet.model.smac;

public class ObjectRespon
{
	private boolean status;

	public boolean isStatus() {
		return status;
	}
}
