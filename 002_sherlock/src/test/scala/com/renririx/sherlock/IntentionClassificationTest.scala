/*
 * Runs run-job.sh as a separate process against local Mongo, Elasticsearch, services and S3
 * servers, then checks its exit code, its printed output and the documents it writes back. The
 * companion object starts every server once per class and trains bot1 once from the "train" index.
 * The tests rely on that first training having stored bot1's model in S3. Most tests load the seed
 * messages into an index of their own, so one run's writes are not seen by another test. job
 * builds the job's full argument list from a short one and hands it to rawJob, which launches the
 * script.
 */
package com.renririx.sherlock

import java.io.File
import java.net.{ServerSocket, Socket}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.mongodb.client.MongoClients
import com.renririx.stubs.{ElasticsearchStub, MongoStub, ServicesStub}
import de.bwaldvogel.mongo.MongoServer
import org.apache.commons.io.FileUtils
import org.apache.spark.mllib.classification.LogisticRegressionModel
import org.apache.spark.mllib.linalg.Vectors
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

import scala.collection.JavaConverters._

/**
 * The job started by run-job.sh, as a user starts it, against the stand-ins.
 */
object IntentionClassificationTest {
  /**
   * Parses the seed files and the JSON documents the tests put into the index.
   */
  val mapper = new ObjectMapper()
  /**
   * The intention ids that the assertions expect in the intention_s and intention_final_s fields.
   */
  val price = "5a0000000000000000000001"
  val greeting = "5a0000000000000000000002"
  /**
   * Set in start and read by the tests and by stop.
   */
  var mongo: MongoServer = _
  var es: ElasticsearchStub = _
  var services: ServicesStub = _
  var s3: Process = _
  var s3Port: Int = _
  var s3Data: File = _
  var trainDir: File = _
  var trainOutput: String = _

  /**
   * Binding port 0 lets the OS choose a free port; the socket is closed so the S3 script can bind
   * that port itself.
   */
  def freePort(): Int = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }

  /**
   * The servers start first because job puts their ports into the arguments. The training run must
   * come last, once S3 accepts connections.
   */
  @BeforeClass def start(): Unit = {
    mongo = MongoStub.start(0, "../stubs/seed/mongo-seed.json")
    es = new ElasticsearchStub(0)
    services = new ServicesStub(0, mapper.readTree(new File("../stubs/seed/services-seed.json")))
    s3Port = freePort()
    s3Data = Files.createTempDirectory("s3").toFile
    // inheritIO sends the script's output to the test log.
    s3 = new ProcessBuilder("bash", "../stubs/s3/start.sh", s3Port.toString, s3Data.getPath).inheritIO().start()
    var up = false
    while (!up) {
      Thread.sleep(500)
      // A successful connect counts as up; any exception means wait another 500 ms.
      up = try { new Socket("127.0.0.1", s3Port).close(); true } catch { case _: Exception => false }
    }
    loadMessages("train")
    trainDir = Files.createTempDirectory("train").toFile
    // Arguments: s3 storage, bot1, train on, run off, read and write the "train" index, no range
    // filter.
    val (code, output) = job(trainDir, Seq("s3", "bot1", "true", "false", "train", "train", "false"))
    // The job output is the failure message, so a failed run shows its log.
    assertEquals(output, 0, code)
    trainOutput = output
  }

  @AfterClass def stop(): Unit = {
    s3.destroy()
    es.stop()
    services.stop()
    mongo.shutdown()
  }

  /**
   * The seed file comes in pairs of lines, an action line and then a document line, and the id is
   * taken from the action's index._id. With labelledOnly, a pair is kept only if the document text
   * contains intention_user_s. Because the for pattern filters, a trailing single line that
   * doesn't match Seq(action, document) is skipped.
   */
  def loadMessages(index: String, labelledOnly: Boolean = false): Unit = {
    val lines = Files.readAllLines(Paths.get("../stubs/seed/es-messages.ndjson"), StandardCharsets.UTF_8).asScala
    for (Seq(action, document) <- lines.grouped(2) if !labelledOnly || document.contains("intention_user_s")) {
      es.put(index, mapper.readTree(action).path("index").path("_id").asText(), mapper.readTree(document).asInstanceOf[ObjectNode])
    }
  }

  /** Runs the job with storage, bot, train, run, input, output and filter flag plus extra arguments. */
  def job(dir: File, args: Seq[String], extra: Seq[String] = Nil, label: String = "intention"): (Int, String) = {
    // Exactly seven values are expected; any other count throws a MatchError.
    val Seq(storage, bot, train, run, input, output, filter) = args
    // Fills the fixed arguments around the seven: credentials, the bot-api URL on the services
    // port, the label field name, the Elasticsearch and Mongo addresses, the database "sherlock"
    // and the filter flag last, followed by extra.
    val all = Seq(storage, "S3RVER", "secret", s"http://127.0.0.1:${services.getPort}/bot-api", "svc", "secret", bot, label,
      train, run, s"127.0.0.1:${es.getPort}", input, output, s"127.0.0.1:${mongo.getLocalAddress.getPort}", "", "", "sherlock", "", filter) ++ extra
    rawJob(dir, all)
  }

  /**
   * The script is found by its absolute path from the test's working directory and runs in dir.
   * stderr is merged into stdout, and all output is read before waitFor, so the child never blocks
   * on a full pipe.
   */
  def rawJob(dir: File, args: Seq[String]): (Int, String) = {
    val builder = new ProcessBuilder((Seq("bash", new File("run-job.sh").getAbsolutePath) ++ args).asJava)
      .directory(dir).redirectErrorStream(true)
    builder.environment().put("S3_ENDPOINT", s"127.0.0.1:$s3Port")
    val process = builder.start()
    val output = new String(process.getInputStream.readAllBytes(), StandardCharsets.UTF_8)
    (process.waitFor(), output)
  }

  def source(index: String, id: String): ObjectNode = es.documents(index).get(id)
}

