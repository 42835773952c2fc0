/*
 * Declares four logging levels: NONE, BASIC, HEADERS and BODY.
 */
package in.raltevik.payment.sdk;

	public enum HttpLoggingInterceptor$Level {
		NONE, BASIC, HEADERS, BODY
	}
