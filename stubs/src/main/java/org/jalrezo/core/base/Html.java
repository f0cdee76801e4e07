/*
 * Stand-in for the framework's Html: a page parsed by jsoup.
 */
package org.jalrezo.core.base;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Html {

	Document doc;

	public Html(String html) {
		doc = Jsoup.parse(html);
	}

	public List<Element> get(String selector) {
		return doc.select(selector);
	}

	public String text() {
		return doc.text();
	}
}
