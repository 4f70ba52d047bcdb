/*
 * Drives each connector class as a caller would, against an HTTP server seeded from a JSON file
 * and started fresh on a free port before every test. Each test builds connectors on a service
 * path under that server and asserts the returned data; for write calls it reads the server's
 * recorded data back. Two tests start servers of their own, one using TLS with a self-signed
 * certificate and one returning crafted bodies, to check how failures become an ErrorCodeException
 * with a status and message. Test order does not matter, because setup and teardown restart the
 * seeded server.
 */
package com.renririx.sherlock.datamodel.connector;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renririx.dom.datamodel.corpus.account.AccountResponse;
import com.renririx.dom.datamodel.corpus.category.CategoryGroupDetail;
import com.renririx.dom.datamodel.corpus.category.DictionaryBusiness;
import com.renririx.sherlock.datamodel.categorizer.CategoryPredictionResult;
import com.renririx.sherlock.datamodel.configuration.account.ChatServerParameter;
import com.renririx.sherlock.datamodel.configuration.bot.BotFullDetail;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.prediction.IntentionPrediction;
import com.renririx.sherlock.datamodel.prediction.Message;
import com.renririx.sherlock.datamodel.rulebaseanswer.FullTopic;
import com.renririx.stubs.ServicesStub;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.springframework.http.HttpStatus;

import static org.junit.Assert.*;

/**
 * The connectors as a caller uses them, against the services stand-in.
 */
public class ConnectorTest {

