/*
 * Stand-in for the framework's UID: counters kept in MongoDB, so that they go on rising across restarts.
 */
package org.jalrezo.core.bean;

import com.mongodb.BasicDBObject;

public class UID {

	public static long next(String key) {
		BasicDBObject inc = new BasicDBObject("$inc", new BasicDBObject("n", 1L));
		return ((Number) Bean.getCollection("uid").findAndModify(new BasicDBObject("_id", key), null, null, false, inc, true, true).get("n")).longValue();
	}
}
