package com.pay.dispatch;

/**
 * URLPAY is public and not final, so any code can reassign the address at run time.
 */
public class PayDispatchEvent {

	// The pay server; its callers append ":3721/..."
	public static String URLPAY = "http://www.pay-server.example";
}
