/*
 * When the module starts, it loads every spider, then every parser, whose enabled field is "on",
 * in pages of ten sorted by id. It creates a task for each record it loads. The stop, uninstall
 * and upgrade hooks do nothing.
 */
package org.jalrezo.htmlspider.web;

import com.mongodb.BasicDBObject;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.framework.web.LifeListener;
import org.jalrezo.framework.web.Module;
import org.jalrezo.htmlspider.bean.Parser;
import org.jalrezo.htmlspider.bean.ParserTask;
import org.jalrezo.htmlspider.bean.Spider;
import org.jalrezo.htmlspider.bean.SpiderTask;

public class HtmlspiderListener implements LifeListener {
	static Log log = LogFactory.getLog(HtmlspiderListener.class);

	@Override
	public void onStart(Configuration conf, Module m) {
		log.info("Htmlspider is starting ...");

		/**
		 * initialize tasks
		 */
		int s = 0;
		// The same filter and sort serve both the spider loop and the parser loop.
		BasicDBObject q = new BasicDBObject("enabled", "on");
		BasicDBObject order = new BasicDBObject("_id", 1);
		Beans<Spider> bs = Spider.load(q, order, s, 10);
		while (bs != null && bs.getList() != null && bs.getList().size() > 0) {
			for (Spider a : bs.getList()) {
				SpiderTask.create(a);
			}
			// The offset grows by the size of the page just read. With 23 enabled spiders it goes
			// 0, 10, 20, 23, and the load at 23 returns no rows, which ends the loop.
			s += bs.getList().size();
			bs = Spider.load(q, order, s, 10);
		}

		// Reset the offset so parsers are paged from the first record.
		s = 0;
		Beans<Parser> ps = Parser.load(q, order, s, 10);
		while (ps != null && ps.getList() != null && ps.getList().size() > 0) {
			for (Parser a : ps.getList()) {
				ParserTask.create(a);
			}
			s += ps.getList().size();
			ps = Parser.load(q, order, s, 10);
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void uninstall(Configuration conf, Module m) {
	}

	@Override
	public void upgrade(Configuration conf, Module m) {
	}

}
