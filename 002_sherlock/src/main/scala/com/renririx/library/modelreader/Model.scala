/*
 * Rebuilds Spark MLlib objects from two JSON files on local disk: getIdf makes a sparse vector of
 * idf_size entries from parallel index and value arrays, and getRegressionModel makes a
 * LogisticRegressionModel from dense weights, the intercept and the feature and class counts. Each
 * call reads its file again, and nothing is cached.
 */
package com.renririx.library.modelreader

import java.io.File
import java.nio.charset.StandardCharsets

import org.apache.commons.io.FileUtils
import org.apache.spark.mllib.classification.LogisticRegressionModel
import org.apache.spark.mllib.linalg.{Vector, Vectors}
import org.json.{JSONArray, JSONObject}

/**
 * Reads back the logistic regression the training step writes
 * ({"intercept","num_classes","num_features","weights"}) and the IDF weights beside it
 * ({"idf_size","idf_indices","idf_values"}).
 */
class Model(idfModelPath: String, modelPath: String) {

  private def read(path: String): JSONObject =
    new JSONObject(FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8))

  /**
   * Copies the array item by item with getDouble, so a non-numeric item throws.
   */
  private def doubles(array: JSONArray): Array[Double] = Array.tabulate(array.length())(array.getDouble)

  def getIdf(): Vector = {
    val json = read(idfModelPath)
    val indices = json.getJSONArray("idf_indices")
    // The index and value arrays must be the same length; for example, size 5 with indices [0,3]
    // and values [1.2,0.4] gives (5,[0,3],[1.2,0.4]).
    Vectors.sparse(json.getInt("idf_size"), Array.tabulate(indices.length())(indices.getInt), doubles(json.getJSONArray("idf_values")))
  }

  def getRegressionModel(): LogisticRegressionModel = {
    val json = read(modelPath)
    new LogisticRegressionModel(Vectors.dense(doubles(json.getJSONArray("weights"))), json.getDouble("intercept"),
      json.getInt("num_features"), json.getInt("num_classes"))
  }
}
