package org.jalrezo.htmlspider.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.htmlspider.Fixture;
import org.junit.Test;

public class SpiderTaskTest {

	@Test
	public void crawlStoresTheLinksInTheDomainAndTheCoinPages() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		int port = site.getAddress().getPort();
		String home = "http://127.0.0.1:" + port + "/";
		site.createContext("/", ex -> {
			String page = ex.getRequestURI().getPath().equals("/") ? "<a href='a.html'>a</a> <a href='/item/1'>1</a> <a href='//127.0.0.1:" + port + "/item/2'>2</a> <a href='"
					+ home + "deny/x'>x</a> <a href='mailto:x@y.z'>m</a> <a href='#top'>t</a> <a href='http://other.invalid/'>o</a>" : "<p>page</p>";
			byte[] b = page.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		site.start();
		Fixture.mongo();

		String id = Spider.create(Bean.V.create("name", "site").set("start", home).set("domain", "http://127\\.0\\.0\\.1:" + port + "/.*").set("coin", ".*/item/.*")
				.set("deny", ".*/deny/.*").set("tasks", 1).set("enabled", "on"));
		SpiderTask.create(Spider.load(id));

		assertTrue(Fixture.waitFor(() -> Spider.load(id).getBody() == 2));
		Spider.update(id, Bean.V.create("enabled", "off"));
		site.stop(0);

		for (String u : new String[] { "", "a.html", "item/1", "item/2" }) {
			assertTrue(u, Url.exists(home + u));
		}
		// the denied, mailto:, # and other domain's links are not stored
		assertEquals(4, Spider.load(id).getTotal());
		assertTrue(Url.Body.exists(home + "item/2"));
		assertFalse(Url.Body.exists(home + "a.html"));
		assertEquals("page", Url.Body.load(home + "item/1").getString("text"));
	}
}
