/*
 * Stand-in for the framework's Path: marks a handler of a Model; no path is the index.
 * Sign-in is not checked here: each request counts as from a signed-in admin.
 */
package org.jalrezo.framework.web;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Path {
	String path() default "";

	boolean login() default false;

	String access() default "";

	int log() default 0;
}
