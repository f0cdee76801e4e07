/*
 * Stand-in for the web host: reads its settings from system properties ("mongo", the MongoDB url, and "port"),
 * connects Bean, starts the module that module.properties names and serves HTTP on loopback. Each address goes to
 * the module's Model class that its leading part names, and there to the handler whose @Path names the rest.
 * Sign-in is a plain stand-in: each request counts as from a signed-in admin.
 */
package org.jalrezo.framework.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jalrezo.core.bean.Bean;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Host implements HttpHandler {

	static Log log = LogFactory.getLog(Host.class);

	String pkg;

	public static void main(String[] args) throws Exception {
		start(new SystemConfiguration());
	}

	/**
	 * starts the module and serves it on the port of conf, 8080 unless set (0: any free port)
	 */
	public static HttpServer start(Configuration conf) throws Exception {
		Bean.init(conf.getString("mongo", "mongodb://localhost:27017/htmlspider"));

		Properties p = new Properties();
		p.load(Host.class.getResourceAsStream("/module.properties"));
		Host h = new Host();
		h.pkg = p.getProperty("package");
		LifeListener l = (LifeListener) Class.forName(p.getProperty("listener")).getDeclaredConstructor().newInstance();
		l.onStart(conf, new Module());

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), conf.getInt("port", 8080)), 0);
		server.createContext("/", h);
		server.start();
		log.info("serving http://localhost:" + server.getAddress().getPort() + "/admin/spider");
		return server;
	}

	public void handle(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().getPath();
		int status = 404;
		String type = "text/plain", output = "not found: " + uri;
		try {
			Model m = dispatch(uri, ex);
			if (m != null) {
				status = 200;
				type = m.type;
				output = m.output;
			}
		} catch (Exception e) {
			log.error(uri, e);
			status = 500;
			output = e.toString();
		}
		byte[] b = output.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/**
	 * runs the handler of the address: the longest leading part that names a class, then the @Path of the next part
	 */
	Model dispatch(String uri, HttpExchange ex) throws Exception {
		String[] ss = uri.substring(1).split("/");
		for (int i = ss.length; i > 0; i--) {
			Class<?> c;
			try {
				c = Class.forName(pkg + "." + String.join(".", Arrays.copyOf(ss, i)));
			} catch (ClassNotFoundException e) {
				continue;
			}
			String path = i < ss.length ? ss[i] : null;
			for (java.lang.reflect.Method h : c.getMethods()) {
				Path a = h.getAnnotation(Path.class);
				if (a != null && a.path().equals(path == null ? "" : path)) {
					Model m = (Model) c.getDeclaredConstructor().newInstance();
					m.method = new Model.Method();
					m.method.name = ex.getRequestMethod();
					m.path = path;
					m.params = params(ex);
					m.query.path(uri);
					h.invoke(m);
					return m;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * the form parameters of the query and of a posted body, the first of each name
	 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) {
				m.putIfAbsent(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
			}
		}
		return m;
	}
}
