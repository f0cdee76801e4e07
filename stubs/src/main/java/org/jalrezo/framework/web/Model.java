/*
 * Stand-in for the framework's Model: one instance a request, filled and run by Host; views are Velocity files under view/.
 */
package org.jalrezo.framework.web;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeHtmlReference;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.jalrezo.core.bean.Beans;

public class Model {

	protected static Log log = LogFactory.getLog(Model.class);

	static VelocityEngine views = new VelocityEngine();
	static {
		views.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
		views.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		views.setProperty(RuntimeConstants.EVENTHANDLER_REFERENCEINSERTION, EscapeHtmlReference.class.getName());
	}

	public Method method;
	public Lang lang = Lang.texts;
	public Query query = new Query();

	/**
	 * the part of the address after the class, null for the index
	 */
	public String path;

	Map<String, String> params;
	Map<String, Object> context = new HashMap<String, Object>();
	String type;
	String output;

	public int getInt(String name) {
		return getInt(name, 0, null);
	}

	/**
	 * the parameter, or the default where it is missing (key names a setting of the framework's, none here)
	 */
	public int getInt(String name, int defaultValue, String key) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getString(String name) {
		return params.get(name);
	}

	public String getString(String name, int maxlen) {
		String s = getString(name);
		return s == null || s.length() <= maxlen ? s : s.substring(0, maxlen);
	}

	public String getHtml(String name) {
		return getString(name);
	}

	public String getHtml(String name, int maxlen) {
		return getString(name, maxlen);
	}

	public JSONObject getJSON() {
		return JSONObject.fromObject(params);
	}

	public void set(String name, Object value) {
		context.put(name, value);
	}

	public void set(JSONObject jo) {
		for (Object name : jo.keySet()) {
			set((String) name, jo.get(name));
		}
	}

	public void set(Beans<?> bs, int s, int n) {
		set("list", bs.getList());
		set("s", s);
		set("n", n);
	}

	public void show(String view) {
		StringWriter w = new StringWriter();
		set("query", query);
		views.getTemplate("view" + view, "UTF-8").merge(new VelocityContext(context), w);
		type = "text/html; charset=utf-8";
		output = w.toString();
	}

	public void response(JSONObject jo) {
		type = "application/json";
		output = jo.toString();
	}

	public static class Method {
		String name;

		public boolean isPost() {
			return "POST".equals(name);
		}
	}

	/**
	 * the module's texts, lang.properties
	 */
	public static class Lang {
		static Lang texts = new Lang();
		Properties p = new Properties();

		Lang() {
			try {
				p.load(new InputStreamReader(Model.class.getResourceAsStream("/lang.properties"), StandardCharsets.UTF_8));
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}

		public String get(String key) {
			return p.getProperty(key, key);
		}
	}

	/**
	 * the page's own address, for its links
	 */
	public static class Query {
		String path;

		public Query path(String path) {
			this.path = path;
			return this;
		}

		public String toString() {
			return path;
		}
	}
}
