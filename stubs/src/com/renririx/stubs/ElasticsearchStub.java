// Stand-in for an Elasticsearch server, not part of the product (see README).
package com.renririx.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for an Elasticsearch server, not part of the product. It answers only the REST calls
 * the elasticsearch-spark connector makes to read (scrolled search) and write (bulk) an index, plus
 * PUT /{index}/_doc/{id} and a plain POST /{index}/_search for loading and looking at documents.
 * Documents live in memory. Queries are evaluated as Elasticsearch 2.x did, which the job's
 * "filtered" query needs: filtered, bool (must, filter, should, must_not), or, range, exists,
 * terms, term and match_all.
 *
 * Start: java -cp stubs.jar com.renririx.stubs.ElasticsearchStub [port]   (default 9200)
 */
public class ElasticsearchStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Map<String, ObjectNode>> indices = new ConcurrentHashMap<>();
    private final Map<String, List<ObjectNode>> scrolls = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ElasticsearchStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The documents of an index by id, in insertion order (empty when there is no such index). */
    public Map<String, ObjectNode> documents(String index) {
        return indices.getOrDefault(index, new LinkedHashMap<>());
    }

    public void put(String index, String id, ObjectNode document) {
        indices.computeIfAbsent(index, i -> new LinkedHashMap<>()).put(id, document);
    }

    public static void main(String[] args) throws IOException {
        ElasticsearchStub stub = new ElasticsearchStub(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
        System.out.println("Elasticsearch stand-in listening on 127.0.0.1:" + stub.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String first = path[0];
            String second = path.length > 1 ? path[1] : "";
            if (first.isEmpty()) {
                exchange.getResponseHeaders().add("X-elastic-product", "Elasticsearch");
                // Always reports version 7.10.2 and a fixed cluster name, whatever the client
                // sends.
                send(exchange, 200, "{\"cluster_name\":\"stand-in\",\"cluster_uuid\":\"stand-in\",\"tagline\":\"You Know, for Search\",\"version\":{\"number\":\"7.10.2\"}}");
            } else if (first.equals("_nodes")) {
                String address = "127.0.0.1:" + getPort();
                send(exchange, 200, "{\"nodes\":{\"n1\":{\"version\":\"7.10.2\",\"name\":\"n1\",\"host\":\"127.0.0.1\",\"ip\":\"127.0.0.1\","
                        + "\"roles\":[\"master\",\"data\",\"ingest\"],\"http\":{\"publish_address\":\"" + address + "\"}}}}");
            } else if (first.equals("_cluster")) {
                // Cluster health is always green, with none of the other fields Elasticsearch
                // returns.
                send(exchange, 200, "{\"status\":\"green\"}");
            } else if (first.equals("_all")) {
                // Paths starting with _all always get 404, whereas Elasticsearch resolves _all to
                // every index.
                send(exchange, 404, "{}");
            } else if (first.equals("_search") && second.equals("scroll")) {
                if (method.equals("DELETE")) {
                    // Returns {} but keeps the scroll's remaining hits in memory, whereas
                    // Elasticsearch frees the scroll context.
                    send(exchange, 200, "{}");
                } else {
                    String scrollId = MAPPER.readTree(body).path("scroll_id").asText();
                    // Each scroll page holds at most 50 hits and ignores the size of the search
                    // that opened the scroll, which Elasticsearch would reuse.
                    sendPage(exchange, scrollId, 50);
                }
            } else if (path.length == 1) {
                boolean exists = indices.containsKey(first);
                if (method.equals("HEAD")) {
                    send(exchange, exists ? 200 : 404, null);
                } else if (method.equals("PUT")) {
                    indices.computeIfAbsent(first, i -> new LinkedHashMap<>());
                    send(exchange, 200, "{\"acknowledged\":true}");
                } else {
                    send(exchange, exists ? 200 : 404, "{}");
                }
            } else if (second.equals("_search_shards")) {
                send(exchange, 200, "{\"nodes\":{\"n1\":{\"name\":\"n1\"}},\"shards\":[[{\"state\":\"STARTED\",\"primary\":true,\"node\":\"n1\",\"shard\":0,\"index\":\"" + first + "\"}]]}");
            } else if (second.equals("_mapping")) {
                // Always reports an empty mapping, with no field types.
                send(exchange, 200, "{\"" + first + "\":{\"mappings\":{\"properties\":{}}}}");
            } else if (second.equals("_refresh")) {
                // Does nothing, since documents are searchable as soon as they are stored.
                send(exchange, 200, "{}");
            } else if (second.equals("_bulk")) {
                send(exchange, 200, bulk(first, body));
            } else if (second.equals("_search")) {
                search(exchange, first, body, params);
            } else if (second.equals("_doc") && path.length > 2) {
                if (method.equals("GET")) {
                    ObjectNode document = documents(first).get(path[2]);
                    send(exchange, document == null ? 404 : 200, document == null ? "{\"found\":false}" : hit(first, path[2], document).toString());
                } else {
                    put(first, path[2], (ObjectNode) MAPPER.readTree(body));
                    send(exchange, 201, "{\"_id\":\"" + path[2] + "\",\"result\":\"created\"}");
                }
            } else {
                send(exchange, 400, "{\"error\":\"not supported by the stand-in\"}");
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":" + MAPPER.writeValueAsString(String.valueOf(e)) + "}");
        }
    }

    private String bulk(String index, String body) throws IOException {
        ArrayNode items = MAPPER.createArrayNode();
        Iterator<String> lines = body.lines().filter(l -> !l.isBlank()).iterator();
        while (lines.hasNext()) {
            JsonNode action = MAPPER.readTree(lines.next());
            String type = action.fieldNames().next();
            JsonNode meta = action.get(type);
            String target = meta.path("_index").asText(index);
            String id = meta.hasNonNull("_id") ? meta.get("_id").asText() : UUID.randomUUID().toString();
            if (type.equals("delete")) {
                documents(target).remove(id);
            } else {
                JsonNode source = MAPPER.readTree(lines.next());
                if (type.equals("update")) {
                    // An update of a missing id starts from an empty document, where Elasticsearch
                    // fails the item with a document-missing error.
                    ObjectNode old = documents(target).getOrDefault(id, MAPPER.createObjectNode());
                    old.setAll((ObjectNode) source.path("doc"));
                    source = old;
                }
                put(target, id, (ObjectNode) source);
            }
            ObjectNode item = MAPPER.createObjectNode();
            // Every item reports status 201 and the response reports errors false, even for
            // deletes and updates, for which Elasticsearch reports 200 or 404.
            item.putObject(type).put("_index", target).put("_id", id).put("status", 201);
            items.add(item);
        }
        ObjectNode response = MAPPER.createObjectNode();
        response.put("took", 1).put("errors", false).set("items", items);
        return response.toString();
    }

    private void search(HttpExchange exchange, String index, String body, Map<String, String> params) throws IOException {
        JsonNode request = body.isBlank() ? MAPPER.createObjectNode() : MAPPER.readTree(body);
        JsonNode query = request.path("query");
        List<ObjectNode> hits = new ArrayList<>();
        for (Map.Entry<String, ObjectNode> entry : documents(index).entrySet()) {
            // Only query and size are read from the request; from, sort and _source filtering are
            // ignored.
            if (query.isMissingNode() || matches(query, entry.getValue())) {
                hits.add(hit(index, entry.getKey(), entry.getValue()));
            }
        }
        String scrollId = UUID.randomUUID().toString();
        scrolls.put(scrollId, hits);
        // With no size given, every hit is returned in one page, whereas Elasticsearch defaults to
        // 10.
        int size = params.containsKey("size") ? Integer.parseInt(params.get("size")) : request.path("size").asInt(hits.size());
        sendPage(exchange, scrollId, size);
    }

    private void sendPage(HttpExchange exchange, String scrollId, int size) throws IOException {
        List<ObjectNode> remaining = scrolls.getOrDefault(scrollId, new ArrayList<>());
        List<ObjectNode> page = new ArrayList<>(remaining.subList(0, Math.min(size, remaining.size())));
        remaining.subList(0, page.size()).clear();
        ObjectNode response = MAPPER.createObjectNode();
        response.put("_scroll_id", scrollId);
        ObjectNode hits = response.putObject("hits");
        // The total counts only the hits not yet sent, so it shrinks page by page, whereas
        // Elasticsearch reports the full match count on every page.
        hits.putObject("total").put("value", page.size() + remaining.size()).put("relation", "eq");
        hits.putArray("hits").addAll(page);
        send(exchange, 200, response.toString());
    }

    private ObjectNode hit(String index, String id, ObjectNode source) {
        ObjectNode hit = MAPPER.createObjectNode();
        // Every hit scores 1.0, and no relevance is computed.
        hit.put("_index", index).put("_type", "_doc").put("_id", id).put("_score", 1.0).set("_source", source);
        return hit;
    }

    /** Evaluates one query or filter clause against a document, as Elasticsearch 2.x did. */
    static boolean matches(JsonNode clause, JsonNode document) {
        if (!clause.isObject() || clause.size() == 0) return true;
        String type = clause.fieldNames().next();
        JsonNode body = clause.get(type);
        switch (type) {
            case "match_all":
                return true;
            case "filtered":
                return matches(body.path("query"), document) && matches(body.path("filter"), document);
            case "bool": {
                for (JsonNode c : list(body.path("must"))) if (!matches(c, document)) return false;
                for (JsonNode c : list(body.path("filter"))) if (!matches(c, document)) return false;
                for (JsonNode c : list(body.path("must_not"))) if (matches(c, document)) return false;
                List<JsonNode> should = list(body.path("should"));
                return should.isEmpty() || should.stream().anyMatch(c -> matches(c, document));
            }
            case "or": {
                List<JsonNode> filters = list(body.has("filters") ? body.get("filters") : body);
                return filters.stream().anyMatch(c -> matches(c, document));
            }
            case "exists": {
                JsonNode value = document.path(body.path("field").asText());
                return !value.isMissingNode() && !value.isNull() && !(value.isArray() && value.size() == 0);
            }
            case "term":
            case "terms": {
                String field = body.fieldNames().next();
                List<JsonNode> wanted = list(body.get(field).has("value") ? body.get(field).get("value") : body.get(field));
                for (JsonNode value : list(document.path(field))) {
                    for (JsonNode w : wanted) if (w.asText().equals(value.asText())) return true;
                }
                return false;
            }
            case "range": {
                String field = body.fieldNames().next();
                JsonNode bounds = body.get(field);
                JsonNode value = document.path(field);
                if (!value.isNumber() && !value.isTextual()) return false;
                return within(value, bounds, "gte", c -> c >= 0) && within(value, bounds, "gt", c -> c > 0)
                        && within(value, bounds, "lte", c -> c <= 0) && within(value, bounds, "lt", c -> c < 0);
            }
            default:
                throw new IllegalArgumentException("query type not supported by the stand-in: " + type);
        }
    }

    private static boolean within(JsonNode value, JsonNode bounds, String key, java.util.function.IntPredicate test) {
        if (!bounds.has(key)) return true;
        JsonNode bound = bounds.get(key);
        int comparison = value.isNumber() && bound.isNumber()
                ? Double.compare(value.asDouble(), bound.asDouble()) : value.asText().compareTo(bound.asText());
        return test.test(comparison);
    }

    private static List<JsonNode> list(JsonNode node) {
        List<JsonNode> list = new ArrayList<>();
        if (node.isArray()) node.forEach(list::add);
        else if (!node.isMissingNode() && !node.isNull()) list.add(node);
        return list;
    }

    /** The decoded parameters of a query string (empty for null). */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
