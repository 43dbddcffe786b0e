// Stand-in for the Google Play billing library's request type (net.robotmedia.billing): response codes only.
package net.robotmedia.billing;

public class BillingRequest {

	/**
	 * The library has further error codes.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