class IntentionClassificationTest {
  import IntentionClassificationTest._

  /**
   * Checks what the training in start left behind: the lookup ids in Mongo, the printed counts,
   * the model files in trainDir and the objects the S3 server wrote under s3Data.
   */
  @Test def trainNumbersIntentionsAndStoresTheModelLocallyAndInS3(): Unit = {
    val client = MongoClients.create(s"mongodb://127.0.0.1:${mongo.getLocalAddress.getPort}")
    try {
      val lookupIds = client.getDatabase("sherlock").getCollection("intention").find().asScala
        .map(d => d.getString("name") -> d.get("lookup_id")).toMap
      // Numbered 1..n in lookup_id order; "others" gets no number.
      assertEquals(Map("price" -> 1, "greeting" -> 2, "others" -> null), lookupIds)
    } finally client.close()
    assertTrue(trainOutput.contains("training count: 4"))
    // Three classes: price as 1, greeting as 2, plus class 0.
    assertTrue(trainOutput.contains("logRegModel num classes: 3"))
    for (name <- Seq("idf_model", "logistic_regression_model")) assertTrue(new File(trainDir, name).length() > 0)
    val stored = new File(s3Data, "example-bucket/sherlock/ml_model/bot1")
    assertTrue(new File(stored, "idf_model._S3rver_object").exists())
    assertTrue(new File(stored, "prediction_model/logistic_regression_model._S3rver_object").exists())
  }

  /**
   * Adds m7, whose account is not the bot's, and m8, from the bot's account with the unknown label
   * "gone", to the seeded documents.
   */
  @Test def runLabelsTheBotsAccountsDocumentsWithTheStoredModel(): Unit = {
    loadMessages("run")
    es.put("run", "m7", mapper.readTree(s"""{"id":"m7","text_th":"สวัสดี","intention_user_s":"gone","prob_s":"0.9","origin_accounts_ss":["another"]}""").asInstanceOf[ObjectNode])
    es.put("run", "m8", mapper.readTree(s"""{"id":"m8","text_th":"สวัสดีครับ","intention_user_s":"gone","prob_s":"0.9","origin_accounts_ss":["5b0000000000000000000001"]}""").asInstanceOf[ObjectNode])
    val (code, output) = job(Files.createTempDirectory("run").toFile, Seq("s3", "bot1", "false", "true", "run", "run", "false"))
    assertEquals(output, 0, code)
    // This line is printed only when training happens, so its absence shows the model was loaded
    // from S3.
    assertFalse("the stored model is used", output.contains("DEBUG: start train"))
    val m5 = source("run", "m5")
    assertEquals(price, m5.get("intention_s").asText())
    assertEquals(price, m5.get("intention_final_s").asText())
    // words_ss holds the tokens of the text as a JSON array.
    assertEquals("[\"ของ\",\"ราคา\",\"เท่าไหร่\"]", m5.get("words_ss").toString)
    assertEquals(greeting, source("run", "m6").get("intention_final_s").asText())
    // A user label stays final.
    assertEquals(greeting, source("run", "m3").get("intention_final_s").asText())
    // An unknown user label and prob_s are dropped; a document of an account without the bot is left alone.
    val m8 = source("run", "m8")
    assertFalse(m8.has("intention_user_s") || m8.has("prob_s"))
    assertEquals(greeting, m8.get("intention_final_s").asText())
    assertTrue(source("run", "m7").has("prob_s"))
  }

  /**
   * With Spark's IDF formula log((m+1)/(df+1)), a single document gives log(2/2)=0 for every term.
   * Only the stored training IDF gives it nonzero features.
   */
  @Test def aOneDocumentRunIsWeighedWithTheTrainingIdf(): Unit = {
    es.put("single", "m5", mapper.readTree(s"""{"id":"m5","text_th":"ของราคาเท่าไหร่","origin_accounts_ss":["5b0000000000000000000001"]}""").asInstanceOf[ObjectNode])
    val (code, output) = job(Files.createTempDirectory("single").toFile, Seq("s3", "bot1", "false", "true", "single", "single", "false"))
    assertEquals(output, 0, code)
    assertEquals(price, source("single", "m5").get("intention_s").asText())
  }

