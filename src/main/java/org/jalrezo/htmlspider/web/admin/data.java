/*
 * Admin pages that list, show and delete stored page bodies, each requiring login and the spider
 * admin access right. The list is limited to one spider, by default the first spider by name. It
 * can be narrowed by a case-insensitive regular expression on the url.
 */
package org.jalrezo.htmlspider.web.admin;

import com.mongodb.BasicDBObject;

import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.jalrezo.core.bean.Beans;
import org.jalrezo.core.bean.X;
import org.jalrezo.framework.web.Model;
import org.jalrezo.framework.web.Path;
import org.jalrezo.htmlspider.bean.Spider;
import org.jalrezo.htmlspider.bean.Url;

public class data extends Model {

	@Path(login = true, access = "access.spider.admin")
	public void onGet() {

		int s = getInt("s");
		int n = getInt("n", 20, "number.per.page");

		String spider = getString("spider");
		// Up to 1000 spiders are loaded, sorted by name, to fill the selector. When no spider was
		// requested, the first one is used; with no spiders at all, the requested value stays as
		// it was.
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
		// The url filter applies only on the root path, where path is null. The name is compiled
		// as a regular expression, so '.' or '(' keep their regex meaning, and an invalid
		// expression makes Pattern.compile throw.
		if (!X.isEmpty(name) && path == null) {
			Pattern pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
			q.append("url", pattern);
			set("name", name);
		}

		// Bodies are sorted by id and paged with offset s and page size n, which defaults to 20.
		Beans<Url.Body> bs = Url.Body.load(q, new BasicDBObject("_id", 1), s, n);

		set(bs, s, n);

		this.query.path("/admin/body");
		this.show("/admin/body.index.html");
	}

	@Path(path = "detail", login = true, access = "access.spider.admin")
	public void detail() {
		String id = getString("id");
		Url.Body b = Url.Body.load(id);
		this.set("b", b);

		this.show("/admin/body.detail.html");
	}

	@Path(path = "delete", login = true, access = "access.spider.admin")
	public void delete() {
		String id = this.getString("id");

		JSONObject jo = new JSONObject();

		// Deletes by _id and answers with an empty JSON object.
		Url.Body.delete(new BasicDBObject("_id", id));

		this.response(jo);
	}
}
