// Stand-in for the company's REST services and the bot API, not part of the product (see README).
package com.renririx.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the company's REST services, not part of the product. One server answers, each
 * under its own path prefix, exactly the calls the library's connectors and the Spark job make:
 *   /configuration  (ConfigurationConnector)        /dom         (DomCorpusConfigConnector)
 *   /tagging        (MessageTaggingConnector)       /prediction  (PredictionConnector, OAuth2PredictionConnector)
 *   /categorizer    (QuestionCategorizerConnector)  /chat-service (ChatServiceConnector)
 *   /chat-server    (ChatServerConnector)           /bot-api     (the job's BOT_API_URL)
 * Its data is held in memory, loaded from a JSON seed (see stubs/seed/services-seed.json), and
 * changed by the calls that change it. Tokens, sentiment, categories and predictions are computed
 * from the request and the seed's words. Requests need HTTP Basic credentials from the seed's
 * "users", or a bearer token from its "bearerTokens"; unknown ids and tokens answer 404 with a
 * wrapper body whose description says what was missing.
 *
 * Start: java -cp stubs.jar com.renririx.stubs.ServicesStub [port] [seed.json]   (default 8090)
 */
public class ServicesStub {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode data;
    private final HttpServer server;

    public ServicesStub(int port, JsonNode seed) throws IOException {
        data = seed.deepCopy();
        for (String key : new String[] {"users", "chatServerParameters", "categoryGroups", "categoryKeywords", "edits",
                "whConfigs", "chatServerRequests", "untrainedIntentions", "sentimentWords"}) {
            if (!data.has(key)) data.putObject(key);
        }
        for (String key : new String[] {"accounts", "cases", "bots", "intentions", "topics", "domAccounts", "dictionary", "bearerTokens"}) {
            if (!data.has(key)) data.putArray(key);
        }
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

    /** The live data, for looking at what the calls changed. */
    public ObjectNode data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        JsonNode seed = args.length > 1 ? MAPPER.readTree(new File(args[1])) : MAPPER.createObjectNode();
        ServicesStub stub = new ServicesStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090, seed);
        System.out.println("Services stand-in listening on 127.0.0.1:" + stub.getPort());
    }

    /** A reply: HTTP status and body. */
    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/", 2);
        String service = parts[0];
        String path = "/" + (parts.length > 1 ? parts[1] : "");
        Map<String, String> params = ElasticsearchStub.query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean old = service.equals("dom") || service.equals("tagging");
        Reply reply;
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"), service)) {
                reply = wrap(old, 401, "Bad credentials", null);
            } else {
                reply = route(service, exchange.getRequestMethod(), path, params, body);
            }
        } catch (NotFound e) {
            reply = wrap(old, 404, e.getMessage(), null);
        } catch (Exception e) {
            reply = wrap(old, 400, String.valueOf(e.getMessage()), null);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean authorized(String header, String service) {
        if (service.equals("chat-server")) return true;
        if (header == null) return false;
        if (header.startsWith("Bearer ")) {
            for (JsonNode token : data.get("bearerTokens")) if (token.asText().equals(header.substring(7))) return true;
            return false;
        }
        if (!header.startsWith("Basic ")) return false;
        String[] userPass = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonNode password = data.get("users").get(userPass[0]);
        return password != null && userPass.length == 2 && password.asText().equals(userPass[1]);
    }

    private Reply route(String service, String method, String path, Map<String, String> params, String body) throws IOException {
        switch (service) {
            case "configuration":
                return ok(false, configuration(path));
            case "dom":
                return ok(true, dom(method, path, params, body));
            case "tagging":
                return ok(true, tagging(path, params, body));
            case "prediction":
                return ok(false, prediction(path, params, body));
            case "categorizer":
                return ok(false, categorize(params));
            case "chat-service":
                return ok(false, chatService(method, params, body));
            case "chat-server":
                data.with("chatServerRequests").set(params.get("access_token"), MAPPER.readTree(body));
                return new Reply(200, "\"OK\"");
            case "bot-api": {
                String bot = path.split("/")[1];
                ObjectNode reply = MAPPER.createObjectNode();
                reply.set("data", data.get("untrainedIntentions").has(bot) ? data.get("untrainedIntentions").get(bot) : MAPPER.createArrayNode());
                return new Reply(200, reply.toString());
            }
            default:
                throw new NotFound("No service at /" + service);
        }
    }

    // ---- configuration service ----

    private JsonNode configuration(String path) {
        String[] p = path.replaceAll("/+$", "").split("/");
        if (path.equals("/v1.0/account/")) return data.get("accounts");
        if (path.equals("/v1.0/bot/")) return data.get("bots");
        if (path.equals("/v1.0/topic/full-topic")) return data.get("topics");
        if (p.length == 5 && p[2].equals("bot") && p[4].equals("intention")) {
            find("bots", "botId", p[3], "Bot");
            return filter("intentions", "botId", p[3]);
        }
        if (p[2].equals("account") && p.length == 4) return find("accounts", "accountId", p[3], "Account");
        if (p[2].equals("account") && p.length == 5 && p[4].equals("full-topic")) {
            find("accounts", "accountId", p[3], "Account");
            return filter("topics", "accountId", p[3]);
        }
        if (p[2].equals("account") && p[3].equals("access-token")) {
            JsonNode account = find("accounts", "accessToken", p[4], "Account of access token");
            if (p.length == 5) return account;
            ArrayNode details = MAPPER.createArrayNode();
            for (JsonNode access : account.path("availableBot")) {
                String botId = access.get("botId").asText();
                ObjectNode detail = details.addObject();
                detail.put("botId", botId).put("botName", find("bots", "botId", botId, "Bot").path("name").asText());
                ObjectNode names = detail.putObject("intentionNameToIdMap");
                for (JsonNode intention : filter("intentions", "botId", botId)) names.put(intention.get("name").asText(), intention.get("intentionId").asText());
            }
            return details;
        }
        if (p[2].equals("case")) {
            boolean defaultCase = p[3].equals("default-case");
            String accountId = find("accounts", "accessToken", p[p.length - 1], "Account of access token").get("accountId").asText();
            ArrayNode cases = MAPPER.createArrayNode();
            for (JsonNode c : filter("cases", "accountId", accountId)) if (c.path("defaultCase").asBoolean() == defaultCase) cases.add(c);
            return cases;
        }
        if (p[2].equals("chat-server-parameter")) {
            String accountId = find("accounts", "accessToken", p[4], "Account of access token").get("accountId").asText();
            JsonNode parameter = data.get("chatServerParameters").get(accountId);
            if (parameter == null) throw new NotFound("Chat server parameter not found");
            return parameter;
        }
        throw new NotFound("Unknown path " + path);
    }

    // ---- DOM corpus service ----

    private JsonNode dom(String method, String path, Map<String, String> params, String body) throws IOException {
        if (path.equals("/v1.0/account")) return filter("domAccounts", "status", "active");
        if (path.startsWith("/v1.0/account/find-by-")) {
            String kind = path.substring("/v1.0/account/find-by-".length());
            if (kind.equals("id")) return find("domAccounts", "id", params.get("id"), "DOM account");
            return find("domAccounts", tokenField(kind.replace("-access-token", "")), params.get("access-token"), "DOM account of access token");
        }
        if (path.startsWith("/v1.0/account/regenerate-")) {
            String kind = path.substring("/v1.0/account/regenerate-".length()).replace("-access-token", "");
            ObjectNode account = (ObjectNode) find("domAccounts", "id", params.get("id"), "DOM account");
            String token = UUID.randomUUID().toString();
            account.put(tokenField(kind), token);
            return MAPPER.getNodeFactory().textNode(token);
        }
        String domId = params.get("account");
        find("domAccounts", "id", domId, "DOM account");
        ArrayNode groups = data.with("categoryGroups").withArray(domId);
        ArrayNode keywords = data.with("categoryKeywords").withArray(domId);
        switch (path) {
            case "/v2.0/category/get-account-category":
                return groups;
            case "/v2.0/category/add-category-group":
                int level = groups.size();
                groups.addObject().put("level", level).put("groupName", params.get("groupName")).putArray("categories");
                return MAPPER.getNodeFactory().textNode("Category level added");
            case "/v2.0/category/delete-latest-category-group":
                if (groups.size() == 0) throw new NotFound("No category level to delete");
                groups.remove(groups.size() - 1);
                return MAPPER.getNodeFactory().textNode("Category level deleted");
            case "/v2.0/category/rename-category-group":
                ((ObjectNode) group(groups, params)).put("groupName", params.get("newGroupName"));
                return MAPPER.getNodeFactory().textNode("Category level renamed");
            case "/v2.0/category/add-category":
                ((ArrayNode) group(groups, params).get("categories")).add(params.get("category"));
                return MAPPER.getNodeFactory().textNode("Category added");
            case "/v2.0/category/delete-category":
                if (!removeIf((ArrayNode) group(groups, params).get("categories"), c -> c.asText().equals(params.get("category")))) {
                    throw new NotFound("Category not found");
                }
                return MAPPER.getNodeFactory().textNode("Category deleted");
            case "/v2.0/category/get-keyword-from-category": {
                ArrayNode found = MAPPER.createArrayNode();
                for (JsonNode k : keywords) if (sameCategory(k, params.get("category"), params.get("level"))) found.add(k);
                return found;
            }
            default: {
                JsonNode keyword = MAPPER.readTree(body);
                String id = keyword.get("id").asText().toLowerCase();
                boolean removed = removeIf(keywords, k -> k.get("id").asText().equalsIgnoreCase(id)
                        && sameCategory(k, keyword.get("category").asText(), keyword.path("level").asText("0")));
                if (path.endsWith("delete-keyword-from-category") || path.endsWith("update-keyword-in-category")) {
                    if (!removed) throw new NotFound("Keyword not found");
                    if (path.endsWith("delete-keyword-from-category")) return MAPPER.getNodeFactory().textNode("Keyword deleted");
                }
                ((ObjectNode) keyword).put("id", id);
                keywords.add(keyword);
                return MAPPER.getNodeFactory().textNode("Keyword saved");
            }
        }
    }

    private static String tokenField(String kind) {
        switch (kind) {
            case "sentiment-analyzer":
                return "sentimentAnalyzerAccessToken";
            case "tokenizer":
                return "tokenizerAccessToken";
            default:
                return "categorizerAccessToken";
        }
    }

    private static JsonNode group(ArrayNode groups, Map<String, String> params) {
        for (JsonNode g : groups) if (g.get("level").asText().equals(params.get("level"))) return g;
        throw new NotFound("Category level " + params.get("level") + " not found");
    }

    private static boolean sameCategory(JsonNode keyword, String category, String level) {
        return keyword.path("category").asText().equals(category) && keyword.path("level").asText("0").equals(level);
    }

    // ---- message tagging service ----

    private JsonNode tagging(String path, Map<String, String> params, String text) {
        String domId = params.get("brand");
        if (domId != null) find("domAccounts", "id", domId, "DOM account");
        List<String> tokens = tokenize(text, domId);
        if (path.equals("/v1.0/tokenize")) return MAPPER.valueToTree(tokens);
        if (path.equals("/v1.0/sentiment")) {
            double score = 0;
            for (String token : tokens) score += data.get("sentimentWords").path(token.toLowerCase()).asDouble(0);
            return MAPPER.getNodeFactory().numberNode(score);
        }
        if (path.equals("/v1.0/categorize")) {
            ArrayNode categories = MAPPER.createArrayNode();
            for (JsonNode keyword : data.with("categoryKeywords").withArray(domId)) {
                String category = keyword.path("category").asText();
                if (keyword.path("level").asText("0").equals(params.get("level")) && tokens.contains(keyword.get("id").asText())
                        && !contains(categories, category)) categories.add(category);
            }
            return categories;
        }
        throw new NotFound("Unknown path " + path);
    }

    /** Longest dictionary word first; white space separates tokens; unmatched runs stay whole. */
    private List<String> tokenize(String text, String domId) {
        List<String> words = new ArrayList<>();
        for (JsonNode w : data.get("dictionary")) words.add(w.asText().toLowerCase());
        if (domId != null) for (JsonNode k : data.with("categoryKeywords").withArray(domId)) words.add(k.get("id").asText());
        List<String> tokens = new ArrayList<>();
        StringBuilder unknown = new StringBuilder();
        String lower = text.toLowerCase();
        int i = 0;
        while (i < text.length()) {
            String match = null;
            for (String w : words) if (lower.startsWith(w, i) && (match == null || w.length() > match.length())) match = w;
            if (match != null || Character.isWhitespace(text.charAt(i))) {
                if (unknown.length() > 0) tokens.add(unknown.toString());
                unknown.setLength(0);
                if (match != null) tokens.add(text.substring(i, i + match.length()));
                i += match != null ? match.length() : 1;
            } else {
                unknown.append(text.charAt(i++));
            }
        }
        if (unknown.length() > 0) tokens.add(unknown.toString());
        return tokens;
    }

    // ---- prediction service ----

    private JsonNode prediction(String path, Map<String, String> params, String body) throws IOException {
        String[] p = path.split("/");
        String text = params.get("message");
        JsonNode account = p[3].equals("account") ? find("accounts", "accountId", p[4], "Account")
                : find("accounts", "accessToken", p[4], "Account of access token");
        String accountId = account.get("accountId").asText();
        ObjectNode edits = data.with("edits").with(accountId).with(text);
        if (p[5].equals("edit")) {
            for (JsonNode edit : MAPPER.readTree(body)) edits.put(edit.get("botId").asText(), edit.get("intentionId").asText());
            return MAPPER.getNodeFactory().textNode("OK");
        }
        List<String> tokens = tokenize(text, null);
        ObjectNode message = MAPPER.createObjectNode();
        long now = System.currentTimeMillis();
        message.put("text_th", text).put("created_at_l", now).put("updated_at_l", now).set("words_ss", MAPPER.valueToTree(tokens));
        for (JsonNode access : account.path("availableBot")) {
            String botId = access.get("botId").asText();
            Map<String, Double> scores = new LinkedHashMap<>();
            Map<String, String> names = new LinkedHashMap<>();
            double total = 0;
            for (JsonNode intention : filter("intentions", "botId", botId)) {
                double score = 0;
                for (JsonNode keyword : intention.path("keywords")) if (tokens.contains(keyword.asText())) score++;
                scores.put(intention.get("intentionId").asText(), score);
                names.put(intention.get("intentionId").asText(), intention.get("name").asText());
                total += score;
            }
            String best = "empty";
            ObjectNode probability = message.putObject(botId + "_probability");
            for (Map.Entry<String, Double> score : scores.entrySet()) {
                probability.put(score.getKey(), total == 0 ? 0 : score.getValue() / total);
                if (score.getValue() > 0 && (best.equals("empty") || score.getValue() > scores.get(best))) best = score.getKey();
            }
            message.put(botId + "_s", best);
            String chosen = edits.has(botId) ? edits.get(botId).asText() : best;
            if (edits.has(botId)) message.put(botId + "_user_s", chosen);
            message.put(botId + "_final_s", chosen).put(botId + "_final_readable_s", names.getOrDefault(chosen, chosen));
        }
        return message;
    }

    // ---- question categorizer ----

    private JsonNode categorize(Map<String, String> params) {
        String accountId = find("accounts", "accessToken", params.get("access-token"), "Account of access token").get("accountId").asText();
        ArrayNode results = MAPPER.createArrayNode();
        for (String text : params.get("text").split(",")) {
            Map<String, Double> scores = new LinkedHashMap<>();
            for (JsonNode topic : filter("topics", "accountId", accountId)) {
                double score = 0;
                for (JsonNode keyword : topic.path("keywords")) if (text.toLowerCase().contains(keyword.asText().toLowerCase())) score++;
                scores.put(topic.get("name").asText(), score);
            }
            double total = scores.values().stream().mapToDouble(Double::doubleValue).sum();
            ObjectNode result = results.addObject();
            result.put("text", text);
            ArrayNode probabilities = result.putArray("predictionProbability");
            String best = null;
            for (Map.Entry<String, Double> score : scores.entrySet()) {
                probabilities.addObject().put("category", score.getKey()).put("probability", total == 0 ? 0 : score.getValue() / total);
                if (score.getValue() > 0 && (best == null || score.getValue() > scores.get(best))) best = score.getKey();
            }
            result.put("predictionResult", best);
        }
        return results;
    }

    // ---- chat service ----

    private JsonNode chatService(String method, Map<String, String> params, String body) throws IOException {
        if (method.equals("DELETE")) {
            ObjectNode configs = data.with("whConfigs");
            String accountId = params.get("account-id");
            if (!configs.has(accountId)) throw new NotFound("No WH config for account " + accountId);
            if (params.containsKey("topic-id")) {
                if (((ObjectNode) configs.get(accountId)).remove(params.get("topic-id")) == null) throw new NotFound("No WH config for topic");
            } else {
                configs.remove(accountId);
            }
            return MAPPER.getNodeFactory().textNode("OK");
        }
        JsonNode topic = MAPPER.readTree(body);
        data.with("whConfigs").with(topic.get("accountId").asText()).set(topic.get("id").asText(), topic);
        return MAPPER.getNodeFactory().textNode("OK");
    }

    // ---- helpers ----

    private JsonNode find(String collection, String field, String value, String what) {
        for (JsonNode item : data.get(collection)) if (item.path(field).asText().equals(value)) return item;
        throw new NotFound(what + " not found: " + value);
    }

    private ArrayNode filter(String collection, String field, String value) {
        ArrayNode found = MAPPER.createArrayNode();
        for (JsonNode item : data.get(collection)) if (item.path(field).asText().equalsIgnoreCase(value)) found.add(item);
        return found;
    }

    private static boolean contains(ArrayNode array, String value) {
        for (JsonNode item : array) if (item.asText().equals(value)) return true;
        return false;
    }

    private static boolean removeIf(ArrayNode array, java.util.function.Predicate<JsonNode> test) {
        boolean removed = false;
        for (Iterator<JsonNode> it = array.iterator(); it.hasNext(); ) {
            if (test.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static Reply ok(boolean old, JsonNode payload) {
        return wrap(old, 200, "OK", payload);
    }

    /** ResultWrapper {status, description, data}, or OldRestResultWrapper {code, status, message, description}. */
    private static Reply wrap(boolean old, int status, String description, JsonNode payload) {
        ObjectNode body = MAPPER.createObjectNode();
        if (old) {
            body.put("code", status).put("status", statusName(status)).put("description", description);
            if (payload != null) body.set("message", payload);
        } else {
            body.put("status", status).put("description", description);
            if (payload != null) body.set("data", payload);
        }
        return new Reply(status, body.toString());
    }

    private static String statusName(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 401:
                return "UNAUTHORIZED";
            case 404:
                return "NOT_FOUND";
            default:
                return "BAD_REQUEST";
        }
    }
}
