/*
 * Runs one Spark batch job that trains, applies, or trains and then applies a multiclass
 * logistic-regression text classifier for a single bot, reading documents from Elasticsearch. main
 * first loads tokenizer dictionaries and the bot's intentions from MongoDB, and numbers the
 * intentions from 1 so they can serve as class labels. It then builds the Elasticsearch queries,
 * trains on documents that carry a user-set label, and saves the IDF and model weights to files
 * and S3. The run phase reuses or reloads that model and predicts each document. When the input
 * and output indexes match it writes changed fields back; otherwise it prints accuracy.
 */
package com.renririx.sherlock

import java.io.{BufferedWriter, FileWriter}
import java.lang.{Double, Long}
import java.util
import java.util.{Calendar, Date}

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.{Region, Regions}
import com.amazonaws.services.s3.AmazonS3Client
import com.renririx.DOM.analytic.Tokenizer
import com.renririx.DOM.driver.MongoDriver
import com.renririx.library.modelreader.Model
import com.mongodb.client.model.Filters
import org.apache.commons.io.FileUtils
import org.apache.spark.mllib.classification._
import org.apache.spark.mllib.feature.{ElementwiseProduct, HashingTF, IDF}
import org.apache.spark.mllib.regression.LabeledPoint
import org.apache.spark.{SparkConf, SparkContext}
import org.bson.Document
import org.bson.types.ObjectId
import org.elasticsearch.spark.rdd.EsSpark
import org.json.JSONObject
import scalaj.http.{Http, HttpOptions}

import collection.JavaConversions._

object IntentionClassification {

  /**
   * Exclusive bounds used by filterWord, so a word survives only if its length is 3 through 255.
   */
  final val MIN_WORD_LENGTH_THRESHOLD = 2
  final val MAX_WORD_LENGTH_THRESHOLD = 256

  /**
   * Intention names matching these, ignoring case, get no lookup id, so documents labelled with
   * them fall into class DEFAULT_LABEL_ID. EMPTY_LABEL is also written out when a prediction maps
   * to no intention.
   */
  final val DEFAULT_LABEL: String = "others"
  final val EMPTY_LABEL: String = "empty"
  /**
   * Intention numbering starts at 1, so class 0 collects every label that has no lookup id.
   */
  final val DEFAULT_LABEL_ID = 0

