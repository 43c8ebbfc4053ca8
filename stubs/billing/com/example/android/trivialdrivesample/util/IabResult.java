/* Stand-in for the billing helper's result (see IabHelper). */
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final boolean success;
	private final String message;

	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	/**
	 * Bare message here; the sample adds an "IabResult: " prefix.
	 */
	public String toString() {
		return message;
	}
}
