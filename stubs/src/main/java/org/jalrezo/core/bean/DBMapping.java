/*
 * Stand-in for the framework's DBMapping: the collection that a bean class is stored in.
 */
package org.jalrezo.core.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DBMapping {
	String collection();
}
