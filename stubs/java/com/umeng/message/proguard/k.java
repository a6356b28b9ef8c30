package com.umeng.message.proguard;

/**
 * Stand-in for the obfuscated Umeng push class whose nested exception e the alias calls declare.
 */
public class k {
	public static class e extends Exception {
		private static final long serialVersionUID = 1L;

		public e(String message) {
			super(message);
		}
	}
}
