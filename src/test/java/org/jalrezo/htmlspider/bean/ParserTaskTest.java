package org.jalrezo.htmlspider.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;

import java.util.concurrent.CountDownLatch;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.htmlspider.Fixture;
import org.junit.BeforeClass;
import org.junit.Test;

public class ParserTaskTest {

	static final String SCRIPT = "$parser.find('<ul>')#foreach($i in [1..3])#set($t = $parser.pickup('<li>', '</li>'))"
			+ "#if($t)$parser.lookup({'text': $t}).save()#end#end";

	@BeforeClass
	public static void db() {
		Fixture.mongo();
	}

	@Test
	public void parseSavesWhatTheScriptPicksFromEachPage() throws Exception {
		for (int i = 1; i <= 2; i++) {
			Url.Body.create("http://parse/page/" + i, Bean.V.create("body", "<li>menu</li><ul><li>a" + i + "</li><li>b" + i + "</li></ul>").set("spider", "sp"));
		}
		String id = Parser.create(Bean.V.create("name", "items").set("table", "item").set("spider", "sp").set("url", ".*/page/.*").set("body", SCRIPT)
				.set("tasks", 1).set("enabled", "on"));
		ParserTask.create(Parser.load(id));

		assertTrue(Fixture.waitFor(() -> Parser.load(id).getTotal() == 4));
		Parser.update(id, Bean.V.create("enabled", "off"));
		Data d = Data.load(new BasicDBObject("text", "b2"));
		assertEquals(id, d.getString("parser"));
		assertEquals("item", d.getString("table"));
		assertEquals("http://parse/page/2", d.getString("url"));
		assertEquals(0, Data.count(new BasicDBObject("text", "menu"), Data.class));
		assertTrue(Parser.load(id).getParsetimes() > 0);

		Parser.reset(id);
		Parser p = Parser.load(id);
		assertEquals(0, Data.count(new BasicDBObject("parser", id), Data.class));
		assertEquals(0, p.getTotal() + p.getParsetimes());
		assertEquals(0, Url.Body.count(new BasicDBObject("parser", id).append("parsed", 1)));
	}

	@Test
	public void tasksRunningTogetherParseEachPageOnce() throws Exception {
		for (int i = 1; i <= 10; i++) {
			Url.Body.create("http://once/page/" + i, Bean.V.create("body", "<ul><li>once" + i + "</li></ul>").set("spider", "once"));
		}
		String id = Parser.create(Bean.V.create("name", "once").set("table", "once").set("spider", "once").set("url", ".*/page/.*").set("body", SCRIPT).set("tasks", 4).set("enabled", "on"));
		CountDownLatch start = new CountDownLatch(1);
		Thread[] ts = new Thread[4];
		for (int i = 0; i < ts.length; i++) {
			ParserTask t = new ParserTask();
			t.parser = Parser.load(id);
			ts[i] = new Thread(() -> {
				try {
					start.await();
				} catch (InterruptedException e) {
				}
				t.onExecute();
			});
			ts[i].start();
		}
		start.countDown();
		for (Thread t : ts) {
			t.join();
		}
		assertEquals(10, Data.count(new BasicDBObject("parser", id), Data.class));
	}

	@Test
	public void pickupGivesNullWhereAMarkerIsMissing() {
		Parser p = new Parser();
		Url.Body b = new Url.Body();
		b.set("body", "<b>x</b>");
		p.set("body_obj", b);
		assertNull(p.pickup("<i>", "</i>"));
		assertNull(p.pickup("<b>", "</i>"));
		assertEquals("x", p.pickup("<b>", "</b>"));
	}
}
