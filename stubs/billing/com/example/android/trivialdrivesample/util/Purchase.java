/* Stand-in for the billing helper's purchase (see IabHelper). */
package com.example.android.trivialdrivesample.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	/**
	 * Only the SKU here; the sample prints the item type and original JSON.
	 */
	public String toString() {
		return "Purchase: " + sku;
	}
}
