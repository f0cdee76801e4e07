/*
 * Stand-in for the framework's X: small checks.
 */
package org.jalrezo.core.bean;

import java.util.Objects;

public class X {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isSame(String a, String b) {
		return Objects.equals(a, b);
	}
}
