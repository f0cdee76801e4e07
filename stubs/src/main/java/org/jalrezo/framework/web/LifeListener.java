/*
 * Stand-in for the framework's LifeListener: what the host calls as a module starts, stops and changes.
 */
package org.jalrezo.framework.web;

import org.apache.commons.configuration.Configuration;

public interface LifeListener {

	void onStart(Configuration conf, Module m);

	void onStop();

	void uninstall(Configuration conf, Module m);

	void upgrade(Configuration conf, Module m);
}
