/*
 * Crawls a site as repeating tasks that share one Spider object. Each onExecute first fetches any
 * start url not yet stored. It then takes up to ten urls from a list of 100, which is kept on the
 * shared spider under list and refilled only when empty. Fetching records the visit time, stores
 * new links and, for coin pages, the body. onFinish recounts and reschedules while the stored
 * spider keeps enabled "on" and the same tasks value.
 */
package org.jalrezo.htmlspider.bean;

import com.mongodb.BasicDBObject;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jalrezo.core.base.Html;
import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.X;
import org.jalrezo.core.task.Task;
import org.jalrezo.framework.utils.Http;
import org.jsoup.nodes.Element;

public class SpiderTask extends Task {

	static Log log = LogFactory.getLog(SpiderTask.class);

	Spider spider;
	int seq;

	public static void create(Spider spider) {
		int tasks = spider.getTasks();

		String enabled = spider.getEnabled();
		if (X.isSame(enabled, "on")) {
			for (int i = 0; i < tasks; i++) {
				SpiderTask task = new SpiderTask();
				task.spider = spider;
				task.seq = i;
				task.schedule(10);
			}
		}

	}

	@Override
	public String getName() {
		return "spider_" + spider.getName() + "_" + seq;
	}

	/**
	 * Reset to 60000 on each run and lowered to 1000 when any fetch adds entries.
	 */
	long interval = 1000;

	@Override
	public void onFinish() {

		BasicDBObject q = new BasicDBObject("_id", spider.getId()).append("enabled", "on").append("tasks", spider.getTasks());

		Spider current = Spider.load(q);

		if (current != null) {
			log.debug("interval=" + interval + ", spider=" + spider.getName());

			spider.count();

			/**
			 * reschedule with the current interval
			 */
			schedule(interval);
		} else {
			log.debug("the spider was changed, old spider go to dead");
		}
	}

	@Override
	public void onExecute() {

		interval = 60000;

		BasicDBObject q = new BasicDBObject("_id", spider.getId()).append("enabled", "on").append("tasks", spider.getTasks());

		Spider enabledSpider = Spider.load(q);
		if (enabledSpider == null) {
			return;
		}

		String start = enabledSpider.getStart();

		String[] ss = start.split(";");
		for (String s : ss) {
			if (!X.isEmpty(s)) {
				Url u = Url.load(s);
				if (u == null) {
					Url.create(s, Bean.V.create("name", spider.getName()).set("spider", spider.getId()));

					if (spider(s, enabledSpider) > 0) {
						interval = 1000;
					}
				}
			}
		}

		List<Url> list = null;
		// Every task of this spider shares the list. The refill happens under the spider's lock
		// and each removal under the list's lock, so no two tasks take the same entry from it.
		synchronized (spider) {
			list = (List<Url>) spider.get("list");
			if (list == null || list.size() == 0) {
				// Ordering by updated ascending puts new coin links stored with -1 first, then
				// other new links stored with 0, then visited urls, which hold a time.
				Beans<Url> bs = Url.load(new BasicDBObject("spider", spider.getId()), new BasicDBObject("updated", 1), 0, 100);
				if (bs != null) {
					list = bs.getList();
					spider.set("list", list);
				}
			}
		}

		if (list != null && list.size() > 0) {

			for (int i = 0; i < 10; i++) {
				Url u = null;
				synchronized (list) {
					if (list.size() > 0) {
						u = list.remove(0);
					}
				}

				if (u != null && spider(u.getUrl(), enabledSpider) > 0) {
					interval = 1000;
				}

			}
		}
		spider.inc("spidertimes", 1);

	}

	/**
	 * fetches the url, stores new links and the body; returns the count of new entries, or -1 if the url is refused
	 */
	private int spider(String url, Spider enabledSpider) {
		// The visit time is stamped even for a url refused below, so that url sorts behind
		// unvisited ones next time.
		Url.update(url, Bean.V.create("updated", System.currentTimeMillis()));
		if (!enabledSpider.matchDomain(url)) {
			log.debug("bad domain for url=" + url + ", domain=" + spider.getDomain());
			return -1;
		}
		if (enabledSpider.matchDeny(url)) {
			log.debug("bad domain for url=" + url + ", deny=" + spider.getDeny());
			return -1;
		}

		int n = 0;
		Http.Response r = Http.get(url);
		if (r.status == 200) {
			log.debug("body=" + r.body);

			Html h = new Html(r.body);
			List<Element> list = h.get("a");
			if (list != null && list.size() > 0) {
				for (Element e : list) {
					String href = e.attr("href");
					href = format(href, url);

					// Each link that resolves, passes domain and deny, and is not stored yet adds
					// one to n.
					if (!X.isEmpty(href) && enabledSpider.matchDomain(href) && !enabledSpider.matchDeny(href) && !Url.exists(href)) {

						if (enabledSpider.matchCoin(href)) {
							Url.create(href, Bean.V.create().set("name", spider.getName()).set("spider", spider.getId()).set("updated", -1));
						} else {
							Url.create(href, Bean.V.create().set("name", spider.getName()).set("spider", spider.getId()).set("updated", 0));
						}
						n++;
					}
				}
			}

			if (enabledSpider.matchCoin(url) && !Url.Body.exists(url)) {
				n++;
				Url.Body.create(url, Bean.V.create("body", r.body).set("text", h.text()).set("name", spider.getName()).set("spider", spider.getId()));
			}

			spider.update(Bean.V.create("status", ""));
		} else {
			spider.update(Bean.V.create("status", "got null"));
		}

		return n;
	}

	private static String format(String href, String refer) {
		if (X.isEmpty(href) || href.startsWith("#") || href.startsWith("javascript")) {
			return null;
		}

		if (href.startsWith("mailto:")) {
			return null;
		}

		if (href.startsWith("//")) {
			String[] ss = refer.split("//");
			href = ss[0] + href;
		}
		if (!href.startsWith("http")) {
			if (href.startsWith("/")) {
				int s = refer.indexOf("/", refer.indexOf("//") + 3);
				if (s > 0) {
					href = refer.substring(0, s) + href;
				} else {
					href = refer + href;
				}
			} else {
				int s = refer.lastIndexOf("/");

				if (s > 10) {
					href = refer.substring(0, s + 1) + href;
				} else {
					href = refer + "/" + href;
				}
			}
		}

		return href;
	}

	/**
	 * Prints each link of a sample page as format resolves it, for checking format by hand.
	 */
	public static void main(String[] args) {
		String url = "http://demo.example/user/login";
		Http.Response r = Http.get(url);
		System.out.println(r);

		Html h = new Html(r.body);
		List<Element> list = h.get("a");
		for (Element e : list) {
			String href = e.attr("href");
			System.out.println(format(href, url));
		}
		System.out.println(format("aaaa.html", url));
	}
}
