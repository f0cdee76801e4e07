package org.jalrezo.htmlspider;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.jalrezo.core.bean.Bean;

/**
 * the in-memory MongoDB that the tests share, and a wait for what the tasks do
 */
public class Fixture {

	static String mongo;

	public static synchronized String mongo() {
		if (mongo == null) {
			InetSocketAddress a = new MongoServer(new MemoryBackend()).bind();
			mongo = "mongodb://" + a.getHostString() + ":" + a.getPort() + "/test";
			Bean.init(mongo);
		}
		return mongo;
	}

	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return done.getAsBoolean();
	}
}
