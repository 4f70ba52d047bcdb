package com.renririx.DOM.analytic

import java.util

import scala.collection.JavaConverters._

/**
 * Dictionary word segmenter. Text is cut into the longest dictionary words first, reading left to
 * right; white space separates tokens and is never one itself, and a run of characters that no
 * word matches stays as one token of its own. Matching ignores case; tokens keep the text's case.
 * Spark closures capture it, so it is Serializable.
 */
class Tokenizer extends Serializable {

  private val words = new util.HashSet[String]()
  private var maxWordLength = 0

  def addDict(word: String): Unit = {
    if (word != null && !word.trim.isEmpty) {
      val w = word.trim.toLowerCase
      words.add(w)
      maxWordLength = Math.max(maxWordLength, w.length)
    }
  }

  def addDict(dictionary: util.Collection[String]): Unit = {
    if (dictionary != null) dictionary.asScala.foreach(addDict)
  }

  /** A keyword group adds its name and each of its words. */
  def addDict(groups: util.Map[String, util.List[String]]): Unit = {
    if (groups != null) groups.asScala.foreach { case (group, groupWords) =>
      addDict(group)
      addDict(groupWords)
    }
  }

  def tokenize(text: String): util.List[String] = {
    val tokens = new util.ArrayList[String]()
    if (text == null) return tokens
    val lower = text.toLowerCase
    val unknown = new StringBuilder
    def flushUnknown(): Unit = if (unknown.nonEmpty) { tokens.add(unknown.toString); unknown.clear() }
    var i = 0
    while (i < text.length) {
      if (Character.isWhitespace(text.charAt(i))) {
        flushUnknown()
        i += 1
      } else {
        var length = Math.min(maxWordLength, text.length - i)
        while (length > 0 && !words.contains(lower.substring(i, i + length))) length -= 1
        if (length > 0) {
          flushUnknown()
          tokens.add(text.substring(i, i + length))
          i += length
        } else {
          unknown.append(text.charAt(i))
          i += 1
        }
      }
    }
    flushUnknown()
    tokens
  }
}
