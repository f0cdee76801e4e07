/*
 * Provides admin pages for parsers. These cover a name-filtered paged list, create and edit forms,
 * and JSON endpoints for reset, delete and a dry-run test. Create and edit both save the parser,
 * reload it and pass the stored bean to ParserTask.create. On success they render the list through
 * onGet, so the success message appears on the list page. The test endpoint runs ParserTask.parse
 * against one stored Url.Body without saving the edited body text.
 */
package org.jalrezo.htmlspider.web.admin;

import com.mongodb.BasicDBObject;

import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.X;
import org.jalrezo.framework.web.Model;
import org.jalrezo.framework.web.Path;
import org.jalrezo.htmlspider.bean.Parser;
import org.jalrezo.htmlspider.bean.ParserTask;
import org.jalrezo.htmlspider.bean.Spider;
import org.jalrezo.htmlspider.bean.Url;

public class parser extends Model {

	@Path(login = true, access = "access.spider.admin")
	public void onGet() {

		int s = getInt("s");
		int n = getInt("n", 20, "number.per.page");

		String name = this.getString("name");
		BasicDBObject q = new BasicDBObject();
		// The filter applies only when a name is given and path is null. The name is treated as a
		// case-insensitive regex on the parser name.
		if (!X.isEmpty(name) && path == null) {
			Pattern pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
			q.append("name", pattern);
			set("name", name);
		}

		Beans<Parser> bs = Parser.load(q, new BasicDBObject("name", 1), s, n);

		set(bs, s, n);

		this.query.path("/admin/parser");
		this.show("/admin/parser.index.html");
	}

	/**
	 * create a new parser
	 * 
	 * @category API
	 */
	@Path(path = "create", login = true, access = "access.spider.admin")
	public void create() {
		if (method.isPost()) {

			JSONObject jo = this.getJSON();

			// The fields name, table and spider are copied from the JSON as given, and tasks is
			// copied as an int. The url and body fields come from getHtml. A missing enabled
			// parameter is stored as "off".
			Bean.V v = Bean.V.create().copy(jo, "name", "table", "spider").copyInt(jo, "tasks");
			v.set("url", this.getHtml("url")).set("body", this.getHtml("body"))
					.set("enabled", getString("enabled") == null ? "off" : getString("enabled"));

			String id = Parser.create(v);

			// The parser is reloaded by the new id, so ParserTask.create receives the bean as
			// stored rather than the raw values.
			Parser a = Parser.load(id);

			ParserTask.create(a);

			set("message", lang.get("create.success"));
			onGet();
			return;
		}

		// This is the GET path. It loads up to 1000 spiders, sorted by name, for the form's
		// choices.
		Beans<Spider> bs = Spider.load(new BasicDBObject(), new BasicDBObject("name", 1), 0, 1000);
		if (bs != null) {
			set("spiders", bs.getList());
		}

		show("/admin/parser.create.html");
	}

	/**
	 * reset the parser
	 * 
	 * @category API
	 */
	@Path(path = "reset", login = true, access = "access.spider.admin")
	public void reset() {
		JSONObject jo = new JSONObject();

		String id = getString("id");
		Parser.reset(id);

		jo.put("state", 200);
		jo.put("message", "ok");

		this.response(jo);
	}

	/**
	 * test the url pattern or the body parsing
	 * 
	 * @category API
	 */
	@Path(path = "test", login = true, access = "access.spider.admin")
	public void test() {
		JSONObject jo = new JSONObject();
		jo.put("state", 200);

		String spider = this.getString("spider");
		String url = this.getHtml("url");
		String body = this.getHtml("body");

		String test = getString("test");
		try {
			// The url test counts this spider's bodies whose _id matches the pattern, ignoring
			// case. The count is returned as the message, for example "42".
			if (X.isSame("url", test)) {

				BasicDBObject q = new BasicDBObject("spider", spider);
				q.append("_id", Pattern.compile(url, Pattern.CASE_INSENSITIVE));
				jo.put("message", Long.toString(Url.Body.count(q)));
			} else if (X.isSame("body", test)) {
				String id = getString("id");
				Parser p = Parser.load(id);
				if (p != null) {
					// The submitted body replaces the parser's body only on this in-memory bean,
					// so the test never changes the saved parser.
					p.set("body", body);

					BasicDBObject q = new BasicDBObject("spider", spider);
					q.append("_id", Pattern.compile(url, Pattern.CASE_INSENSITIVE));
					// Only one matching body is loaded and parsed.
					Url.Body b = Url.Body.load(q);
					if (b != null) {

						ParserTask.parse(b, p);

						jo.put("message", lang.get("test.ok"));
					} else {
						jo.put("error", lang.get("not.data"));
					}
				} else {
					jo.put("error", lang.get("not.found"));
				}
			}
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			jo.put("error", e.getMessage());
		}
		this.response(jo);
	}

	/**update the information to database.
	 * @category API
	 * */
	@Path(path = "edit", login = true, access = "access.spider.admin")
	public void edit() {
		String id = this.getString("id");

		if (this.method.isPost()) {
			JSONObject jo = this.getJSON();
			Bean.V v = Bean.V.create().copy(jo, "name", "table", "spider").copyInt(jo, "tasks");
			v.set("url", this.getHtml("url")).set("body", this.getHtml("body"))
					.set("enabled", getString("enabled") == null ? "off" : getString("enabled"));

			Parser.update(id, v);

			Parser a = Parser.load(id);
			ParserTask.create(a);

			set("message", lang.get("save.success"));
			this.onGet();
			return;
		}

		// On GET, the form is filled from the stored parser's JSON when it exists. The id is set
		// separately, so it reaches the page even when no parser is found.
		Parser p = Parser.load(id);
		if (p != null) {
			this.set(p.getJSON());
		}

		Beans<Spider> bs = Spider.load(new BasicDBObject(), new BasicDBObject("name", 1), 0, 1000);
		if (bs != null) {
			set("spiders", bs.getList());
		}

		this.set("id", id);

		this.show("/admin/parser.edit.html");
	}

	/**delete the information from database.
	 * @category API
	 * */
	@Path(path = "delete", login = true, access = "access.spider.admin")
	public void delete() {
		String id = this.getString("id");

		JSONObject jo = new JSONObject();
		Parser.delete(id);

		this.response(jo);
	}

}
