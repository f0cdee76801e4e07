/*
 * Stand-in for the framework's Bean: one MongoDB document, read and written through the driver's legacy API.
 */
package org.jalrezo.core.bean;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoException;

import java.util.Arrays;
import java.util.HashMap;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Bean extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	protected static Log log = LogFactory.getLog(Bean.class);

	private static DB db;

	/**
	 * connects to the database that the uri names, e.g. mongodb://localhost:27017/htmlspider
	 */
	public static void init(String uri) {
		MongoClientURI u = new MongoClientURI(uri);
		db = new MongoClient(u).getDB(u.getDatabase());
	}

	public String getString(String name) {
		Object o = get(name);
		return o == null ? null : o.toString();
	}

	public int getInt(String name) {
		Object o = get(name);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public void set(String name, Object value) {
		put(name, value);
	}

	public JSONObject getJSON() {
		return JSONObject.fromObject(this);
	}

	public static String getCollection(Class<? extends Bean> t) {
		return t.getAnnotation(DBMapping.class).collection();
	}

	public static DBCollection getCollection(String name) {
		return db.getCollection(name);
	}

	private static DBCollection collection(Class<? extends Bean> t) {
		return getCollection(getCollection(t));
	}

	private static <T extends Bean> T create(DBObject o, Class<T> t) {
		try {
			T b = t.getDeclaredConstructor().newInstance();
			b.putAll(o.toMap());
			return b;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Bean> T load(BasicDBObject q, Class<T> t) {
		DBObject o = collection(t).findOne(q);
		return o == null ? null : create(o, t);
	}

	public static <T extends Bean> T load(String id, Class<T> t) {
		return load(new BasicDBObject("_id", id), t);
	}

	/**
	 * a page of n beans from s in that order; a null query means all
	 */
	public static <T extends Bean> Beans<T> load(BasicDBObject q, BasicDBObject order, int s, int n, Class<T> t) {
		Beans<T> bs = new Beans<T>();
		for (DBObject o : collection(t).find(q == null ? new BasicDBObject() : q).sort(order).skip(s).limit(n)) {
			bs.list.add(create(o, t));
		}
		return bs;
	}

	public static void insert(V v, Class<? extends Bean> t) {
		try {
			collection(t).insert(v.value);
		} catch (MongoException e) {
			log.warn("insert failed, v=" + v.value + ", " + e.getMessage());
		}
	}

	public static void insertCollection(V v, Class<? extends Bean> t) {
		insert(v, t);
	}

	/**
	 * sets the values of that id, inserting it where it is missing
	 */
	public static int updateCollection(String id, V v, Class<? extends Bean> t) {
		return collection(t).update(new BasicDBObject("_id", id), new BasicDBObject("$set", v.value), true, false).getN();
	}

	public static int updateCollection(BasicDBObject q, V v, Class<? extends Bean> t) {
		return collection(t).update(q, new BasicDBObject("$set", v.value), false, true).getN();
	}

	public static boolean exists(BasicDBObject q, Class<? extends Bean> t) {
		return collection(t).findOne(q) != null;
	}

	public static void delete(BasicDBObject q, Class<? extends Bean> t) {
		collection(t).remove(q);
	}

	public static long count(BasicDBObject q, Class<? extends Bean> t) {
		return collection(t).count(q);
	}

	/**
	 * the values to write
	 */
	public static class V {
		BasicDBObject value = new BasicDBObject();

		public static V create() {
			return new V();
		}

		public static V create(String name, Object value) {
			return create().set(name, value);
		}

		public V set(String name, Object value) {
			this.value.put(name, value);
			return this;
		}

		/**
		 * copies the named fields of jo, all of them when none is named
		 */
		public V copy(JSONObject jo, String... names) {
			for (Object name : names.length == 0 ? jo.keySet() : Arrays.asList(names)) {
				if (jo.has((String) name)) {
					set((String) name, jo.get(name));
				}
			}
			return this;
		}

		public V copyInt(JSONObject jo, String... names) {
			for (String name : names) {
				set(name, jo.optInt(name));
			}
			return this;
		}
	}
}