  /**
   * Steps run in a fixed order. Dictionaries and intention numbering must exist before the Spark
   * closures that capture the tokenizer and the lookup maps are built. The saved-model check must
   * come before query building, because it can switch training on.
   */
  def main(args: Array[String]) {

    var jobName = "IntentionClassification"

    val prefixModelPath = "/home/appuser/"
    val awsBucketName = "example-bucket"

    // Nineteen arguments are required here; the three filter arguments are checked further down
    // only when $IS_FILTER is true, which makes 22 in that case.
    if (args.length < 19) {
      println("Usage: " + jobName + " " +
        "$STORAGE_TYPE(local, s3) " +
        "$AWS_ACCESS_KEY $AWS_SECRET_KEY " +
        "$BOT_API_URL $BOT_API_USERNAME $BOT_API_PASSWORD $BOT_ID_TO_MODEL " +
        "$LABEL_FIELD_NAME " +
        "$IS_TRAIN $IS_RUN " +
        "$ELASTICSEARCH_NODES $INPUT_COLLECTION $OUTPUT_COLLECTION " +
        "$DB_HOST $DB_USERNAME $DB_PASSWORD $DB_NAME $DB_REPLICASETNAME " +
        "$IS_FILTER $FIELD_NAME $FROM_RANGE_VALUE $TO_RANGE_VALUE")
      System.exit(-1)
    }

    val storageType = args(0)
    val awsAccessKey = args(1)
    val awsSecretKey = args(2)
    val botApiUrl = args(3)
    val botApiUsername = args(4)
    val botApiPassword = args(5)
    // Lowercased once here, so the job name, Mongo filters, API path and model paths all use the
    // same form.
    val botIdToModel = args(6).toLowerCase
    val labelFieldName = args(7)
    // A var because a run-only job is switched to training when no saved model is found.
    var isTrain = args(8).toBoolean
    val isRun = args(9).toBoolean
    var elasticsearchNodes  = args(10)
    val inputCollection = args(11)
    val outputCollection = args(12)
    val dbHost = args(13)
    val dbUsername = args(14)
    val dbPassword = args(15)
    val dbName = args(16)
    val dbReplicaSetName = args(17)
    val isFilter = args(18).toBoolean

    var filterFieldName = ""
    var fromRangeValue: Long = 0L
    var toRangeValue: Long = 0L

    // Example: bot id abc with both flags true gives IntentionClassification_abc_train_run.
    jobName = jobName + "_" + botIdToModel
    if (isTrain) jobName = jobName + "_train"
    if (isRun) jobName = jobName + "_run"

    // With neither phase requested there is nothing to do, so the job ends with status 0 rather
    // than the -1 used for bad arguments.
    if(!isTrain && !isRun) {
      println("$IS_TRAIN and $IS_RUN are false")
      System.exit(0)
    } else if(!isTrain && isRun) {
      println("Remark: If you want to run without train, you must already train once(if engine does not have models, this job will force you to train first)")
    }

    if(isFilter) {
      if (args.length < 22) {
        println("$IS_FILTER is true, require parameter $FIELD_NAME $FROM_RANGE_VALUE $TO_RANGE_VALUE")
        System.exit(-1)
      } else {
        // A non-numeric range bound makes toLong throw, which prints the trace and exits with -1.
        try {
          filterFieldName = args(19)
          fromRangeValue = args(20).toLong
          toRangeValue = args(21).toLong
        } catch {
          case e: Exception => e.printStackTrace(); System.exit(-1)
        }
      }
    }

    // Maps each user id to its business, read from the users collection of the mongo-info
    // database. The business selects category dictionaries and the id selects keyword lists in the
    // per-account loop below.
    val accountsWithBusiness = new util.HashMap[String,String]()
    var dbCollectionName = "users"
    var mongoClient: MongoDriver = new MongoDriver(dbHost, dbUsername, dbPassword,"mongo-info", dbCollectionName, dbReplicaSetName)
    mongoClient.connect

    var accountCursor = mongoClient.collection.find().iterator()
    while (accountCursor.hasNext) {
      val accountDoc: Document = accountCursor.next()
      if(accountDoc.containsKey("_id") && accountDoc.containsKey("business")) {
        accountsWithBusiness.put(accountDoc.getString("_id"), accountDoc.getString("business"))
      }
    }

    // Stop words are lowercased before the duplicate check, so entries differing only in case
    // collapse into one.
    val stopWords = new util.HashSet[String]()
    dbCollectionName = "stop_word"
    mongoClient.changeCollection(dbCollectionName)
    var stopWordCur = mongoClient.query()
    while(stopWordCur.hasNext) {
      val stopWordDoc = stopWordCur.next()
      if(stopWordDoc.containsKey("_id")) {
        val stopWord = stopWordDoc.getString("_id").toLowerCase
        if(!stopWords.contains(stopWord)) {
          stopWords.add(stopWord)
        }
      }
    }

    val dictionaryLexitron = new util.ArrayList[String]()
    dbCollectionName = "dictionaryLexitron"
    mongoClient.changeCollection(dbCollectionName)
    var wordCursor = mongoClient.query()
    while(wordCursor.hasNext) {
      val wordDoc = wordCursor.next()
      if(wordDoc.containsKey("_id")) {
        dictionaryLexitron.add(wordDoc.getString("_id"))
      }
    }

    val dictionarySentiment = new util.HashMap[String, Double]()
    dbCollectionName = "dictionarySentiment"
    mongoClient.changeCollection(dbCollectionName)
    wordCursor = mongoClient.query()
    while(wordCursor.hasNext) {
      val wordDoc = wordCursor.next()
      if(wordDoc.containsKey("_id") && wordDoc.containsKey("value")) {
        dictionarySentiment.put(wordDoc.getString("_id"), toDouble(wordDoc.get("value")))
      }
    }

    val dictionaryModifier = new util.HashMap[String, Double]()
    dbCollectionName = "dictionaryModifier"
    mongoClient.changeCollection(dbCollectionName)
    wordCursor = mongoClient.query()
    while(wordCursor.hasNext) {
      val wordDoc = wordCursor.next()
      if(wordDoc.containsKey("_id") && wordDoc.containsKey("value")) {
        dictionaryModifier.put(wordDoc.getString("_id"), toDouble(wordDoc.get("value")))
      }
    }

    val dictionaryConjunction = new util.HashMap[String, Double]()
    dbCollectionName = "dictionaryConjunction"
    mongoClient.changeCollection(dbCollectionName)
    wordCursor = mongoClient.query()
    while(wordCursor.hasNext) {
      val wordDoc = wordCursor.next()
      if(wordDoc.containsKey("_id") && wordDoc.containsKey("value")) {
        dictionaryConjunction.put(wordDoc.getString("_id"), toDouble(wordDoc.get("value")))
      }
    }

    // One tokenizer collects every dictionary, including the words of all accounts. The same
    // instance is later captured by the training and run map functions.
    val tokenizer = new Tokenizer
    tokenizer.addDict(dictionaryLexitron)
    tokenizer.addDict(stopWords)
    tokenizer.addDict(new util.ArrayList[String](dictionarySentiment.keySet()))
    tokenizer.addDict(new util.ArrayList[String](dictionaryModifier.keySet()))
    tokenizer.addDict(new util.ArrayList[String](dictionaryConjunction.keySet()))

    // Each account repeats the category query for its business, so two accounts sharing a business
    // add the same category words again.
    for((account,business) <- accountsWithBusiness) {
      dbCollectionName = "dictionary_category"
      mongoClient.changeCollection(dbCollectionName)
      var hasNextSubCategory = true
      var subCategoryLevel = 0
      // Reads category levels 0, 1, 2 and so on, and stops at the first level with no documents.
      // Example: with levels 0 and 1 present and level 2 absent, three queries run and two word
      // lists are added.
      while(hasNextSubCategory) {
        val map = new util.HashMap[String, Double]()
        val filter = new Document
        filter.append("_id.business", business)
        val listOfSubCategoryLevelFilter = new util.ArrayList[Document]
        // At level 0 the $or also matches documents whose _id.level is null or absent, so
        // categories without a level count as level 0.
        if(subCategoryLevel == 0) {
          listOfSubCategoryLevelFilter.add(new Document("_id.level", null))
        }
        listOfSubCategoryLevelFilter.add(new Document("_id.level", subCategoryLevel))
        filter.append("$or", listOfSubCategoryLevelFilter)
        wordCursor = mongoClient.query(filter)
        if(wordCursor.hasNext) {
          while(wordCursor.hasNext) {
            val wordDoc = wordCursor.next()
            var idDoc: Document = null
            if(wordDoc.containsKey("_id")) {
              // An _id that is not a sub-document makes the typed get throw; the error is ignored
              // and the document is skipped.
              try {
                idDoc = wordDoc.get("_id", classOf[Document])
              } catch {
                case e: Exception =>
              }
            }
            if(idDoc != null) {
              var name: String = null
              if(idDoc.containsKey("business")) {
                name = idDoc.getString("business")
              }
              if(name == null) {
                name = business
              }
              // The word is read from the _id sub-document, but its weight comes from the
              // top-level value field; only the words are passed on.
              if(idDoc.containsKey("word") && wordDoc.containsKey("value")) {
                map.put(idDoc.getString("word"), toDouble(wordDoc.get("value")))
              }
            }
          }
          tokenizer.addDict(new util.ArrayList[String](map.keySet()))
        } else {
          hasNextSubCategory = false
        }
        subCategoryLevel = subCategoryLevel + 1
      }

      val dictionaryKeywords = new util.ArrayList[String]()
      dbCollectionName = "keyword"
      mongoClient.changeCollection(dbCollectionName)
      // The keyword, exclude_keyword, alert_keyword and keyword_group queries all filter on
      // _id.account, so each returns only this account's entries.
      wordCursor = mongoClient.query(Filters.eq("_id.account", account))
      while(wordCursor.hasNext) {
        val wordDoc = wordCursor.next()
        if(wordDoc.containsKey("_id")) {
          val idDoc = wordDoc.get("_id", classOf[Document])
          var word: String = null
          if(idDoc != null && idDoc.containsKey("word")) {
            word = idDoc.getString("word")
          }
          if(word != null) {
            dictionaryKeywords.add(word)
          }
        }
      }
      tokenizer.addDict(dictionaryKeywords)

      val dictionaryExcludeKeywords = new util.ArrayList[String]()
      dbCollectionName = "exclude_keyword"
      mongoClient.changeCollection(dbCollectionName)
      wordCursor = mongoClient.query(Filters.eq("_id.account", account))
      while(wordCursor.hasNext) {
        val wordDoc = wordCursor.next()
        if(wordDoc.containsKey("_id")) {
          val idDoc = wordDoc.get("_id", classOf[Document])
          var word: String = null
          if(idDoc != null && idDoc.containsKey("word")) {
            word = idDoc.getString("word")
          }
          if(word != null) {
            dictionaryExcludeKeywords.add(word)
          }
        }
      }
      tokenizer.addDict(dictionaryExcludeKeywords)

      val dictionarySpecialKeywords = new util.HashMap[String, Double]()
      dbCollectionName = "alert_keyword"
      mongoClient.changeCollection(dbCollectionName)
      wordCursor = mongoClient.query(Filters.eq("_id.account", account))
      while(wordCursor.hasNext) {
        val wordDoc = wordCursor.next()
        if(wordDoc.containsKey("_id") && wordDoc.containsKey("value")) {
          val idDoc = wordDoc.get("_id", classOf[Document])
          var word: String = null
          if(idDoc != null && idDoc.containsKey("word")) {
            word = idDoc.getString("word")
          }
          // Alert keywords also skip empty words and documents without a value field.
          if(word != null && !word.isEmpty) {
            dictionarySpecialKeywords.put(word, toDouble(wordDoc.get("value")))
          }
        }
      }
      tokenizer.addDict(new util.ArrayList[String](dictionarySpecialKeywords.keySet()))

      val dictionaryKeywordsGroup = new util.HashMap[String, util.List[String]]()
      dbCollectionName = "keyword_group"
      mongoClient.changeCollection(dbCollectionName)
      wordCursor = mongoClient.query(Filters.eq("_id.account", account))
      while(wordCursor.hasNext) {
        val wordDoc = wordCursor.next()
        if(wordDoc.containsKey("_id") && wordDoc.containsKey("words")) {
          val idDoc = wordDoc.get("_id", classOf[Document])
          var group: String = null
          if(idDoc != null && idDoc.containsKey("group")) {
            group = idDoc.getString("group")
          }
          if(group != null && !group.isEmpty) {
            // words is cast unchecked to a list of strings; when a group name appears twice, the
            // later list replaces the earlier one.
            dictionaryKeywordsGroup.put(group, wordDoc.get("words").asInstanceOf[util.List[String]])
          }
        }
      }
      tokenizer.addDict(dictionaryKeywordsGroup)
    }

    mongoClient.close()

    // Reconnects to the main database. The constructor receives whatever dbCollectionName last
    // held, which is replaced by intention before any query.
    mongoClient = new MongoDriver(dbHost, dbUsername, dbPassword, dbName, dbCollectionName, dbReplicaSetName)
    mongoClient.connect()
    val intentionMapKeyString = new util.HashMap[String, Integer]()
    val intentionMapKeyInteger = new util.HashMap[Integer, String]()
    dbCollectionName = "intention"
    mongoClient.changeCollection(dbCollectionName)
    var filterDoc = new Document()
    filterDoc.append("bot_id", botIdToModel)
    var sortDoc = new Document()
    sortDoc.append("lookup_id", 1)
    // Sorting by the lookup_id stored by earlier runs makes the new numbering follow the stored
    // order.
    var intentionCur = mongoClient.collection.find(filterDoc).sort(sortDoc).iterator()
    while(intentionCur.hasNext) {
      val intentionDoc = intentionCur.next()
      if(intentionDoc.containsKey("_id")) {
        val intentionId = intentionDoc.getObjectId("_id").toString
        var intention: String = null
        if (intentionDoc.containsKey("name")) {
          intention = intentionDoc.getString("name")
          // Every intention name, others and empty included, is added to the tokenizer, even when
          // it gets no lookup id.
          tokenizer.addDict(intention)
        }
        // Numbers are handed out in sorted order starting at 1. Example: intentions A, others, B
        // give A's id -> 1 and B's id -> 2, and the inverse map holds 1 -> A's id and 2 -> B's id.
        // The keys are intention ids, not names.
        if(intentionId != null && intention != null && !intention.equalsIgnoreCase(DEFAULT_LABEL) && !intention.equalsIgnoreCase(EMPTY_LABEL)) {
          val lookupIdKeyString = intentionMapKeyString.size() + 1
          if(!intentionMapKeyString.containsKey(intentionId)) {
            intentionMapKeyString.put(intentionId, lookupIdKeyString)
          }
          val lookupIdKeyInteger = intentionMapKeyInteger.size() + 1
          if(!intentionMapKeyInteger.containsKey(lookupIdKeyInteger)) {
            intentionMapKeyInteger.put(lookupIdKeyInteger, intentionId)
          }
        }
      }
    }
    mongoClient.close()

    // When no intention got a lookup id and the label field is source, five fixed source names
    // become the labels, numbered 1 to 5 in both maps.
    if(intentionMapKeyString.isEmpty && labelFieldName.equals("source")) {
      intentionMapKeyString.put("twitter", 1)
      intentionMapKeyString.put("facebook", 2)
      intentionMapKeyString.put("youtube", 3)
      intentionMapKeyString.put("instagram", 4)
      intentionMapKeyString.put("pantip", 5)
      intentionMapKeyInteger.put(1, "twitter")
      intentionMapKeyInteger.put(2, "facebook")
      intentionMapKeyInteger.put(3, "youtube")
      intentionMapKeyInteger.put(4, "instagram")
      intentionMapKeyInteger.put(5, "pantip")
    } else {
      for((intentionId,lookupId) <- intentionMapKeyString) {
        println(intentionId + ": " + lookupId)
      }
      for((lookupId,intentionId) <- intentionMapKeyInteger) {
        println(lookupId + ": " + intentionId)
      }
    }

    mongoClient.connect()
    // Persists the assigned numbers so the next run's lookup_id sort starts from them. The source
    // names above are no intention ids and have nothing to persist.
    for((intentionId,lookupId) <- intentionMapKeyString if ObjectId.isValid(intentionId)) {
      filterDoc = new Document()
      filterDoc.append("bot_id", botIdToModel)
      filterDoc.append("_id", new ObjectId(intentionId))
      var updateDoc = new Document()
      updateDoc.append("lookup_id", lookupId)
      println(filterDoc)
      println(updateDoc)
      mongoClient.updateOne(filterDoc, updateDoc)
    }
    mongoClient.close()

    // URL-like prefixes in the form filterWord expects; that method drops any word beginning with
    // one of them.
    val excludePatterns = new util.HashSet[String]()
    excludePatterns.add("http:")
    excludePatterns.add("https:")
    excludePatterns.add("www.")
    excludePatterns.add("bit.ly")
    excludePatterns.add("goo.gl")

    // Kryo is chosen as the serializer, and its maximum buffer is raised to 512 MB.
    val sparkConf = new SparkConf().setAppName(jobName)
    sparkConf.set("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
    sparkConf.set("spark.kryoserializer.buffer.max", "512m")

    val unTrainedIntentions = new util.ArrayList[Integer]()
    // Untrained lookup ids come from the bot API's untrained-intention endpoint, using Basic
    // authentication. Any failure, or a body without data, leaves the list empty, so every class
    // stays eligible in predictPoint.
    if(isRun) {
      try {
        val requestUrl = botApiUrl + "/" + botIdToModel + "/untrained-intention"
        val response = Http(requestUrl)
          .header("content-type", "application/json")
          .header("cache-control", "no-cache")
          .header("authorization", createAuthHeader(botApiUsername, botApiPassword))
          .asString
        println(response)
        val responseJson = new JSONObject(response.body)
        if (responseJson.has("data")) {
          val unTrainedIntentionsJsonArray = responseJson.getJSONArray("data")
          if (unTrainedIntentionsJsonArray != null && unTrainedIntentionsJsonArray.length() > 0) {
            for (i <- 0 to (unTrainedIntentionsJsonArray.length() - 1)) {
              unTrainedIntentions.add(unTrainedIntentionsJsonArray.getInt(i))
            }
          }
        }
      } catch {
        case e: Throwable =>
      }
      println("unTrainedIntentions: " + unTrainedIntentions)
    }

    val modelsName = new util.ArrayList[String]()
    modelsName.add("logistic_regression")

    // A run-only job first checks for a saved model and sets isTrain when none is found, so the
    // job trains before running. For local storage the test is the bot's model directory; for S3
    // it is the idf_model object.
    if(!isTrain && isRun) {
      try {
        for (modelName <- modelsName) {
          if (storageType.equalsIgnoreCase("local")) {
            val modelPath = prefixModelPath + "ml_model/" + botIdToModel
            val modelFile = new java.io.File(modelPath)
            if (!modelFile.exists()) {
              isTrain = true
            }
          } else if (storageType.equalsIgnoreCase("s3")) {
            val credentials = new BasicAWSCredentials(awsAccessKey, awsSecretKey)
            val s3client = new AmazonS3Client(credentials)
            s3client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
            val awsModelDirName = "sherlock/ml_model/" + botIdToModel
            // A missing bucket, or a bucket without this bot's idf_model object, triggers
            // training. S3 errors are swallowed by the catch below and leave isTrain unchanged.
            if (!s3client.doesBucketExist(awsBucketName) || (s3client.doesBucketExist(awsBucketName) && !s3client.doesObjectExist(awsBucketName, awsModelDirName + "/idf_model"))) {
              isTrain = true
            }
          }
        }
      } catch {
        case e: Throwable =>
      }
    }

    // A query is built only for a phase that will run, and after the model check, so forced
    // training still gets a train query. The query for the other phase stays null.
    var trainQueryJson: String = null
    var runQueryJson: String = null
    // With filtering, both queries share one range clause. Example: field created, from 100, to
    // 200 gives must [ { or: [ { range: { created: { gte: 100, lte: 200 } } } ] } ].
    if(isFilter) {
      if(isTrain) {
        trainQueryJson = "{" +
          "\"query\": {" +
          "\"filtered\": {" +
          "\"filter\": {" +
          "\"bool\": {" +
          "\"must\": [" +
          "{" +
          "\"or\": [" +
          "{" +
          "\"range\": {" +
          "\"" + filterFieldName + "\": {" +
          "\"gte\": " + fromRangeValue + "," +
          "\"lte\": " + toRangeValue +
          "}}}]}]}}}}}"
      }
      if(isRun) {
        runQueryJson = "{" +
          "\"query\": {" +
          "\"filtered\": {" +
          "\"filter\": {" +
          "\"bool\": {" +
          "\"must\": [" +
          "{" +
          "\"or\": [" +
          "{" +
          "\"range\": {" +
          "\"" + filterFieldName + "\": {" +
          "\"gte\": " + fromRangeValue + "," +
          "\"lte\": " + toRangeValue +
          "}}}]}]}}}}}"
      }
    } else {
      // Without filtering the base query is the empty object, and the must list is created from
      // scratch below.
      if(isTrain) {
        trainQueryJson = "{}"
      }
      if(isRun) {
        runQueryJson = "{}"
      }
    }

    // Training reads only documents with a user-set label, by appending an exists clause on
    // <label>_user_s to the base query's must list.
    if(isTrain){
      val queryJsonObject: JSONObject = new JSONObject(trainQueryJson)
      var mustJsonArray: org.json.JSONArray = null
      if(queryJsonObject != null && queryJsonObject.has("query")) {
        val query = queryJsonObject.getJSONObject("query")
        if(query != null && query.has("filtered")) {
          val filtered = query.getJSONObject("filtered")
          if(filtered != null && filtered.has("filter")) {
            val filter = filtered.getJSONObject("filter")
            if(filter != null && filter.has("bool")) {
              val bool = filter.getJSONObject("bool")
              if(bool != null && bool.has("must")) {
                mustJsonArray = bool.getJSONArray("must")
              }
            }
          }
        }
      }
      if(mustJsonArray == null) {
        mustJsonArray = new org.json.JSONArray()
      }
      val fieldUserEditObject = new JSONObject()
      fieldUserEditObject.put("field", labelFieldName + "_user_s")
      val mustQuery = new JSONObject()
      mustQuery.put("exists", fieldUserEditObject)
      mustJsonArray.put(mustQuery)
      val bool = new JSONObject()
      bool.put("must", mustJsonArray)
      val filter = new JSONObject()
      filter.put("bool", bool)
      val filtered = new JSONObject()
      filtered.put("filter", filter)
      val query = new JSONObject()
      query.put("filtered", filtered)
      // The query object is rebuilt around the must list, so any other keys under query, filtered,
      // filter or bool are dropped.
      queryJsonObject.put("query", query)

      trainQueryJson = queryJsonObject.toString
    }

    // Limits the run to documents whose origin_accounts_ss holds an account that lists this bot in
    // its available_bot array.
    if(isRun){
      val accounts = new util.ArrayList[String]()
      dbCollectionName = "account"
      mongoClient.changeCollection(dbCollectionName)
      mongoClient.connect()
      filterDoc = new Document()
      val accountCur = mongoClient.collection.find(filterDoc).iterator()
      while (accountCur.hasNext) {
        val accountDoc = accountCur.next()
        if (accountDoc.containsKey("_id")) {
          val accountId = accountDoc.getObjectId("_id").toString
          val availableBot: util.ArrayList[Document] = accountDoc.get("available_bot", classOf[util.ArrayList[Document]])
          if (availableBot != null) for(bot <- availableBot) {
            if (bot.containsKey("bot_id")) {
              val botId = bot.getString("bot_id")
              // Accounts without an id, and bot entries with a blank bot_id, are skipped. Each
              // account is added once, even if it lists the bot twice.
              if (accountId != null && !accountId.isEmpty && botId != null && !botId.isEmpty) {
                if (botId.equalsIgnoreCase(botIdToModel)) {
                  if (!accounts.contains(accountId)) {
                    accounts.add(accountId)
                  }
                }
              }
            }
          }
        }
      }
      mongoClient.close()
      // A bot used by no account would match no documents, so the job exits with -1 before Spark
      // starts.
      if(accounts.isEmpty) {
        println("no account for bot id: " + botIdToModel)
        System.exit(-1)
      }

      val queryJsonObject: JSONObject = new JSONObject(runQueryJson)
      var mustJsonArray: org.json.JSONArray = null
      if(queryJsonObject != null && queryJsonObject.has("query")) {
        val query = queryJsonObject.getJSONObject("query")
        if(query != null && query.has("filtered")) {
          val filtered = query.getJSONObject("filtered")
          if(filtered != null && filtered.has("filter")) {
            val filter = filtered.getJSONObject("filter")
            if(filter != null && filter.has("bool")) {
              val bool = filter.getJSONObject("bool")
              if(bool != null && bool.has("must")) {
                mustJsonArray = bool.getJSONArray("must")
              }
            }
          }
        }
      }
      if(mustJsonArray == null) {
        mustJsonArray = new org.json.JSONArray()
      }
      val originAccountsObject = new JSONObject()
      // A terms query matches when origin_accounts_ss holds any of the listed account ids.
      originAccountsObject.put("origin_accounts_ss", accounts)
      val mustQuery = new JSONObject()
      mustQuery.put("terms", originAccountsObject)
      mustJsonArray.put(mustQuery)
      val bool = new JSONObject()
      bool.put("must", mustJsonArray)
      val filter = new JSONObject()
      filter.put("bool", bool)
      val filtered = new JSONObject()
      filtered.put("filter", filter)
      val query = new JSONObject()
      query.put("filtered", filtered)
      queryJsonObject.put("query", query)

      runQueryJson = queryJsonObject.toString
    }

    println("bot id: " + botIdToModel)
    println("filter field: " + filterFieldName)
    println("label field: " + labelFieldName)
    println("train query: " + trainQueryJson)
    println("run query: " + runQueryJson)

    // Host and port are split at the first colon. Example: es1:9201 gives node es1 and port 9201,
    // while es1: and es1 both keep port 9200.
    var esPort = "9200"
    if(elasticsearchNodes.contains(":")) {
      if(!elasticsearchNodes.endsWith(":")) {
        esPort = elasticsearchNodes.substring(elasticsearchNodes.indexOf(":") + 1)
      }
      elasticsearchNodes = elasticsearchNodes.substring(0, elasticsearchNodes.indexOf(":"))
    }

    // esJsonRDD yields (document id, JSON source) pairs, which the training and run map functions
    // parse themselves.
    val trainParams = Map(
      "es.nodes" -> elasticsearchNodes,
      "es.port" -> esPort,
      "es.mapping.id" -> "id",
      "es.query" -> trainQueryJson,
      "es.input.json" -> "true",
      "es.resource.read" -> inputCollection
    )

    val runParams = Map(
      "es.nodes" -> elasticsearchNodes,
      "es.port" -> esPort,
      "es.mapping.id" -> "id",
      "es.query" -> runQueryJson,
      "es.input.json" -> "true",
      "es.resource.read" -> inputCollection
    )

    // Writes go to the output index and use each document's id field as the Elasticsearch id, so a
    // written document replaces the stored one with the same id.
    val outputParams = Map(
      "es.nodes" -> elasticsearchNodes,
      "es.port" -> esPort,
      "es.mapping.id" -> "id",
      "es.index.auto.create" -> "true",
      "es.output.json" -> "true",
      "es.resource.write" -> outputCollection
    )

    // One HashingTF with default settings serves both training and run, so a word hashes to the
    // same feature index in both phases. The saved IDF vector and weights are sized by this
    // feature count.
    val hashingTF = new HashingTF()

    // Created only after setup, so the argument and account checks can exit without starting
    // Spark.
    val sc = new SparkContext(sparkConf)

    // Set by training in this job or, in the run phase, by loading saved files. It stays null if
    // neither happens, and the run then predicts nothing.
    var logRegModel: LogisticRegressionModel = null
    // The IDF weights of the training documents, which the run applies to the documents it labels.
    var idf: org.apache.spark.mllib.linalg.Vector = null

    if(isTrain) {
      // count() makes an extra pass over the index, used only for logging.
      val elasticsearchTrainRDD = EsSpark.esJsonRDD(sc, trainParams)
      println("elasticsearchTrainRDD count: " + elasticsearchTrainRDD.count())

      println("DEBUG: start train")
      // Each record becomes (label, words, accept). The id comes from the document's id field,
      // else its Elasticsearch id. Words come from words_ss but are replaced by a fresh
      // tokenization of text_th whenever the two differ as multisets.
      val training = elasticsearchTrainRDD.map(record => {
        var accept = true
        val jsonObject = new JSONObject(record._2)
        var id: String = null
        if(jsonObject.has("id")) id = jsonObject.getString("id")
        else id = record._1
        if (id == null) id = ""
        var words: util.List[String] = null
        if(jsonObject.has("words_ss")) {
          val wordsJsonArray = jsonObject.getJSONArray("words_ss")
          if(wordsJsonArray != null && wordsJsonArray.length() > 0) {
            words = new util.ArrayList[String]()
            for(i <- 0 to (wordsJsonArray.length() - 1)) {
              words.add(wordsJsonArray.getString(i))
            }
          }
        }
        if(words == null) words = new util.ArrayList[String]()
        var text: String = null
        if(jsonObject.has("text_th")) text = jsonObject.getString("text_th")
        if (text == null) text = ""
        val newWords = tokenizer.tokenize(text)
        if (!equalLists(words, newWords) && newWords != null) {
          words = new util.ArrayList[String](newWords)
        }
        var label: String = null
        // label user edit
        if(label == null) {
          if (jsonObject.has(labelFieldName + "_user_s")) {
            try {
              val labelToCheck = jsonObject.getString(labelFieldName + "_user_s")
              if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                label = labelToCheck
              }
            } catch {
              case e: Throwable =>
            }
          }
        }
        // A stored string "null" counts as no label. Records lacking an id, words or a user label
        // are marked rejected and dropped by the next filter.
        if (label == null) label = ""
        if(id == null || id.isEmpty || words == null || words.isEmpty || label == null || label.isEmpty) accept = false
        (label, words, accept)
      })
        .filter(record => record._3)
        .map(record => {
          val label = record._1
          val words = record._2
          var lookupId: Integer = null
          // User labels hold intention ids; an id with no lookup number maps to class 0. Duplicate
          // words are then removed, so each word adds at most 1 to its term frequency.
          if(intentionMapKeyString != null && intentionMapKeyString.containsKey(label)) {
            lookupId = intentionMapKeyString.get(label)
          }
          if(lookupId == null) {
            lookupId = DEFAULT_LABEL_ID
          }
          (lookupId.doubleValue(), words.toSet.toSeq)
        })
      println("training count: " + training.count())

      // IDF is fitted on the training term frequencies, and idf keeps the weight vector for the
      // run phase of this same job.
      val training_terms = training.map(_._2)
      val training_tf = hashingTF.transform(training_terms)
      val training_idf = new IDF().fit(training_tf)
      idf = training_idf.idf
      val training_tfidf = training_idf.transform(training_tf)

      // TF-IDF vectors are mapped one to one from the training records, so index n in both RDDs is
      // the same document. Joining on that index reattaches each label to its vector; for example,
      // (2.0, words) at index 5 pairs with vector 5.
      val training_tfidf_index = training_tfidf.zipWithIndex()
      val training_index = training.zipWithIndex()
      val index_training_tfidf = training_tfidf_index.map{case (k,v) => (v,k)}
      val index_training = training_index.map{case (k,v) => (v,k)}
      val joined_training_tfidf = index_training.join(index_training_tfidf)
      val training_labeled = joined_training_tfidf.map(_._2)

      val training_labeled_point = training_labeled.map(record => {
        LabeledPoint(record._1._1, record._2)
      })

      println("training_labeled_point count: " + training_labeled_point.count())

      // Logs how many training points fall in each class, naming lookup ids without an intention
      // as empty.
      val training_label_count = training_labeled_point
        .map(record => {
          val lookupId = record.label.toInt
          var label: String = null
          if(intentionMapKeyInteger.containsKey(lookupId)) {
            label = intentionMapKeyInteger.get(lookupId)
          }
          if(label == null) label = EMPTY_LABEL
          (label,1)
        })
        .reduceByKey(_ + _)
        .collect()
      for(x <- training_label_count) {
        println("label: " + x._1 + " count: " + x._2)
      }

      // Only the first entry of modelsName is trained.
      var modelName: String = null
      if(modelsName.isEmpty) {
        modelName = ""
      } else {
        modelName = modelsName.get(0)
      }
      if(modelName.startsWith("logistic_regression")) {
        // Lookup ids start at 1, so one class is added for class 0. Example: four intentions give
        // five classes, 0 to 4.
        var numClass = intentionMapKeyInteger.size()
        if(!intentionMapKeyInteger.containsKey(DEFAULT_LABEL_ID)) {
          numClass = numClass + 1
        }
        val logReg = new LogisticRegressionWithLBFGS().setNumClasses(numClass)
        logRegModel = logReg.run(training_labeled_point)
        println("logRegModel num intercept: " + logRegModel.intercept)
        println("logRegModel num classes: " + logRegModel.numClasses)
        println("logRegModel num features: " + logRegModel.numFeatures)
      }
      println("DEBUG: finish train")

      // When no run follows, Spark stops here; saving below needs only the driver-side model and
      // IDF.
      if(!isRun) {
        sc.stop
      }

        // write model to path
      var idfModelPathLocal: String = null
      var modelPathLocal: String = null
      // For S3 storage the files are written to the working directory and then uploaded. For local
      // storage they go under the bot's ml_model directory, with idf_model beside
      // prediction_model.
      if(storageType.equalsIgnoreCase("local")) {
        idfModelPathLocal = prefixModelPath + "ml_model/" + botIdToModel + "/" + "idf_model"
        modelPathLocal = prefixModelPath + "ml_model/" + botIdToModel + "/" + "prediction_model" + "/" + modelName + "_model"
      } else if(storageType.equalsIgnoreCase("s3")) {
        idfModelPathLocal = "idf_model"
        modelPathLocal = modelName + "_model"
      }
      // The IDF vector is written as sparse JSON: idf_size, then idf_indices and idf_values as
      // parallel arrays.
      if(training_idf != null && idfModelPathLocal != null) {
        // Creating the parent of the model file also creates the bot directory that holds
        // idf_model.
        new java.io.File(modelPathLocal).getAbsoluteFile.getParentFile.mkdirs()
        var bw: BufferedWriter = null
        var fw: FileWriter = null
        try {
          fw = new FileWriter(idfModelPathLocal)
          bw = new BufferedWriter(fw)
          var modelString = "{"
          bw.write(modelString)
          val idfVector = training_idf.idf.toSparse
          modelString = "\"idf_size\":"
          bw.write(modelString)
          modelString = String.valueOf(idfVector.size)
          bw.write(modelString)
          modelString = ","
          bw.write(modelString)
          modelString = "\"idf_indices\":"
          bw.write(modelString)
          modelString = "["
          bw.write(modelString)
          var isFirstTime = true
          for(indice <- idfVector.indices) {
            if(isFirstTime) {
              isFirstTime = false
            } else {
              modelString = ","
              bw.write(modelString)
            }
            modelString = String.valueOf(indice)
            bw.write(modelString)
          }
          modelString = "]"
          bw.write(modelString)
          modelString = ","
          bw.write(modelString)
          modelString = "\"idf_values\":"
          bw.write(modelString)
          modelString = "["
          bw.write(modelString)
          isFirstTime = true
          for(value <- idfVector.values) {
            if(isFirstTime) {
              isFirstTime = false
            } else {
              modelString = ","
              bw.write(modelString)
            }
            modelString = String.valueOf(value)
            bw.write(modelString)
          }
          modelString = "]"
          bw.write(modelString)
          modelString = "}"
          bw.write(modelString)
        } catch {
          case e: Throwable =>
        }
        try {
          if (bw != null)bw.close()
          if (fw != null)fw.close()
        } catch {
          case e: Throwable =>
        }
      }
      // The model file holds intercept, num_classes, num_features and the full weight vector in
      // dense form.
      if(logRegModel != null && modelPathLocal != null) {
        var bw: BufferedWriter = null
        var fw: FileWriter = null
        try {
          fw = new FileWriter(modelPathLocal)
          bw = new BufferedWriter(fw)
          var modelString = "{"
          bw.write(modelString)
          modelString = "\"intercept\":"
          bw.write(modelString)
          modelString = String.valueOf(logRegModel.intercept)
          bw.write(modelString)
          modelString = ","
          bw.write(modelString)
          modelString = "\"num_classes\":"
          bw.write(modelString)
          modelString = String.valueOf(logRegModel.numClasses)
          bw.write(modelString)
          modelString = ","
          bw.write(modelString)
          modelString = "\"num_features\":"
          bw.write(modelString)
          modelString = String.valueOf(logRegModel.numFeatures)
          bw.write(modelString)
          modelString = ","
          bw.write(modelString)
          modelString = "\"weights\":"
          bw.write(modelString)
          modelString = "["
          bw.write(modelString)
          var isFirstTime = true
          for(w <- logRegModel.weights.toDense.values) {
            if(isFirstTime) {
              isFirstTime = false
            } else {
              modelString = ","
              bw.write(modelString)
            }
            modelString = String.valueOf(w)
            bw.write(modelString)
          }
          modelString = "]"
          bw.write(modelString)
          modelString = "}"
          bw.write(modelString)
        } catch {
          case e: Throwable =>
        }
        try {
          if (bw != null)bw.close()
          if (fw != null)fw.close()
        } catch {
          case e: Throwable =>
        }
      }

      // Both paths are set for either storage type, so the files are uploaded under
      // sherlock/ml_model/<bot> in both cases. The bucket is created first if it does not exist.
      if(idfModelPathLocal != null && modelPathLocal != null) {
        val credentials = new BasicAWSCredentials(awsAccessKey, awsSecretKey)
        val s3client = new AmazonS3Client(credentials)
        s3client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        val awsModelDirName = "sherlock/ml_model/" + botIdToModel
        if(!s3client.doesBucketExist(awsBucketName)) {
          s3client.createBucket(awsBucketName)
        }
        s3client.putObject(awsBucketName, awsModelDirName + "/idf_model", new java.io.File(idfModelPathLocal))
        s3client.putObject(awsBucketName, awsModelDirName + "/prediction_model/" + modelName + "_model", new java.io.File(modelPathLocal))
      }

      // Lookup ids are written again after training, so the stored numbering matches the saved
      // model.
      mongoClient.connect()
      for((intentionId,lookupId) <- intentionMapKeyString if ObjectId.isValid(intentionId)) {
        filterDoc = new Document()
        filterDoc.append("bot_id", botIdToModel)
        filterDoc.append("_id", new ObjectId(intentionId))
        var updateDoc = new Document()
        updateDoc.append("lookup_id", lookupId)
        println(filterDoc)
        println(updateDoc)
        mongoClient.updateOne(filterDoc, updateDoc)
      }
      mongoClient.close()
      println("DEBUG: finish save model")
    }

    if(isRun) {
      println("DEBUG: start run")
      val elasticsearchRunRDD = EsSpark.esJsonRDD(sc, runParams)
      println("elasticsearchRunRDD count: " + elasticsearchRunRDD.count())

      // For each model name the saved files are located. Local storage reads them in place; S3
      // storage first downloads both to the working directory.
      for (model <- modelsName) { // for each model
        // read model from path to object
        if (storageType.equalsIgnoreCase("local")) {
          val modelPath = prefixModelPath + "ml_model/" + botIdToModel
          val modelFile = new java.io.File(modelPath)
          if (modelFile.exists()) {
            val idfModelPathLocal = modelPath + "/" + "idf_model"
            val modelPathLocal = modelPath + "/" + "prediction_model" + "/" + model + "_model"
            // A model trained in this job is reused; files are read only when none is in memory.
            if (logRegModel == null) {
              logRegModel = new Model(idfModelPathLocal, modelPathLocal).getRegressionModel()
              idf = new Model(idfModelPathLocal, modelPathLocal).getIdf()
            }
          }
        } else if (storageType.equalsIgnoreCase("s3")) {
          val credentials = new BasicAWSCredentials(awsAccessKey, awsSecretKey)
          val s3client = new AmazonS3Client(credentials)
          s3client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
          val awsModelDirName = "sherlock/ml_model/" + botIdToModel
          // The S3 branch requires the prediction_model object; idf_model is then fetched without
          // a separate check.
          if (s3client.doesBucketExist(awsBucketName) && s3client.doesObjectExist(awsBucketName, awsModelDirName + "/prediction_model/" + model + "_model")) {
            val idfModelPathLocal = "idf_model"
            var s3object = s3client.getObject(awsBucketName, awsModelDirName + "/idf_model")
            var inputStream = s3object.getObjectContent
            FileUtils.copyInputStreamToFile(inputStream, new java.io.File(idfModelPathLocal))

            val modelPathLocal = model + "_model"
            s3object = s3client.getObject(awsBucketName, awsModelDirName + "/prediction_model/" + model + "_model")
            inputStream = s3object.getObjectContent
            FileUtils.copyInputStreamToFile(inputStream, new java.io.File(modelPathLocal))

            if (logRegModel == null) {
              logRegModel = new Model(idfModelPathLocal, modelPathLocal).getRegressionModel()
              idf = new Model(idfModelPathLocal, modelPathLocal).getIdf()
            }
          }
        }
      }

      // Without a model, nothing is predicted or written.
      if(logRegModel != null) {
        val test = elasticsearchRunRDD
          .map(record => {
            var accept = true
            val jsonObject = new JSONObject(record._2)
            var id: String = null
            if(jsonObject.has("id")) id = jsonObject.getString("id")
            else id = record._1
            if (id == null) id = ""
            var words: util.List[String] = null
            if(jsonObject.has("words_ss")) {
              val wordsJsonArray = jsonObject.getJSONArray("words_ss")
              if(wordsJsonArray != null && wordsJsonArray.length() > 0) {
                words = new util.ArrayList[String]()
                for(i <- 0 to (wordsJsonArray.length() - 1)) {
                  words.add(wordsJsonArray.getString(i))
                }
              }
            }
            if(words == null) words = new util.ArrayList[String]()
            var text: String = null
            if(jsonObject.has("text_th")) text = jsonObject.getString("text_th")
            if (text == null) text = ""
            val newWords = tokenizer.tokenize(text)
            if (!equalLists(words, newWords) && newWords != null) {
              words = new util.ArrayList[String](newWords)
            }
            var label: String = null
            // label user edit
            if(label == null) {
              if (jsonObject.has(labelFieldName + "_user_s")) {
                try {
                  val labelToCheck = jsonObject.getString(labelFieldName + "_user_s")
                  if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                    label = labelToCheck
                  }
                } catch {
                  case e: Throwable =>
                }
              }
            }
            // label final
            if(label == null) {
              if (jsonObject.has(labelFieldName + "_final_s")) {
                try {
                  val labelToCheck = jsonObject.getString(labelFieldName + "_final_s")
                  if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                    label = labelToCheck
                  }
                } catch {
                  case e: Throwable =>
                }
              }
            }
            // label predict
            if(label == null) {
              if (jsonObject.has(labelFieldName + "_s")) {
                try {
                  val labelToCheck = jsonObject.getString(labelFieldName + "_s")
                  if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                    label = labelToCheck
                  }
                } catch {
                  case e: Throwable =>
                }
              }
            }
            if (label == null) label = ""
            if(id == null || id.isEmpty || words == null || words.isEmpty) accept = false
            (jsonObject.toString, words, accept)
          })
          .filter(record => record._3)
          .map(record => (record._1, record._2.toSet.toSeq))

