/* Stand-in for the billing helper's inventory (see IabHelper): always empty. */
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>();
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>();
	}
}
