/*
 * Runs a parser as repeating tasks: create schedules tasks-many of them for a parser whose enabled
 * field passes the check against "on". Each onExecute claims up to ten page bodies of the parser's
 * spider that are not marked parsed and whose _id matches the url pattern. It then runs the
 * parser's body template against each one. onFinish recounts and reschedules only while a stored
 * parser still has this id, enabled "on" and the same tasks value, so changing either field
 * retires the running tasks.
 */
package org.jalrezo.htmlspider.bean;

import com.mongodb.BasicDBObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.X;
import org.jalrezo.core.task.Task;
import org.jalrezo.core.vengine.VEngine;

public class ParserTask extends Task {

	static Log log = LogFactory.getLog(ParserTask.class);

	Parser parser;
	int seq;

	public static void create(Parser parser) {
		int tasks = parser.getTasks();

		String enabled = parser.getEnabled();
		if (X.isSame(enabled, "on")) {
			for (int i = 0; i < tasks; i++) {
				ParserTask task = new ParserTask();
				task.parser = parser;
				task.seq = i;
				task.schedule(10);
			}
		}

	}

	@Override
	public String getName() {
		return "parser_" + parser.getName() + "_" + seq;
	}

	/**
	 * onExecute resets this to 60000 and drops it to 1000 once any body is loaded, so a parser
	 * with pending pages is scheduled again soon.
	 */
	long interval = 1000;

	@Override
	public void onFinish() {

		BasicDBObject q = new BasicDBObject("_id", parser.getId()).append("enabled", "on").append("tasks", parser.getTasks());

		Parser current = Parser.load(q);

		if (current != null) {
			log.debug("interval=" + interval + ", parser=" + parser.getName());
			parser.count();

			/**
			 * reschedule with the current interval
			 */
			schedule(interval);
		} else {
			log.debug("the parser was changed, old parser go to dead");
		}
	}

	@Override
	public void onExecute() {

		interval = 60000;

		BasicDBObject q = new BasicDBObject("_id", parser.getId()).append("enabled", "on").append("tasks", parser.getTasks());

		Parser enabledParser = Parser.load(q);
		if (enabledParser == null) {
			return;
		}

		q = new BasicDBObject("spider", enabledParser.getSpider()).append("parsed", new BasicDBObject("$ne", 1));
		q.append("_id", Pattern.compile(enabledParser.getUrl(), Pattern.CASE_INSENSITIVE));

		Beans<Url.Body> bs = Url.Body.load(q, new BasicDBObject("_id", 1), 0, 10);

		if (bs != null && bs.getList() != null) {
			for (Url.Body h : bs.getList()) {
				/**
				 * claim the body first, another task may have loaded it too
				 */
				if (Bean.updateCollection(new BasicDBObject("_id", h.getId()).append("parsed", new BasicDBObject("$ne", 1)), Bean.V.create("parsed", 1), Url.Body.class) > 0) {
					parse(h, enabledParser);
				}

				interval = 1000;
			}
		}

		parser.inc("parsetimes", 1);

	}

	public static void parse(Url.Body u, Parser parser) {

		// Tags the body with this parser and clears the parser's status before the template runs.
		u.update(Bean.V.create("parsed", 1).set("parser", parser.getId()));
		parser.update(Bean.V.create("status", ""));

		/**
		 * 查找body
		 */
		String body = parser.getBody();
		if (!X.isEmpty(body)) {
			Map<String, Object> params = new HashMap<String, Object>();
			parser.set("body_obj", u);
			parser.set("pos", 0);

			params.put("parser", parser);

			VEngine.execute(body, params);

		}

	}
}
