/*
 * Holds the sender ID used when requesting a push registration token.
 */
package com.tormerel.mywallet.model.smac;

public interface Const
{
	public static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
}
