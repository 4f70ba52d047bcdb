// Stand-in launcher for MongoDB (the served mongo-java-server), not part of the product (see README).
package com.renririx.stubs;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * STAND-IN launcher for MongoDB, not part of the product: starts the in-memory mongo-java-server
 * on a port and loads a seed file of the form {"db": {"collection": [documents]}}, written in
 * MongoDB extended JSON ({"$oid": "..."} for an ObjectId).
 *
 * Start: java -cp stubs.jar com.renririx.stubs.MongoStub [port] [seed.json]   (default 27017)
 */
public class MongoStub {

    public static MongoServer start(int port, String seed) throws IOException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        if (seed != null) {
            Document databases = Document.parse(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
            try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
                for (Map.Entry<String, Object> database : databases.entrySet()) {
                    for (Map.Entry<String, Object> collection : ((Document) database.getValue()).entrySet()) {
                        @SuppressWarnings("unchecked")
                        List<Document> documents = (List<Document>) collection.getValue();
                        client.getDatabase(database.getKey()).getCollection(collection.getKey()).insertMany(documents);
                    }
                }
            }
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017, args.length > 1 ? args[1] : null);
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
    }
}
