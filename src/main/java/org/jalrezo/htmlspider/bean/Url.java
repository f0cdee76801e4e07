/*
 * Stores crawled urls in sp_url and, in the nested Body type, fetched pages in sp_body. Both are
 * keyed by the url itself, so a url has at most one record in each. SpiderTask adds urls and
 * bodies. ParserTask reads bodies and marks them parsed once it claims them.
 */
package org.jalrezo.htmlspider.bean;

import com.mongodb.BasicDBObject;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.DBMapping;

@DBMapping(collection = "sp_url")
public class Url extends Bean {

	private static final long serialVersionUID = 1L;

	/**
	 * Sets url and _id to the same value, so load(url) and exists(url) find the record by its id.
	 */
	public static String create(String url, V v) {
		v.set("url", url).set("_id", url);
		Bean.insertCollection(v, Url.class);
		return url;
	}

	public static boolean exists(String url) {
		return Bean.exists(new BasicDBObject("_id", url), Url.class);
	}

	public static Beans<Url> load(BasicDBObject q, int s, int n) {
		return Bean.load(q, new BasicDBObject("_id", 1), s, n, Url.class);
	}

	public static Url load(String url) {
		return Bean.load(new BasicDBObject("_id", url), Url.class);
	}

	public String getId() {
		return this.getString("_id");
	}

	public static Beans<Url> load(BasicDBObject q, BasicDBObject order, int s, int n) {
		return Bean.load(q, order, s, n, Url.class);
	}

	public String getUrl() {
		return this.getString("url");
	}

	public static int update(String href, V v) {
		return Bean.updateCollection(href, v, Url.class);
	}

	/**
	 * Besides body and url, a stored page carries text, name and spider from SpiderTask, plus the
	 * parsed flag and parser id that ParserTask writes.
	 */
	@DBMapping(collection = "sp_body")
	public static final class Body extends Bean {

		private static final long serialVersionUID = 1L;

		public String getId() {
			return this.getString("_id");
		}

		public String getBody() {
			return getString("body");
		}

		/**
		 * Writes through updateCollection keyed by the url rather than through an insert.
		 */
		public static void create(String url, V v) {
			Bean.updateCollection(url, v.set("url", url), Body.class);
		}

		public static boolean exists(String url) {
			return Bean.exists(new BasicDBObject("_id", url), Body.class);
		}

		public static void delete(BasicDBObject q) {
			Bean.delete(q, Body.class);
		}

		public static Beans<Body> load(BasicDBObject q, BasicDBObject order, int s, int n) {
			return Bean.load(q, order, s, n, Body.class);
		}

		public static Body load(String id) {
			return Bean.load(id, Body.class);
		}

		public static Body load(BasicDBObject q) {
			return Bean.load(q, Body.class);
		}

		public void update(V v) {
			Bean.updateCollection(this.getId(), v, Body.class);
		}

		public static long count(BasicDBObject q) {
			return Bean.count(q, Body.class);
		}
	}

	public static void delete(BasicDBObject q) {
		Bean.delete(q, Url.class);
	}

}
