package com.renririx.library.modelreader

import java.io.File
import java.nio.charset.StandardCharsets

import org.apache.commons.io.FileUtils
import org.apache.spark.mllib.classification.LogisticRegressionModel
import org.apache.spark.mllib.linalg.Vectors
import org.json.{JSONArray, JSONObject}

/**
 * Reads back the logistic regression the training step writes
 * ({"intercept","num_classes","num_features","weights"}); the IDF file beside it is not read.
 */
class Model(idfModelPath: String, modelPath: String) {

  private def read(path: String): JSONObject =
    new JSONObject(FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8))

  private def doubles(array: JSONArray): Array[Double] = Array.tabulate(array.length())(array.getDouble)

  def getRegressionModel(): LogisticRegressionModel = {
    val json = read(modelPath)
    new LogisticRegressionModel(Vectors.dense(doubles(json.getJSONArray("weights"))), json.getDouble("intercept"),
      json.getInt("num_features"), json.getInt("num_classes"))
  }
}