    /**
     * Replaced in every setup; write tests inspect its recorded data through data().
     */
    private ServicesStub stub;
    /**
     * Base URL carrying the server's chosen port; each connector is given this plus its own
     * service path.
     */
    private String root;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, and the seed path is resolved relative to the
        // working directory's parent.
        stub = new ServicesStub(0, new ObjectMapper().readTree(new File("../stubs/seed/services-seed.json")));
        root = "http://127.0.0.1:" + stub.getPort();
    }

    @After
    public void stop() {
        // Runs after every test, including the last test, which has already stopped the server
        // partway through.
        stub.stop();
    }

    @Test
    public void configurationClientReadsAccountsCasesBotsTopicsAndParameters() throws Exception {
        // Reads accounts, cases, bots, topics and chat parameters from the seed; access tokens
        // such as token-acc1 resolve to their account.
        ConfigurationConnector configuration = new ConfigurationConnector(root + "/configuration", "svc", "secret");
        assertEquals(2, configuration.getAllAccount().size());
        assertEquals("SHOP", configuration.getAccount("acc1").getName().toUpperCase());
        assertEquals("acc1", configuration.getAccountFromAccessToken("token-acc1").getAccountId());
        // Cases fetched by access token come back split into the default case and all the others.
        assertEquals("case1", configuration.getCaseExcludeDefaultCaseFromAccessToken("token-acc1").get(0).getId());
        assertEquals("case-default", configuration.getDefaultCaseFromAccessToken("token-acc1").get(0).getId());
        assertEquals(2, configuration.getAllBot().size());
        assertEquals("price", configuration.getBotIntention("bot1").get(0).getName());
        assertEquals(2, configuration.getFullTopic().size());
        List<FullTopic> topics = configuration.getFullTopicFromAccount("acc1");
        assertTrue(topics.get(0).isMessageMatch("fast delivery please"));
        BotFullDetail detail = configuration.getBotFullDetailFromAccessToken("token-acc1").get(0);
        // The bot detail maps each intention name to its intention id.
        assertEquals("i-greeting", detail.getIntentionNameToIdMap().get("greeting"));
        assertEquals("Shop bot", configuration.getChatServerParameterFromAccessToken("token-acc1").getBotName());
    }

    @Test
    public void domAccountClientFindsAccountsAndRegeneratesTokens() throws Exception {
        DomCorpusConfigConnector dom = new DomCorpusConfigConnector(root + "/dom", "svc", "secret");
        // Only dom1 is in the seed, so the unfiltered account list has one id.
        assertEquals(Collections.singletonList("dom1"), dom.getDOMAccount().stream().map(AccountResponse::getId).collect(Collectors.toList()));
        assertEquals("retail", dom.getDOMAccount("dom1").getBusiness());
        assertEquals("dom1", dom.getDOMAccountFromSentimentAnalyerAccessToken("sent-dom1").getId());
        assertEquals("dom1", dom.getDOMAccountFromTokenizerAccessToken("tok-dom1").getId());
        assertEquals("dom1", dom.getDOMAccountFromCategorizerAccessToken("cat-dom1").getId());

        // Each regeneration returns the new token, which then resolves to the account, while the
        // old tokenizer token now fails with 404.
        String sentiment = dom.regenerateSentimentAnalyzerAccessToken("dom1");
        String tokenizer = dom.regenerateTokenizerAccessToken("dom1");
        String categorizer = dom.regenerateCategorizerAccessToken("dom1");
        assertEquals("dom1", dom.getDOMAccountFromSentimentAnalyerAccessToken(sentiment).getId());
        assertEquals("dom1", dom.getDOMAccountFromTokenizerAccessToken(tokenizer).getId());
        assertEquals("dom1", dom.getDOMAccountFromCategorizerAccessToken(categorizer).getId());
        ErrorCodeException old = assertThrows(ErrorCodeException.class, () -> dom.getDOMAccountFromTokenizerAccessToken("tok-dom1"));
        assertEquals(HttpStatus.NOT_FOUND, old.getStatus());
    }

    @Test
    public void domCategoryClientManagesLevelsCategoriesAndKeywords() throws Exception {
        DomCorpusConfigConnector dom = new DomCorpusConfigConnector(root + "/dom", "svc", "secret");
        // The steps run in order: a level must exist before it is renamed or given categories, and
        // a keyword needs its category.
        dom.addCategoryLevel("dom1", "brand");
        dom.renameCategoryLevel("dom1", 1, "maker");
        dom.addCategory("dom1", 1, "apple");
        // The added level is at index 1, and index 0 is the level the account already had, which
        // is why one level remains after deletion.
        CategoryGroupDetail level = dom.getAllLevelCategory("dom1").get(1);
        assertEquals("maker", level.getGroupName());
        assertEquals(Collections.singletonList("apple"), level.getCategories());

        // The keyword is added as Mac and updated as mac, and only one keyword results, so the
        // update reaches the same entry.
        dom.addCategoryKeyword("dom1", new DictionaryBusiness("Mac", "apple", 1, 0.5));
        dom.updateCategoryKeyword("dom1", new DictionaryBusiness("mac", "apple", 1, 0.9));
        List<DictionaryBusiness> keywords = dom.getKeywordFromCategory("dom1", 1, "apple");
        assertEquals(1, keywords.size());
        assertEquals(0.9, keywords.get(0).getValue(), 1e-9);
        dom.deleteCategoryKeyword("dom1", keywords.get(0));
        assertTrue(dom.getKeywordFromCategory("dom1", 1, "apple").isEmpty());

        dom.deleteCategory("dom1", 1, "apple");
        assertTrue(dom.getAllLevelCategory("dom1").get(1).getCategories().isEmpty());
        // deleteCategoryLevel takes no level number; here it removes the added level and leaves
        // one.
        dom.deleteCategoryLevel("dom1");
        assertEquals(1, dom.getAllLevelCategory("dom1").size());
    }

    @Test
    public void taggingClientTokenizesScoresAndCategorizes() throws Exception {
        MessageTaggingConnector tagging = new MessageTaggingConnector(root + "/tagging", "svc", "secret");
        // Without a DOM id the message is split into three tokens.
        assertEquals(Arrays.asList("ราคา", "เท่าไหร่", "ครับ"), tagging.tokenizeMessage("ราคาเท่าไหร่ครับ"));
        // The DOM account's own keywords take part only when its id is sent.
        assertEquals(Arrays.asList("ราคา", "ดี"), tagging.tokenizeMessage("ราคาดี"));
        // With dom1 the whole phrase comes back as a single token.
        assertEquals(Collections.singletonList("ราคาดี"), tagging.tokenizeMessage("ราคาดี", "dom1"));
        // The sentiment score is returned as a double, here 3.0 under dom1.
        assertEquals(3.0, tagging.sentimentAnalyzeMessage("ดีมาก", "dom1"), 1e-9);
        // Categorization takes a level number and a DOM id and returns category names.
        assertEquals(Collections.singletonList("phone"), tagging.categorizeMessage("ไอโฟนราคา", 0, "dom1"));
    }

    @Test
    public void postsWithWrongCredentialsReportTheServersDescription() {
        // Only the password differs from the working connectors, so the server's authentication is
        // what rejects these requests.
        MessageTaggingConnector tagging = new MessageTaggingConnector(root + "/tagging", "svc", "wrong");
        ErrorCodeException tokenize = assertThrows(ErrorCodeException.class, () -> tagging.tokenizeMessage("ราคา"));
        assertEquals(HttpStatus.UNAUTHORIZED, tokenize.getStatus());
        // The tagging connector keeps the 401 status and uses the server's description as the
        // exact message.
        assertEquals("Bad credentials", tokenize.getMessage());
        assertEquals("Bad credentials", assertThrows(ErrorCodeException.class, () -> tagging.categorizeMessage("ราคา", 0, "dom1")).getMessage());
        ErrorCodeException whConfig = assertThrows(ErrorCodeException.class,
                () -> new ChatServiceConnector(root + "/chat-service", "svc", "wrong").updateWhConfig("acc1", new FullTopic()));
        // The chat service connector reports the same rejection as 500, with the description
        // inside a longer message.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, whConfig.getStatus());
        assertTrue(whConfig.getMessage().contains("Bad credentials"));
    }

    @Test
    public void predictionClientsPredictAndKeepEdits() throws Exception {
        PredictionConnector prediction = new PredictionConnector(root + "/prediction", "svc", "secret");
        Message message = prediction.predictMessageIntention("acc1", "ราคาเท่าไหร่");
        // A prediction returns a Message keyed by bot id, and getBotIntention gives the intention
        // id.
        assertEquals("i-price", message.getBotIntention("bot1"));
        // The readable variant gives the intention name instead of its id.
        assertEquals("greeting", prediction.predictMessageIntentionWithAccessToken("token-acc1", "สวัสดี").getBotReadableIntention("bot1"));
        assertEquals("i-where", prediction.predictMessageGeneralIntention("อยู่ที่ไหน").getBotIntention("59af852b43d4df06bf7a6a57"));
        assertEquals("what", prediction.predictWHQuestion("นี่คืออะไร").getWh());

        // An edit is stored against the account and the message, so predicting the same message
        // again shows it as both the user's and the final intention.
        prediction.editPrediction(Collections.singletonList(new IntentionPrediction("bot1", "i-greeting")), "acc1", "ราคาเท่าไหร่");
        Message edited = prediction.predictMessageIntention("acc1", "ราคาเท่าไหร่");
        assertEquals("i-greeting", edited.getUserBotIntention("bot1"));
        assertEquals("i-greeting", edited.getFinalBotIntention("bot1"));

        // The OAuth2 connector takes a bearer token instead of a user and password; a token the
        // server rejects comes back as 500.
        OAuth2PredictionConnector oauth = new OAuth2PredictionConnector(root + "/prediction", "oauth-token-1");
        assertEquals("i-price", oauth.predictMessageIntention("acc1", "ราคา").getBotIntention("bot1"));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR,
                assertThrows(ErrorCodeException.class, () -> new OAuth2PredictionConnector(root + "/prediction", "wrong").predictMessageIntention("acc1", "ราคา")).getStatus());
    }

    @Test
    public void questionCategorizerPicksTheTopicWhoseKeywordsOccur() throws Exception {
        QuestionCategorizerConnector categorizer = new QuestionCategorizerConnector(root + "/categorizer", "svc", "secret");
        // Each input sentence gets one result in the same order, and the second one has
        // probability 1.0 as its first listed entry.
        List<CategoryPredictionResult> results = categorizer.getPrediction(Arrays.asList("payment by card", "delivery time"), "token-acc1", "price");
        assertEquals("payment", results.get(0).getPredictionResult());
        assertEquals("delivery", results.get(1).getPredictionResult());
        assertEquals(1.0, results.get(1).getPredictionProbability().get(0).getProbability(), 1e-9);
    }

    @Test
    public void chatClientsSendParametersAndWhConfigs() throws Exception {
        ChatServerParameter parameter = new ChatServerParameter("acc1");
        parameter.setBotName("Helper");
        // The base URL is passed on every call; the server records the body under the access
        // token, with the bot name stored as bot_name.
        new ChatServerConnector().updateChatServerParameter(root + "/chat-server", "token-acc1", parameter);
        assertEquals("Helper", stub.data().get("chatServerRequests").get("token-acc1").get("bot_name").asText());

        ChatServiceConnector chat = new ChatServiceConnector(root + "/chat-service", "svc", "secret");
        FullTopic topic = new FullTopic();
        topic.setId("topic1");
        topic.setAccountId("acc1");
        // The config is written, then one topic is removed, then the whole account entry; the
        // server's recorded whConfigs show each step.
        chat.updateWhConfig("acc1", topic);
        assertTrue(stub.data().get("whConfigs").get("acc1").has("topic1"));
        chat.removeWhConfig("acc1", "topic1");
        assertFalse(stub.data().get("whConfigs").get("acc1").has("topic1"));
        chat.removeWhConfig("acc1");
        assertFalse(stub.data().get("whConfigs").has("acc1"));
    }

    @Test
    public void connectorsRefuseAServerWhoseCertificateIsNotTrusted() throws Exception {
        // Creates and then deletes the temp file, so that keytool can create the keystore at that
        // path itself.
        File store = File.createTempFile("server", ".p12");
        assertTrue(store.delete());
        // Runs the JDK's keytool to make a self-signed RSA key pair for the loopback host; an exit
        // code of 0 means the store was written.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "server",
                "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The server needs only key managers, which present the self-signed certificate; the nulls
        // select the default trust managers and randomness.
        context.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // Every request gets a 200 wrapper body, so any failure can only come from the TLS
        // handshake.
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":200,\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String https = "https://127.0.0.1:" + server.getAddress().getPort();
            // A self-signed certificate is refused before credentials, tokens or messages are sent.
            for (ThrowingRunnable call : Arrays.<ThrowingRunnable>asList(
                    () -> new PredictionConnector(https, "svc", "secret").predictMessageIntention("acc1", "x"),
                    () -> new OAuth2PredictionConnector(https, "oauth-token-1").predictMessageIntention("acc1", "x"),
                    () -> new QuestionCategorizerConnector(https, "svc", "secret").getPrediction(Collections.singletonList("x"), "token-acc1", "price"),
                    () -> new ChatServiceConnector(https, "svc", "secret").removeWhConfig("acc1"),
                    () -> new ChatServerConnector().updateChatServerParameter(https, "token-acc1", new ChatServerParameter("acc1")),
                    () -> new ConfigurationConnector(https, "svc", "secret").getAllBot())) {
                // Each connector's exception carries the JDK's PKIX path-building failure text, so
                // the handshake error reaches the caller wrapped in ErrorCodeException.
                assertTrue(assertThrows(ErrorCodeException.class, call).getMessage().contains("PKIX path building failed"));
            }
        } finally {
            // Stops the server and removes the keystore even when an assertion fails.
            server.stop(0);
            store.delete();
        }
    }

    @Test
    public void connectorErrorPathsReportErrorCodeExceptions() throws Exception {
        ConfigurationConnector configuration = new ConfigurationConnector(root + "/configuration", "svc", "secret");
        // A 4xx with a wrapper body: its description and the HTTP status are kept.
        ErrorCodeException described = assertThrows(ErrorCodeException.class, () -> configuration.getBotFullDetailFromAccessToken("nope"));
        assertEquals(HttpStatus.NOT_FOUND, described.getStatus());
        // The description becomes the message exactly, with no prefix added.
        assertEquals("Account of access token not found: nope", described.getMessage());
        // Other calls report a 4xx as 500 with the body text.
        ErrorCodeException plain = assertThrows(ErrorCodeException.class, () -> configuration.getAccount("nope"));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, plain.getStatus());
        assertTrue(plain.getMessage().contains("Account not found: nope"));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body depends on the path: bot-detail gets non-JSON text, dom gets a body with
            // code 404, tagging gets status NOT_FOUND, and every other path gets status 503 with
            // the description busy.
            byte[] body = (path.contains("bot-detail") ? "not json" : path.startsWith("/dom") ? "{\"code\":404,\"status\":\"NOT_FOUND\"}"
                    : path.startsWith("/tagging") ? "{\"status\":\"NOT_FOUND\"}" : "{\"status\":503,\"description\":\"busy\"}").getBytes(StandardCharsets.UTF_8);
            // Only bot-detail is sent with HTTP 404; every other path gets 200, so those failures
            // come from the body alone.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("bot-detail") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String oddRoot = "http://127.0.0.1:" + server.getAddress().getPort();
            ConfigurationConnector odd = new ConfigurationConnector(oddRoot, "svc", "secret");
            // A body status other than 200 fails the call even though HTTP said 200, with that status.
            ErrorCodeException bodyStatus = assertThrows(ErrorCodeException.class, odd::getAllBot);
            assertEquals(HttpStatus.SERVICE_UNAVAILABLE, bodyStatus.getStatus());
            // The connector's own message replaces the body's description, busy.
            assertEquals("Failed to request for bot information", bodyStatus.getMessage());
            // The DOM and tagging connectors take 404 from the body even though HTTP said 200.
            assertEquals(HttpStatus.NOT_FOUND, assertThrows(ErrorCodeException.class,
                    () -> new DomCorpusConfigConnector(oddRoot + "/dom", "svc", "secret").getAllLevelCategory("dom1")).getStatus());
            assertEquals(HttpStatus.NOT_FOUND, assertThrows(ErrorCodeException.class,
                    () -> new MessageTaggingConnector(oddRoot + "/tagging", "svc", "secret").tokenizeMessage("x")).getStatus());
            // A 4xx whose body is no wrapper keeps the status and passes the raw text on.
            ErrorCodeException raw = assertThrows(ErrorCodeException.class, () -> odd.getBotFullDetailFromAccessToken("t"));
            assertEquals(HttpStatus.NOT_FOUND, raw.getStatus());
            // The raw body follows the prefix with no separator.
            assertEquals("Failed to get bot full detail:not json", raw.getMessage());
        } finally {
            server.stop(0);
        }

        // Stopping the seeded server makes its port refuse connections, and that connection
        // failure becomes a 500 whose message starts with the tokenize prefix.
        stub.stop();
        ErrorCodeException unreachable = assertThrows(ErrorCodeException.class, () -> new MessageTaggingConnector(root + "/tagging", "svc", "secret").tokenizeMessage("x"));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, unreachable.getStatus());
        assertTrue(unreachable.getMessage().startsWith("Failed to tokenize:"));

        DomCorpusConfigConnector dom = new DomCorpusConfigConnector(root + "/dom", "svc", "secret");
        // A null level throws before any request.
        assertThrows(NullPointerException.class, () -> dom.addCategory("dom1", null, "x"));
    }
}
