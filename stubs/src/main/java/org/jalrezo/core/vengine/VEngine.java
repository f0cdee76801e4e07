/*
 * Stand-in for the framework's VEngine: evaluates a Velocity script.
 */
package org.jalrezo.core.vengine;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VEngine {

	public static String execute(String template, Map<String, Object> params) {
		StringWriter w = new StringWriter();
		Velocity.evaluate(new VelocityContext(params), w, "vengine", template);
		return w.toString();
	}
}
