/*
 * Pairs an integer code with an optional message; the code-only constructor leaves the message
 * null, and neither field changes after construction.
 */
package com.sollenex.android.trade;

public class TradeMessages {
	public static class CodeMessage {	
		private int code;
		private String message = null; 
	
		public CodeMessage(int code) {			
			this.code = code;
		}
		
		public CodeMessage(int code, String message) {			
			this.code = code;
			this.message = message;
		}
		
		public int getCode() {
			return code;
		}
		
		public String getMessage() {		
			return message;
		}
	}
}
