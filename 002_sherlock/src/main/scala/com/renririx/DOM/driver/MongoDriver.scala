package com.renririx.DOM.driver

import com.mongodb.client.{MongoClient, MongoClients, MongoCollection, MongoCursor}
import com.mongodb.{ConnectionString, MongoClientSettings, MongoCredential}
import org.bson.Document
import org.bson.conversions.Bson

/**
 * One MongoDB database and a current collection in it. host may carry ":port". Credentials are
 * sent (checked against dbName) only when a username is given, and a replica set of that name is
 * required only when replicaSetName is given. The collection may be changed while closed; connect
 * opens it.
 */
class MongoDriver(host: String, username: String, password: String, dbName: String,
                  var collectionName: String, replicaSetName: String) {

  var client: MongoClient = _
  var collection: MongoCollection[Document] = _

  def connect(): Unit = {
    var uri = "mongodb://" + host + "/"
    if (replicaSetName != null && !replicaSetName.isEmpty) uri += "?replicaSet=" + replicaSetName
    val settings = MongoClientSettings.builder().applyConnectionString(new ConnectionString(uri))
    if (username != null && !username.isEmpty) {
      settings.credential(MongoCredential.createCredential(username, dbName, password.toCharArray))
    }
    client = MongoClients.create(settings.build())
    changeCollection(collectionName)
  }

  def changeCollection(name: String): Unit = {
    collectionName = name
    if (client != null) collection = client.getDatabase(dbName).getCollection(name)
  }

  def query(): MongoCursor[Document] = collection.find().iterator()

  def query(filter: Bson): MongoCursor[Document] = collection.find(filter).iterator()

  /** update holds the new field values, applied as $set. */
  def updateOne(filter: Bson, update: Document): Unit = collection.updateOne(filter, new Document("$set", update))

  def close(): Unit = {
    if (client != null) client.close()
    client = null
    collection = null
  }
}
