/*
 * Holds the matched topic for a message: its wh type as a string, the topic name and id, and the
 * answers for that topic. The two constructors differ only in whether the wh type arrives as a
 * WhType or already as a string.
 */
package com.renririx.sherlock.datamodel.chat;

import com.renririx.sherlock.datamodel.answer.Answer;
import com.renririx.sherlock.datamodel.rulebaseanswer.WhType;

import java.util.List;

public class WhData {
    private String whType;
    private String matchedTopicId;
    private String matchedTopic;
    private List<Answer> answers;

    /**
     * Converts the WhType through getWh(); a null whType throws NullPointerException. Note the
     * argument order: topic name comes before topic id.
     */
    public WhData(WhType whType, String matchedTopic, String topicId, List<Answer> answer) {
        this.whType = whType.getWh();
        this.matchedTopic = matchedTopic;
        this.matchedTopicId = topicId;
        this.answers = answer;
    }

    public WhData(String whType, String matchedTopic, String topicId, List<Answer> answer) {
        this.whType = whType;
        this.matchedTopic = matchedTopic;
        this.matchedTopicId = topicId;
        this.answers = answer;
    }

    public String getWhType() {
        return whType;
    }

    public void setWhType(String whType) {
        this.whType = whType;
    }

    public String getMatchedTopic() {
        return matchedTopic;
    }

    public void setMatchedTopic(String matchedTopic) {
        this.matchedTopic = matchedTopic;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getMatchedTopicId() {
        return matchedTopicId;
    }

    public void setMatchedTopicId(String matchedTopicId) {
        this.matchedTopicId = matchedTopicId;
    }
}
