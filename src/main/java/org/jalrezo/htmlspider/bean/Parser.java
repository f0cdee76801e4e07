/*
 * Holds a page parser's settings and counters in sp_parser, and serves as the object named parser
 * in the template that ParserTask runs. Before each run the task puts the page under body_obj and
 * sets pos to 0. pickup and find then move pos forward through that page, and lookup builds Data
 * records tagged with this parser. count, inc and reset keep total, parsetimes and status in step
 * with the stored data.
 */
package org.jalrezo.htmlspider.bean;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import java.util.Map;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.DBMapping;
import org.jalrezo.core.bean.UID;

@DBMapping(collection = "sp_parser")
public class Parser extends Bean {

	private static final long serialVersionUID = 1L;

	public String getId() {
		return getString("_id");
	}

	public String getName() {
		return getString("name");
	}

	public String getSpider() {
		return getString("spider");
	}

	public Spider getSpider_obj() {
		return Spider.load(getString("spider"));
	}

	public String getUrl() {
		return getString("url");
	}

	public String getTable() {
		return getString("table");
	}

	public String getBody() {
		return getString("body");
	}

	public int getTasks() {
		return getInt("tasks");
	}

	public int getTotal() {
		return this.getInt("total");
	}

	public int getParsetimes() {
		return this.getInt("parsetimes");
	}

	public String getStatus() {
		return getString("status");
	}

	public String getEnabled() {
		return getString("enabled");
	}

	public static Beans<Parser> load(BasicDBObject q, BasicDBObject order, int s, int n) {
		return Bean.load(q, order, s, n, Parser.class);
	}

	/**
	 * Draws "p" plus the next "parser.id" value, and draws again while that id is taken, then
	 * inserts v under it.
	 */
	public static String create(Bean.V v) {
		String id = "p" + UID.next("parser.id");
		while (Bean.exists(new BasicDBObject("_id", id), Parser.class)) {
			id = "p" + UID.next("parser.id");
		}
		Bean.insert(v.set("_id", id), Parser.class);
		return id;
	}

	public int update(Bean.V v) {
		return Bean.updateCollection(this.getId(), v, Parser.class);
	}

	public static int update(String id, Bean.V v) {
		return Bean.updateCollection(id, v, Parser.class);
	}

	public static Parser load(String id) {
		return Bean.load(new BasicDBObject("_id", id), Parser.class);
	}

	public static Parser load(BasicDBObject q) {
		return Bean.load(q, Parser.class);
	}

	public static void delete(String id) {
		Bean.delete(new BasicDBObject("_id", id), Parser.class);
	}

	/**
	 * Counts the Data records tagged with this parser's id and writes that number to total.
	 */
	public void count() {
		String id = this.getId();
		BasicDBObject q = new BasicDBObject("parser", id);
		long total = Data.count(q, Data.class);
		this.update(V.create("total", total));
	}

	/**
	 * When this copy already has the field, an $inc adds i to the stored value; otherwise the
	 * field is written as i. The copy is then raised by i too, so later calls on it see the sum.
	 * Nothing changes when no collection is found.
	 */
	public void inc(String name, int i) {
		DBCollection c = Bean.getCollection(Bean.getCollection(Parser.class));
		if (c != null) {
			if (this.containsKey(name)) {
				c.update(new BasicDBObject("_id", this.getId()), new BasicDBObject("$inc", new BasicDBObject(name, i)));
			} else {
				this.update(V.create(name, i));
			}
			this.set(name, this.getInt(name) + i);
		}
	}

	/**
	 * Removes the parser's Data, sets parsed to 0 on its bodies so the "$ne 1" query in ParserTask
	 * selects them again, and zeroes its counters.
	 */
	public static void reset(String id) {
		BasicDBObject q = new BasicDBObject("parser", id);

		Data.delete(q, Data.class);

		Url.Body.updateCollection(q, V.create("parsed", 0), Url.Body.class);

		Parser.update(id, V.create("total", 0).set("parsetimes", 0).set("status", ""));
	}

	/**
	 * Finds the Data record matching every entry of m, or a new unsaved one holding those entries,
	 * then stamps it with this table, parser id and page id. Nothing is stored until save is
	 * called on it.
	 */
	public Data lookup(Map<String, Object> m) {
		log.debug("m=" + m);

		BasicDBObject q = new BasicDBObject(m);
		Data d = Data.load(q);
		d.set("table", this.getTable());
		d.set("parser", this.getId());
		d.set("url", ((Url.Body) this.get("body_obj")).getId());
		return d;
	}

	/**
	 * the text between the next begin and the following end from the place in the page, or null; the place moves past it
	 */
	public String pickup(String begin, String end) {
		String body = ((Url.Body) this.get("body_obj")).getBody();
		int i = body.indexOf(begin, this.getInt("pos"));
		int j = i < 0 ? -1 : body.indexOf(end, i + begin.length());
		if (j < 0) {
			return null;
		}
		this.set("pos", j + end.length());
		return body.substring(i + begin.length(), j);
	}

	/**
	 * moves the place in the page to just after the next str, or to the end
	 */
	public void find(String str) {
		String body = ((Url.Body) this.get("body_obj")).getBody();
		int i = body.indexOf(str, this.getInt("pos"));
		this.set("pos", i < 0 ? body.length() : i + str.length());
	}

}
