/*
 * Admin pages that list, create, edit, reset and delete spiders, test a url against a pattern, and
 * browse the urls collected for each spider, all requiring login and the spider admin access
 * right. Create and edit store the form fields, reload the saved record and pass it to
 * SpiderTask.create, then redraw the list through onGet. Lists are paged with offset s and page
 * size n, which defaults to 20, and can be filtered by a case-insensitive regular expression.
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
import org.jalrezo.htmlspider.bean.Spider;
import org.jalrezo.htmlspider.bean.SpiderTask;
import org.jalrezo.htmlspider.bean.Url;

public class spider extends Model {

	@Path(login = true, access = "access.spider.admin")
	public void onGet() {

		int s = getInt("s");
		int n = getInt("n", 20, "number.per.page");

		String name = this.getString("name");
		BasicDBObject q = new BasicDBObject();
		// The name filter is used only on the root path. When create or edit falls through to
		// onGet, path is not null, so a name posted by those forms does not filter the list.
		if (!X.isEmpty(name) && path == null) {
			Pattern pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
			q.append("name", pattern);
			set("name", name);
		}

		Beans<Spider> bs = Spider.load(q, new BasicDBObject("name", 1), s, n);

		set(bs, s, n);

		this.query.path("/admin/spider");
		this.show("/admin/spider.index.html");
	}

	/**
	 * create a new spider
	 * 
	 * @category API
	 */
	@Path(path = "create", login = true, access = "access.spider.admin")
	public void create() {
		// A GET shows the empty form; a POST saves it.
		if (method.isPost()) {

			JSONObject jo = this.getJSON();

			// name, time1 and time2 are copied as given and tasks as an int. domain, coin, deny
			// and start are read through getHtml, and an absent enabled checkbox is stored as
			// "off".
			Bean.V v = Bean.V.create().copy(jo, "name", "time1", "time2").copyInt(jo, "tasks");
			v.set("domain", this.getHtml("domain")).set("coin", this.getHtml("coin"))
					.set("deny", this.getHtml("deny")).set("start", this.getHtml("start"))
					.set("enabled", getString("enabled") == null ? "off" : getString("enabled"));

			String id = Spider.create(v);

			// The record is reloaded by its new id so the task is built from the stored values.
			Spider a = Spider.load(id);

			SpiderTask.create(a);

			set("message", lang.get("create.success"));
			// Shows the list with the success message, and the return keeps the create form from
			// being shown as well.
			onGet();
			return;
		}

		show("/admin/spider.create.html");
	}

	/**
	 * reset the spider
	 * 
	 * @category API
	 */
	@Path(path = "reset", login = true, access = "access.spider.admin")
	public void reset() {
		JSONObject jo = new JSONObject();

		String id = getString("id");
		// Answers with state 200 and "ok" once Spider.reset returns.
		Spider.reset(id);

		jo.put("state", 200);
		jo.put("message", "ok");

		this.response(jo);
	}

	/**
	 * test whether the url matches the pattern
	 * 
	 * @category API
	 */
	@Path(path = "test", login = true, access = "access.spider.admin")
	public void test() {
		JSONObject jo = new JSONObject();
		jo.put("state", 200);

		String p = this.getHtml("p");
		String url = this.getHtml("url");

		try {
			// String.matches needs the whole url to match, so "a.*" matches "abc" but "b" does
			// not. If the pattern cannot be compiled, result carries the exception message instead
			// of a boolean.
			jo.put("result", url.matches(p));
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			jo.put("result", e.getMessage());
		}
		this.response(jo);
	}

	/**
	 * show all the urls...
	 * 
	 * @category API
	 */
	@Path(path = "urls", login = true, access = "access.spider.admin")
	public void urls() {
		int s = getInt("s");
		int n = getInt("n", 20, "number.per.page");

		String spider = getString("spider");
		Beans<Spider> bs1 = Spider.load(new BasicDBObject(), new BasicDBObject("name", 1), 0, 1000);
		if (bs1 != null) {
			set("spiders", bs1.getList());
			if (X.isEmpty(spider)) {
				if (bs1.getList().size() > 0) {
					spider = bs1.getList().get(0).getId();
				}
			}
		}
		set("spider", spider);

		String name = this.getString("name");
		BasicDBObject q = new BasicDBObject("spider", spider);
		// Unlike onGet, this filter checks for the urls path, which is the path this method is
		// served under.
		if (!X.isEmpty(name) && X.isSame(path, "urls")) {
			Pattern pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
			q.append("url", pattern);
			set("name", name);
		}

		// Urls of the chosen spider, sorted by id and paged.
		Beans<Url> bs = Url.load(q, new BasicDBObject("_id", 1), s, n);

		set(bs, s, n);

		this.query.path("/admin/spider/urls");
		this.show("/admin/spider.urls.html");
	}

	/**
	 * update the information.
	 * 
	 * @category API
	 */
	@Path(path = "edit", login = true, access = "access.spider.admin")
	public void edit() {
		String id = this.getString("id");

		if (this.method.isPost()) {
			JSONObject jo = this.getJSON();
			Bean.V v = Bean.V.create().copy(jo, "name", "time1", "time2").copyInt(jo, "tasks");
			v.set("domain", this.getHtml("domain")).set("coin", this.getHtml("coin"))
					.set("deny", this.getHtml("deny")).set("start", this.getHtml("start"))
					.set("enabled", getString("enabled") == null ? "off" : getString("enabled"));

			// After the update, the task is created again from the reloaded record so it uses the
			// new settings.
			Spider.update(id, v);

			Spider a = Spider.load(id);
			SpiderTask.create(a);

			set("message", lang.get("save.success"));
			this.onGet();
			return;
		}

		// On a GET, the stored fields fill the form; an unknown id leaves only id set.
		Spider s = Spider.load(id);
		if (s != null) {
			this.set(s.getJSON());
		}

		this.set("id", id);

		this.show("/admin/spider.edit.html");
	}

	/**
	 * delete the information.
	 * 
	 * @category API
	 */
	@Path(path = "delete", login = true, access = "access.spider.admin")
	public void delete() {
		String id = this.getString("id");

		JSONObject jo = new JSONObject();

		// Answers with an empty JSON object.
		Spider.delete(id);

		this.response(jo);
	}

}
