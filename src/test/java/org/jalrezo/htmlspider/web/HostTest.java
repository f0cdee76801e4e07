package org.jalrezo.htmlspider.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.commons.configuration.BaseConfiguration;
import org.jalrezo.core.bean.Bean;
import org.jalrezo.framework.web.Host;
import org.jalrezo.htmlspider.Fixture;
import org.jalrezo.htmlspider.bean.Url;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the pages, through the host's own dispatch
 */
public class HostTest {

	static HttpServer host;

	@BeforeClass
	public static void start() throws Exception {
		BaseConfiguration conf = new BaseConfiguration();
		conf.setProperty("mongo", Fixture.mongo());
		conf.setProperty("port", 0);
		host = Host.start(conf);
	}

	static String call(String path, String form) throws Exception {
		HttpRequest.Builder r = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getAddress().getPort() + path));
		if (form != null) {
			r.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
		}
		return HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	@Test
	public void aCreatedSpiderIsListed() throws Exception {
		call("/admin/spider/create", "name=webspider&start=" + encode("http://web/") + "&tasks=1");
		assertFalse(call("/admin/spider?name=nothing", null).contains("webspider"));
		assertTrue(call("/admin/spider?name=websp", null).contains("<td>webspider</td><td>http://web/</td><td>1</td><td>off</td>"));
	}

	@Test
	public void aBodyIsFoundByItsUrlAndDeleted() throws Exception {
		String url = "http://web/page?a=1&b=2";
		Url.Body.create(url, Bean.V.create("spider", "web"));
		assertTrue(call("/admin/body?spider=web&name=page", null).contains("page?a=1"));
		call("/admin/body/delete?id=" + encode(url), null);
		assertFalse(Url.Body.exists(url));
	}

	@Test
	public void demoAddStoresTheUrl() throws Exception {
		assertTrue(call("/demo/add", "name=" + encode("http://web/demo") + "&description=notes").contains("http://web/demo"));
		assertEquals("notes", Url.load("http://web/demo").getString("description"));
	}
}
