/*
 * Stores parsed records in the sp_data collection, keyed by "t" plus the next "data.id" counter
 * value. When no record matches, load returns an unsaved record filled from the query. save
 * inserts a record that has no _id and updates the stored one otherwise.
 */
package org.jalrezo.htmlspider.bean;

import com.mongodb.BasicDBObject;

import org.jalrezo.core.bean.Bean;
import org.jalrezo.core.bean.DBMapping;
import org.jalrezo.core.bean.UID;

@DBMapping(collection = "sp_data")
public class Data extends Bean {

	private static final long serialVersionUID = 1L;

	public static Data load(BasicDBObject q) {
		Data d = Bean.load(q, Data.class);
		if (d == null) {
			d = new Data();
			d.putAll(q);
		}
		return d;
	}

	public String getId() {
		return getString("_id");
	}

	public boolean exists() {
		return this.containsKey("_id");
	}

	public void save() {
		log.debug("saving, data=" + this);

		V v = V.create().copy(getJSON());
		if (!exists()) {
			Data.create(v);
		} else {
			Bean.updateCollection(this.getId(), v, Data.class);
		}
	}

	public static String create(V v) {
		String id = "t" + UID.next("data.id");
		while (Bean.exists(new BasicDBObject("_id", id), Data.class)) {
			id = "t" + UID.next("data.id");
		}
		Bean.insert(v.set("_id", id), Data.class);
		return id;
	}
}
