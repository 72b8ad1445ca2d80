package com.tormerel.mywallet.model.smac;

/**
 * An entry of PackageInfo's listAds, as the app-manager server sends it. The app reads none of
 * its fields.
 */
public class SAppAds
{
}
