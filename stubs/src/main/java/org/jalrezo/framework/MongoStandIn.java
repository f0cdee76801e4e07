/*
 * Stand-in for the MongoDB server: mongo-java-server's in-memory backend on loopback, its port the setting "port"
 * (27017 unless set). What is stored lasts as long as this process.
 */
package org.jalrezo.framework;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

	public static void main(String[] args) {
		new MongoServer(new MemoryBackend()).bind("localhost", Integer.getInteger("port", 27017));
		System.out.println("MongoDB stand-in on localhost:" + Integer.getInteger("port", 27017));
	}
}
