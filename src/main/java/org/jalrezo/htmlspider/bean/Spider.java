/*
 * Holds a crawl's settings and counters in sp_spider. domain, deny and coin are regular
 * expressions that SpiderTask tests each url against. A url is fetched only if it matches domain
 * and does not match deny, and a page whose url matches coin has its body stored. An empty domain
 * or coin accepts every url, and an empty deny refuses none.
 */
package org.jalrezo.htmlspider.bean;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.DBMapping;
import org.jalrezo.core.bean.UID;
import org.jalrezo.core.bean.X;

@DBMapping(collection = "sp_spider")
public class Spider extends Bean {

	private static final long serialVersionUID = 1L;

	public String getId() {
		return getString("_id");
	}

	public String getStart() {
		return this.getString("start");
	}

	public String getName() {
		return this.getString("name");
	}

	public String getDeny() {
		return this.getString("deny");
	}

	public boolean matchDomain(String url) {
		String domain = getDomain();
		if (X.isEmpty(domain))
			return true;
		else
			return url.matches(domain);
	}

	public boolean matchCoin(String url) {
		String coin = getCoin();
		if (X.isEmpty(coin))
			return true;
		else
			return url.matches(coin);
	}

	public boolean matchDeny(String url) {
		String deny = getDeny();
		if (X.isEmpty(deny))
			return false;
		else
			return url.matches(deny);
	}

	public String getDomain() {
		return this.getString("domain");
	}

	public String getTime1() {
		return this.getString("time1");
	}

	public String getTime2() {
		return this.getString("time2");
	}

	public String getCoin() {
		return this.getString("coin");
	}

	public int getBody() {
		return this.getInt("body");
	}

	public int getTasks() {
		return this.getInt("tasks");
	}

	public int getTotal() {
		return this.getInt("total");
	}

	public int getError() {
		return this.getInt("error");
	}

	public int getSpidertimes() {
		return this.getInt("spidertimes");
	}

	public String getStatus() {
		return this.getString("status");
	}

	public String getEnabled() {
		return this.getString("enabled");
	}

	public static Beans<Spider> load(BasicDBObject q, BasicDBObject order, int s, int n) {
		return Bean.load(q, order, s, n, Spider.class);
	}

	public static String create(Bean.V v) {
		String id = "s" + UID.next("spider.id");
		while (Bean.exists(new BasicDBObject("_id", id), Spider.class)) {
			id = "s" + UID.next("spider.id");
		}
		Bean.insert(v.set("_id", id), Spider.class);
		return id;
	}

	public int update(Bean.V v) {
		return Bean.updateCollection(this.getId(), v, Spider.class);
	}

	public static int update(String id, Bean.V v) {
		return Bean.updateCollection(id, v, Spider.class);
	}

	public static Spider load(String id) {
		return Bean.load(new BasicDBObject("_id", id), Spider.class);
	}

	public static Spider load(BasicDBObject q) {
		return Bean.load(q, Spider.class);
	}

	/**
	 * Removes the spider's urls and bodies before the spider itself.
	 */
	public static void delete(String id) {
		Url.delete(new BasicDBObject("spider", id));
		Url.Body.delete(new BasicDBObject("spider", id));
		Bean.delete(new BasicDBObject("_id", id), Spider.class);
	}

	/**
	 * Writes the numbers of stored urls and bodies tagged with this spider to total and body.
	 */
	public void count() {
		String id = this.getId();
		BasicDBObject q = new BasicDBObject("spider", id);
		long total = Url.count(q, Url.class);
		long body = Url.count(q, Url.Body.class);

		this.update(V.create("total", total).set("body", body));
	}

	/**
	 * If this copy has the field, an $inc is applied to the stored record; otherwise the field is
	 * set to i. The copy is then raised by i.
	 */
	public void inc(String name, int i) {
		DBCollection c = Bean.getCollection(Bean.getCollection(Spider.class));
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
	 * Drops every url and body but keeps the settings. The start urls are then missing again, so
	 * the next run fetches them first.
	 */
	public static void reset(String id) {
		BasicDBObject q = new BasicDBObject("spider", id);
		Url.delete(q);
		Url.Body.delete(q);
		Spider.update(id, V.create("total", 0).set("body", 0).set("spidertimes", 0).set("status", ""));
	}

}
