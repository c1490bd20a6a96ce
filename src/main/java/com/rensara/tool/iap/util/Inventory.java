/*
 * IabHelper's inventory worker fills the package-private lists directly; the getters return those
 * same lists, not copies.
 */
package com.rensara.tool.iap.util;

import java.util.ArrayList;
import java.util.List;

/**
 * What an inventory query found: the items owned and the details of the products asked for.
 */
public class Inventory {
	final List<SkuDetails> mSkuDetails = new ArrayList<SkuDetails>();
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}

	public List<SkuDetails> getAllSkuDetails() {
		return mSkuDetails;
	}
}
