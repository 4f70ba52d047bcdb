package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.renririx.sherlock.datamodel.configuration.intention.Intention;
import com.renririx.sherlock.datamodel.configuration.intention.IntentionInsert;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Rule-based answers, a FullTopic built from a Topic and its WH answers, and matching.
 */
public class FullTopicTest {

    private static FullTopic topic(String... keywords) {
        Topic topic = new Topic("acc1", "  delivery  ");
        topic.setKeywords(new HashSet<>(Arrays.asList(keywords)));
        topic.setAnswerType("WH");
        WhAnswer when = new WhAnswer("t1", new WhAnswerInsert("When", "Tomorrow"));
        return new FullTopic(topic, Collections.singletonList(when));
    }

    @Test
    public void fullTopicJoinsTopicAndWhAnswers() {
        FullTopic full = topic("price list");
        assertEquals("delivery", full.getName());
        assertEquals("wh", full.getAnswerType());
        assertEquals("Tomorrow", full.getAnswers().get("when").get(0).getValue());
        assertTrue(full.isMessageMatch("show me the price list"));
        assertEquals(Integer.valueOf(10), full.calcuateMatchScore("Show price list"));

        Intention intention = new Intention("bot1", new IntentionInsert("where"));
        intention.setIntentionId("i9");
        WhType wh = new WhType(intention);
        assertEquals("where", wh.getWh());
        assertEquals("none", new WhType("what", null).getId());
    }

    @Test
    public void keywordMatchingRules() {
        // Tokens must follow each other for isMessageMatch, but not for isMessageMatchKeyword.
        assertTrue(topic("a b").isMessageMatch("x a b"));
        assertFalse(topic("a b").isMessageMatch("a x a b"));
        assertTrue(FullTopic.isMessageMatchKeyword("a c b", "a b"));
        // Thai keywords match as substrings; short ones need a whole token when tokens are given.
        assertTrue(topic("ส่ง").isMessageMatch("ส่งของ"));
        assertFalse(topic("ส่ง").isMessageMatch("ส่งของ", Arrays.asList("ส่งของ")));
        assertTrue(topic("ส่งของ").isMessageMatch("จะส่งของ", Arrays.asList("จะ", "ส่งของ")));
        // Thai and Latin runs split apart.
        assertTrue(topic("abc").isMessageMatch("abcกข"));
        assertEquals(Integer.valueOf(0), topic("price").calcuateMatchScore("cost"));
        // A Thai match stands when a later keyword starts to match and then breaks off.
        FullTopic both = topic();
        both.setKeywords(new LinkedHashSet<>(Arrays.asList("ราคา", "fast delivery")));
        assertTrue(both.isMessageMatch("ราคา fast food"));
        assertTrue(both.isMessageMatch("ราคา fast food", Arrays.asList("ราคา", "fast", "food")));
    }

    @Test
    public void topicInsertKeepsOnlyKnownAnswerTypes() {
        TopicInsert insert = new TopicInsert("acc1", " faq ", Arrays.asList("a", "b"));
        insert.setAnswerType("simple");
        insert.setAnswerType("unknown");
        assertEquals("simple", insert.getAnswerType());
        assertEquals("faq", insert.getName());
        assertEquals(2, insert.getKeywords().size());
    }
}