        println("test count: " + test.count())
        val test_terms = test.map(_._2)
        val test_tf = hashingTF.transform(test_terms)
        // Multiplying the term frequencies by the training IDF vector gives the same TF-IDF as the
        // fitted model, whether idf was just fitted or loaded from file.
        val test_tfidf = new ElementwiseProduct(idf).transform(test_tf)

        // The same index join as in training pairs each document's JSON with its TF-IDF vector.
        val test_tfidf_index = test_tfidf.zipWithIndex()
        val test_index = test.zipWithIndex()
        val index_test_tfidf = test_tfidf_index.map { case (k, v) => (v, k) }
        val index_test = test_index.map { case (k, v) => (v, k) }
        val joined_test_tfidf = index_test.join(index_test_tfidf)
        val test_labeled = joined_test_tfidf.map(_._2)

        // When the run reads and writes the same index, predictions are written back; otherwise
        // the run only measures accuracy against the existing labels.
        if(inputCollection == outputCollection) {
          val test_features = test_labeled
            .map(record => (record._1._1, record._2))

          val resultRDD = test_features
            .map(record => {
              val data: JSONObject = new JSONObject(record._1)
              val features = record._2
              // predict returns a class index, which is mapped back to an intention id through
              // intentionMapKeyInteger.
              var lookupId: Int = logRegModel.predict(features).toInt
              var oldLabel: String = null
              if(data != null && data.has(labelFieldName + "_s")) {
                oldLabel = data.getString(labelFieldName + "_s")
              }
              var label: String = null
              if(intentionMapKeyInteger != null && intentionMapKeyInteger.containsKey(lookupId)) {
                label = intentionMapKeyInteger.get(lookupId)
              }
              // Only a prediction of a real intention is rescored, with predictPoint ignoring
              // untrained intentions. On a tie predictPoint returns key 0, which is not in the
              // map, so the first prediction's label stays.
              if(label != null && !label.isEmpty && !label.equalsIgnoreCase(DEFAULT_LABEL) && !label.equalsIgnoreCase(EMPTY_LABEL)) {
                val bestClassWithClassProbabilities = predictPoint(features, unTrainedIntentions, logRegModel)
                lookupId = bestClassWithClassProbabilities.getKey
                if(intentionMapKeyInteger != null && intentionMapKeyInteger.containsKey(lookupId)) {
                  label = intentionMapKeyInteger.get(lookupId)
                }
              }
              var oldWords: util.List[String] = null
              if(data.has("words_ss")) {
                val wordsJsonArray = data.getJSONArray("words_ss")
                if(wordsJsonArray != null && wordsJsonArray.length() > 0) {
                  oldWords = new util.ArrayList[String]()
                  for(i <- 0 to (wordsJsonArray.length() - 1)) {
                    oldWords.add(wordsJsonArray.getString(i))
                  }
                }
              }
              if(oldWords == null) oldWords = new util.ArrayList[String]()
              var text: String = null
              if(data.has("text_th")) text = data.getString("text_th")
              if(text == null) text = ""
              var newWords = tokenizer.tokenize(text)
              if(newWords == null) newWords = new util.ArrayList[String]()
              var needFix = false
              if(data != null) {
                // A record is marked for writing if it has no stored prediction, or if the stored
                // one differs from a non-null new label.
                if(oldLabel == null ||
                  (oldLabel != null && label != null && !oldLabel.equals(label))) {
                  needFix = true
                }
              }
              if(data != null) {
                // Stored words are replaced by the new tokenization when the two differ as
                // multisets, which also marks the record.
                if(oldWords == null ||
                  (oldWords != null && newWords != null && !equalLists(oldWords, newWords))) {
                  data.put("words_ss", newWords)
                  needFix = true
                }
              }
              // check label user edit not in intention list
              if(data != null && data.has(labelFieldName + "_user_s")) {
                // A user label that is neither a numbered intention id nor others or empty is
                // removed, which marks the record.
                val userEditedLabel: String = data.getString(labelFieldName + "_user_s")
                if(!intentionMapKeyString.containsKey(userEditedLabel) && !userEditedLabel.equalsIgnoreCase(DEFAULT_LABEL) && !userEditedLabel.equalsIgnoreCase(EMPTY_LABEL)) {
                  data.remove(labelFieldName + "_user_s")
                  needFix = true
                }
              }
              // Marked records get the new prediction in <label>_s. <label>_final_s gets the user
              // label when present, otherwise the prediction; for example, predicted X with user
              // label Y gives _s X and _final_s Y.
              if(needFix) {
                // A prediction that maps to no intention is stored as empty.
                if(label == null || label.isEmpty) {
                  label = EMPTY_LABEL
                }
                data.put(labelFieldName + "_s", label)
                if(data.has(labelFieldName + "_user_s")) {
                  label = data.getString(labelFieldName + "_user_s")
                }
                data.put(labelFieldName + "_final_s", label)
              }
              // Any prob_s field is removed, and the record is written.
              if(data.has("prob_s")) {
                data.remove("prob_s")
                needFix = true
              }
              var dataString: String = null
              if(data != null) {
                dataString = data.toString
              }
              if(dataString == null) {
                dataString = ""
              }
              // An empty serialization is never written.
              if(dataString.isEmpty) {
                needFix = false
              }
              (dataString, needFix)
            })
            .filter(record => record._2)
            .map(record => record._1)

          // Only marked records are saved, each overwriting the document with the same id.
          EsSpark.saveJsonToEs(resultRDD, outputParams)
        } else {
          // Each document's label is taken from the user field, then the final field, then the
          // predicted field, and mapped to a lookup id or to class 0.
          val test_labeled_point = test_labeled.map(record => {
            val jsonObject = new JSONObject(record._1._1)
            var label: String = null
            if(label == null) {
              if (jsonObject.has(labelFieldName + "_user_s")) {
                try {
                  val labelToCheck = jsonObject.getString(labelFieldName + "_user_s")
                  if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                    label = labelToCheck
                  }
                } catch {
                  case e: Throwable =>
                }
              }
            }
            if(label == null) {
              if (jsonObject.has(labelFieldName + "_final_s")) {
                try {
                  val labelToCheck = jsonObject.getString(labelFieldName + "_final_s")
                  if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                    label = labelToCheck
                  }
                } catch {
                  case e: Throwable =>
                }
              }
            }
            if(label == null) {
              if (jsonObject.has(labelFieldName + "_s")) {
                try {
                  val labelToCheck = jsonObject.getString(labelFieldName + "_s")
                  if (labelToCheck != null && !labelToCheck.equalsIgnoreCase("null")) {
                    label = labelToCheck
                  }
                } catch {
                  case e: Throwable =>
                }
              }
            }
            if (label == null) label = ""
            var lookupId: Integer = null
            if(intentionMapKeyString != null && intentionMapKeyString.containsKey(label)) {
              lookupId = intentionMapKeyString.get(label)
            }
            if(lookupId == null) {
              lookupId = DEFAULT_LABEL_ID
            }
            LabeledPoint(lookupId.doubleValue(), record._2)
          })

          if(logRegModel != null) {
            val predictionAndLabels = test_labeled_point.map(point => (logRegModel.predict(point.features), point.label))
            // Accuracy is correct predictions over all points. Example: 8 matches among 10
            // documents prints 0.8; with no documents the division is 0.0 by 0, printed as NaN.
            val labelCountByClass = predictionAndLabels.values.countByValue()
            val labelCount = labelCountByClass.values.sum
            val tpByClass = predictionAndLabels
              .map { case (prediction, label) => (label, if (label == prediction) 1 else 0)}
              .reduceByKey(_ + _)
              .collectAsMap()
            val accuracy = tpByClass.values.sum.toDouble / labelCount
            println(s"Accuracy = $accuracy")
          }
        }
      }
      println("DEBUG: finish run")
    }

    // Stops Spark after a run; a train-only job already stopped it after training.
    if(isRun) {
      sc.stop
    }

    // Lookup ids are persisted a final time after a job that trained.
    if(isTrain) {
      mongoClient.connect()
      for((intentionId,lookupId) <- intentionMapKeyString if ObjectId.isValid(intentionId)) {
        filterDoc = new Document()
        filterDoc.append("bot_id", botIdToModel)
        filterDoc.append("_id", new ObjectId(intentionId))
        var updateDoc = new Document()
        updateDoc.append("lookup_id", lookupId)
        println(filterDoc)
        println(updateDoc)
        mongoClient.updateOne(filterDoc, updateDoc)
      }
      mongoClient.close()
    }
  }

  /**
   * Builds a Basic authorization value from user:password, encoded in Base64 with the platform
   * default charset. Example: a and b give Basic YTpi.
   */
  def createAuthHeader(username: String, password: String): String = {
    val encoder = java.util.Base64.getEncoder
    val authToken = username + ":" + password
    return "Basic " + encoder.encodeToString(authToken.getBytes())
  }

  /**
   * Keeps words of length 3 to 255 that begin with none of the exclude prefixes and are not stop
   * words. The stop-word check is case-sensitive, and the result keeps input order.
   */
  def filterWord(words: util.List[String], stopWords: util.Set[String], excludePatterns: util.Set[String]): util.List[String] = {
    val filteredWords = new util.ArrayList[String]()
    for(word <- words) {
      if (word.length > MIN_WORD_LENGTH_THRESHOLD && word.length < MAX_WORD_LENGTH_THRESHOLD) {
        var isExclude = false
        for(excludePattern <- excludePatterns) {
          if(word.startsWith(excludePattern)) {
            isExclude = true
          }
        }
        if(!isExclude && !stopWords.contains(word)) {
          filteredWords.add(word)
        }
      }
    }
    return filteredWords
  }

  /**
   * Formats epoch milliseconds as yyyyMMdd in the JVM's default time zone, zero-padding month and
   * day. Example: 0 gives 19700101 in a UTC zone.
   */
  def getyyyyMMdd(datetime: Long): String = {
    val cal = Calendar.getInstance()
    cal.setTime(new Date(datetime))
    val year: Int = cal.get(Calendar.YEAR)
    val month: Int = cal.get(Calendar.MONTH) + 1
    val day: Int = cal.get(Calendar.DAY_OF_MONTH)
    var yearStr = String.valueOf(year)
    var monthStr = ""
    if (month < 10) {
      monthStr = "0"
    }
    monthStr = monthStr + String.valueOf(month)
    var dayStr = ""
    if (day < 10) {
      dayStr = "0"
    }
    dayStr = dayStr + String.valueOf(day)
    return yearStr + monthStr + dayStr
  }

  /**
   * Rounds half up to the given number of decimals, treating null as 0. Example: 0.125 at
   * precision 2 gives 0.13.
   */
  def roundDouble(val_number: Double, precision: Integer): Double = {
    var number = val_number
    if (number == null) {
      number = 0.0
    }
    return BigDecimal(number).setScale(precision, BigDecimal.RoundingMode.HALF_UP).toDouble
  }

  /**
   * Parses any value through its string form, so Integer 3 gives 3.0; a null or non-numeric value
   * throws NumberFormatException.
   */
  def toDouble(anyObject: Object): Double = {
    return java.lang.Double.parseDouble(String.valueOf(anyObject))
  }

  /**
   * Compares two lists as multisets by sorting copies, which leaves the inputs untouched. Example:
   * [b, a] equals [a, b], but [a, a, b] does not equal [a, b, b]. Two nulls count as equal; one
   * null does not.
   */
  def equalLists(one: util.List[String], two: util.List[String]): Boolean = {
    if(one == null && two == null){
      return true
    }
    if((one == null && two != null)
      || one != null && two == null
      || one.size() != two.size()){
      return false
    }
    val newOne = new util.ArrayList[String](one)
    val newTwo = new util.ArrayList[String](two)
    util.Collections.sort(newOne)
    util.Collections.sort(newTwo)
    return newOne.equals(newTwo)
  }

  /**
   * Scores a feature vector against a multinomial model and returns an entry of the best lookup id
   * and per-class probabilities shifted by one. Untrained lookup ids are excluded, and a tie on
   * the best two-decimal probability yields key 0.
   */
  def predictPoint(dataMatrix: org.apache.spark.mllib.linalg.Vector, unTrainedIntentions: util.List[Integer], model: LogisticRegressionModel): util.Map.Entry[Integer, Array[Double]] = {
    require(dataMatrix.size == model.numFeatures)
    // The weights hold one equal block per non-pivot class. Example: 400 weights and 5 classes
    // give 4 blocks of 100.
    val dataWithBiasSize = model.weights.size / (model.numClasses - 1)
    val weightsArray = model.weights match {
      case dv: org.apache.spark.mllib.linalg.DenseVector => dv.values
      case _ =>
        throw new IllegalArgumentException(
          s"weights only supports dense vector but got type ${model.weights.getClass}.")
    }
    var bestClass = 0
    // maxMargin starts at 0, the pivot class's margin, so when every margin is negative the
    // logistic scores below are taken relative to 0. Example: margins -1 and -2 give about 0.269
    // and 0.119.
    var maxMargin = 0.0
    // True when each block ends with an intercept weight after the feature weights.
    val withBias = dataMatrix.size + 1 == dataWithBiasSize
    var i = 0
    // The element type is the boxed java.lang.Double imported above, so unfilled slots start as
    // null. Slot i holds class i + 1, and the last slot is never filled.
    val classProbabilities: Array[Double] = new Array[Double](model.numClasses)
    while (i < model.numClasses - 1) {
      var margin = 0.0
      // Only nonzero features add value times weight from this class's block.
      dataMatrix.foreachActive { (index, value) =>
        if (value != 0.0) margin += value * weightsArray((i * dataWithBiasSize) + index)
      }
      if (withBias) {
        margin += weightsArray((i * dataWithBiasSize) + dataMatrix.size)
      }
      // A lookup id listed as untrained is neither compared nor stored, so its slot stays null.
      if(unTrainedIntentions == null || !unTrainedIntentions.contains(i + 1)) {
        if (margin > maxMargin) {
          maxMargin = margin
          bestClass = i
        }
        classProbabilities(i) = margin
      }
      i += 1
    }
    var sum = 0.0
    // Covers slots 0 to numClasses - 2, the non-pivot classes; untrained slots become 0.0 and add
    // nothing to the sum.
    for (i <- 0 to (model.numClasses - 1 - 1)) {
      try {
        if (classProbabilities(i) == null) {
          classProbabilities(i) = 0.0
        } else {
          // Logistic of the margin relative to the best margin, so the leader gets 0.5 and a
          // trailing class gets less. Example: margins 2 and -1 give 0.5 and 1 / (1 + e^3) ≈ 0.047.
          classProbabilities(i) = 1.0 / (1.0 + Math.exp(-(classProbabilities(i) - maxMargin)))
        }
        sum = sum + classProbabilities(i)
      } catch {
        case e: Exception =>
      }
    }
    // maxMargin is reused as the best normalized probability; starting at -1 lets the first class
    // win the first comparison.
    maxMargin = -1
    var onlyOneBest = true
    for (i <- 0 to (model.numClasses - 1 - 1)) {
      try {
        if (classProbabilities(i) == null) {
          classProbabilities(i) = 0.0
        }
        var normalizedProb = 0.0
        // Each score is divided by the sum. Example: margins 2 and -1 score 0.5 and 0.047, which
        // normalize to about 0.914 and 0.086, so slot 0 is best.
        if(sum != 0) {
          normalizedProb = classProbabilities(i) / sum
        }
        classProbabilities(i) = normalizedProb
        // The comparison uses values rounded to two decimals and is strict, so when two classes
        // round equal the earlier one keeps the lead and the check below reports the tie.
        if(roundDouble(normalizedProb,2) > roundDouble(maxMargin,2)) {
          maxMargin = normalizedProb
          bestClass = i
        }
      } catch {
        case e: Exception =>
      }
    }
    // Scans every slot, including the unused last one whose null rounds to 0, for another value
    // equal to the best at two decimals.
    for (i <- 0 to (classProbabilities.length - 1)) {
      if(roundDouble(classProbabilities(i),2) == roundDouble(maxMargin,2) && i != bestClass) {
        onlyOneBest = false
      }
    }
    if(!onlyOneBest) {
      bestClass = -1 // multiple probs are equal, cannot predict
    }
    // Shifts to lookup ids: slot 0 becomes id 1, and a tie's -1 becomes 0, which maps to no
    // intention.
    val normBestClass = bestClass + 1 // start 0
    // The returned array is one longer and leaves index 0 null, so index n holds the probability
    // of lookup id n.
    val normClassProbabilities = new Array[Double](classProbabilities.length + 1)
    for(i <- 0 to (classProbabilities.length - 1)) {
      normClassProbabilities(i+1)= classProbabilities(i)
    }
    return new java.util.AbstractMap.SimpleEntry[Integer, Array[Double]](normBestClass, normClassProbabilities)
  }

}
