/*
 * Shows a paged list of Url beans, and an add form that creates a Url from a name and an HTML
 * description and then shows its detail page.
 */
package org.jalrezo.htmlspider.web;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.Beans;
import org.jalrezo.framework.web.Model;
import org.jalrezo.framework.web.Path;
import org.jalrezo.htmlspider.bean.Url;

public class demo extends Model {

	public static void main(String[] args) {
		String s = "aaaaaa";
		// Prints true, since ".*" matches any whole string.
		System.out.println(s.matches(".*"));
	}
	
	/**
	 * Index.
	 */
	@Path
	public void onGet() {
		int s = getInt("s");
		// n has no default here, unlike the admin lists.
		int n = getInt("n");

		Beans<Url> bs = Url.load(null, s, n);
		set(bs, s, n);

		show("/demo/demo.index.html");
	}

	/**
	 * create a new demo
	 * 
	 * @category API
	 */
	@Path(path = "add", login = true, access = "access.config.admin", log = 2)
	public void add() {
		if (method.isPost()) {
			// The limits 20 and 4096 are passed to the getters along with the parameter names.
			String name = getString("name", 20);
			String description = getHtml("description", 4096);

			String id = Url.create(name, Bean.V.create("description", description));

			// The new Url is reloaded by id, so the detail page shows it as stored.
			Url d = Url.load(id);
			set("d", d);
			set("message", lang.get("demo.add.success"));
			this.show("/demo/demo.detail.html");
			return;
		}
		this.show("/demo/demo.add.html");
	}

}