  /**
   * Trains bot2 on the "source" label from two documents, so the class count comes from the labels
   * and not from the documents.
   */
  @Test def sourceLabelsTrainABotWithoutIntentions(): Unit = {
    for ((id, label, text) <- Seq(("s1", "twitter", "ราคาเท่าไหร่"), ("s2", "facebook", "สวัสดีครับ"))) {
      es.put("sources", id, mapper.readTree(s"""{"id":"$id","text_th":"$text","source_user_s":"$label"}""").asInstanceOf[ObjectNode])
    }
    val (code, output) = job(Files.createTempDirectory("sources").toFile, Seq("s3", "bot2", "true", "false", "sources", "sources", "false"), label = "source")
    assertEquals(output, 0, code)
    // Five source classes and class 0.
    assertTrue(output, output.contains("logRegModel num classes: 6"))
  }

  @Test def evaluatePrintsTheAccuracy(): Unit = {
    loadMessages("labelled", labelledOnly = true)
    // Reads "labelled" and names "elsewhere" as the output, which must stay empty: the run only
    // prints its accuracy.
    val (code, output) = job(Files.createTempDirectory("eval").toFile, Seq("s3", "bot1", "false", "true", "labelled", "elsewhere", "false"))
    assertEquals(output, 0, code)
    assertTrue(output, output.contains("Accuracy = 1.0"))
    assertTrue(es.documents("elsewhere").isEmpty)
  }

  /**
   * Deleting the local model first forces a train before the run; the finally block deletes it
   * again so later tests start from the same state.
   */
  @Test def runWithoutAStoredLocalModelTrainsFirst(): Unit = {
    val modelDir = new File("/home/appuser/ml_model/bot1")
    FileUtils.deleteDirectory(modelDir)
    loadMessages("local")
    try {
      val (code, output) = job(Files.createTempDirectory("local").toFile, Seq("local", "bot1", "false", "true", "local", "local", "false"))
      assertEquals(output, 0, code)
      assertTrue(output.contains("DEBUG: start train"))
      assertTrue(new File(modelDir, "idf_model").length() > 0)
      assertTrue(new File(modelDir, "prediction_model/logistic_regression_model").length() > 0)
      assertEquals(price, source("local", "m5").get("intention_s").asText())
    } finally FileUtils.deleteDirectory(modelDir)
  }

  /**
   * One argument prints the usage and exits with 255. Train and run both off exits with 0. With
   * the filter on, a field with one bound, or a non-numeric bound, exits with 255.
   */
  @Test def argumentsAreCheckedBeforeAnyWork(): Unit = {
    val dir = Files.createTempDirectory("args").toFile
    val (few, usage) = rawJob(dir, Seq("s3"))
    assertEquals(255, few)
    assertTrue(usage.contains("Usage: IntentionClassification"))
    assertEquals(0, job(dir, Seq("s3", "bot1", "false", "false", "x", "x", "false"))._1)
    assertEquals(255, job(dir, Seq("s3", "bot1", "true", "false", "x", "x", "true"), Seq("created_at_l", "1"))._1)
    assertEquals(255, job(dir, Seq("s3", "bot1", "true", "false", "x", "x", "true"), Seq("created_at_l", "one", "2"))._1)
  }

  /**
   * Only the two documents inside the inclusive created_at_l range 5 to 6 are read and labelled;
   * m4 lies outside it and gets no intention_s.
   */
  @Test def rangeFilterLimitsTheRunToTheInclusiveRange(): Unit = {
    loadMessages("ranged")
    val (code, output) = job(Files.createTempDirectory("ranged").toFile, Seq("s3", "bot1", "false", "true", "ranged", "ranged", "true"),
      Seq("created_at_l", "5", "6"))
    assertEquals(output, 0, code)
    assertTrue(output.contains("elasticsearchRunRDD count: 2"))
    assertEquals(price, source("ranged", "m5").get("intention_s").asText())
    assertEquals(greeting, source("ranged", "m6").get("intention_s").asText())
    assertFalse(source("ranged", "m4").has("intention_s"))
  }

  @Test def predictPointSkipsUntrainedIntentions(): Unit = {
    // Four classes: lookup ids 1, 2 and 3 have margins 3.0, 1.0 and 2.0 for the single feature.
    val model = new LogisticRegressionModel(Vectors.dense(3.0, 1.0, 2.0), 0.0, 1, 4)
    val features = Vectors.dense(1.0)
    // The second argument lists lookup ids to leave out. An empty list leaves out none, so class
    // 1, with margin 3.0, wins.
    assertEquals(1, IntentionClassification.predictPoint(features, new java.util.ArrayList[Integer](), model).getKey.intValue())
    // Without lookup id 1, id 3 leads on its own margin.
    assertEquals(3, IntentionClassification.predictPoint(features, java.util.Arrays.asList[Integer](1), model).getKey.intValue())
    // A later class with a higher margin wins outright, with no tie.
    val rising = new LogisticRegressionModel(Vectors.dense(1.0, 2.0), 0.0, 1, 3)
    // Margins 1.0 and 2.0 for classes 1 and 2 give 2.
    assertEquals(2, IntentionClassification.predictPoint(features, new java.util.ArrayList[Integer](), rising).getKey.intValue())
  }
}
