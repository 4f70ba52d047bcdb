/*
 * Combines a stored topic with its per-wh-type answers and tests user messages against the topic's
 * keywords. The constructor copies the topic and folds answer records into a map keyed by wh id.
 * Matching lowercases message and keyword and then branches: keywords containing Thai characters
 * match by substring (or, in the tokenized overload, by exact token when short), while others must
 * appear as consecutive tokens from split, which cuts at spaces and at each Thai/non-Thai switch.
 */
package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FullTopic {

    private String                    id;

    private String                    accountId;

    private String                    name;

    private String                    answerType;

    private List<Answer>              defaultAnswers;

    private String                    defaultAnswer;

    private Date                      createdAt;

    private Date                      updatedAt;

    private Set<String>               keywords;

    private Map<String, List<String>> tokenizedKeywords;

    // <Wh, Answers>
    private Map<String, List<Answer>> answers;

    public FullTopic() {}

    public FullTopic(Topic topic, List<WhAnswer> whAnswerList) {
        this.id = topic.getId();
        this.accountId = topic.getAccountId();
        this.name = topic.getName();
        this.answerType = topic.getAnswerType();
        this.defaultAnswer = topic.getDefaultAnswer();
        this.defaultAnswers = topic.getDefaultAnswers();
        this.createdAt = topic.getCreatedAt();
        this.updatedAt = topic.getUpdatedAt();
        this.keywords = topic.getKeywords();
        this.tokenizedKeywords = topic.getTokenizedKeywords();
        // toMap throws IllegalStateException if two records share a wh id and NullPointerException
        // if a record's answers list is null.
        this.answers = whAnswerList.stream().collect(Collectors.toMap(WhAnswer::getWhId, WhAnswer::getAnswers));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Map<String, List<String>> getTokenizedKeywords() {
        // A missing map yields a new empty map that is not stored, so puts into it are lost.
        if (this.tokenizedKeywords == null) return new HashMap<>();
        return tokenizedKeywords;
    }

    public void setTokenizedKeywords(Map<String, List<String>> tokenizedKeywords) {
        this.tokenizedKeywords = tokenizedKeywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Map<String, List<Answer>> getAnswers() {
        return answers;
    }

    public void setAnswers(Map<String, List<Answer>> answers) {
        this.answers = answers;
    }

    /**
     * Static one-keyword form with no early exit, so every message token is visited. Once all
     * keyword tokens have matched, later tokens keep the result true; a mismatch after a partial
     * match clears the flag but keeps i, so a later token equal to the next keyword word can still
     * complete it. Example: keyword "credit card" and message "credit now card" end true.
     */
    public static boolean isMessageMatchKeyword(String message, String tempKeyword) {
        message = message.toLowerCase();
        boolean isMatch = false;
        List<String> splitMessage = split(message).stream().map(String::toLowerCase).collect(Collectors.toList());
        String keyword = tempKeyword.toLowerCase();
        // Thai keywords are matched as substrings, even inside a longer word.
        if (containThai(keyword)) {
            if (message.toLowerCase().contains(keyword.toLowerCase())) isMatch = true;
        } else {
            List<String> splitKeyword = split(keyword).stream().map(String::toLowerCase).collect(Collectors.toList());
            int i = 0;
            for (String temp : splitMessage) {
                if ((splitKeyword.size() - 1) >= i) {
                    String t = splitKeyword.get(i);
                    if (t.equalsIgnoreCase(temp)) {
                        i++;
                        if ((splitKeyword.size() - 1) < i) {
                            isMatch = true;
                        }
                    } else {
                        if (i > 0) {
                            isMatch = false;
                        }
                    }
                } else {
                    isMatch = true;
                }
            }
        }
        return isMatch;
    }

    /**
     * Stops at the first keyword that matches; the keywords set is iterated directly, so it must
     * be set.
     */
    public boolean isMessageMatch(String message) {
        message = message.toLowerCase();
        boolean isMatch = false;
        List<String> splitMessage = split(message).stream().map(String::toLowerCase).collect(Collectors.toList());
        for (String tempKeyword : this.keywords) {
            String keyword = tempKeyword.toLowerCase();
            if (containThai(keyword)) {
                if (message.toLowerCase().contains(keyword.toLowerCase())) isMatch = true;
            } else {
                // The keyword's tokens must follow one another in the message, starting at the
                // first message token equal to its first word.
                List<String> splitKeyword = split(keyword).stream().map(String::toLowerCase).collect(Collectors.toList());
                int i = 0;
                for (String temp : splitMessage) {
                    // The whole keyword was already matched by earlier tokens.
                    if ((splitKeyword.size() - 1) < i) {
                        isMatch = true;
                        break;
                    }
                    String t = splitKeyword.get(i);
                    if (t.equalsIgnoreCase(temp)) {
                        i++;
                        // Needed because a match on the last message token ends the loop before
                        // the top check runs again.
                        if ((splitKeyword.size() - 1) < i) {
                            isMatch = true;
                        }
                    } else {
                        // Example: keyword "credit card", message "credit score credit card":
                        // score breaks the run after credit, so the later full phrase is never
                        // tried.
                        if (i > 0) {
                            isMatch = false;
                            break;
                        }
                    }
                }
            }
            if (isMatch) break;
        }
        return isMatch;
    }

    /**
     * As isMessageMatch(String), except a Thai keyword of three characters or fewer must equal one
     * of the caller's tokens.
     */
    public boolean isMessageMatch(String message, List<String> tokenized) {
        // Lowercased copy, so contains compares against the lowercased keyword without changing
        // the caller's list.
        tokenized = tokenized.stream().map(String::toLowerCase).collect(Collectors.toList());

        message = message.toLowerCase();
        boolean isMatch = false;
        List<String> splitMessage = split(message).stream().map(String::toLowerCase).collect(Collectors.toList());
        for (String tempKeyword : this.keywords) {
            String keyword = tempKeyword.toLowerCase();
            if (containThai(keyword)) {
                // Longer Thai keywords match by substring, short ones only as a whole token
                if (keyword.length() > 3) {
                    if (message.toLowerCase().contains(keyword.toLowerCase())) isMatch = true;
                } else if (tokenized.contains(keyword)) isMatch = true;
            } else {
                List<String> splitKeyword = split(keyword).stream().map(String::toLowerCase).collect(Collectors.toList());
                int i = 0;
                for (String temp : splitMessage) {
                    if ((splitKeyword.size() - 1) < i) {
                        isMatch = true;
                        break;
                    }
                    String t = splitKeyword.get(i);
                    if (t.equalsIgnoreCase(temp)) {
                        i++;
                        if ((splitKeyword.size() - 1) < i) {
                            isMatch = true;
                        }
                    } else {
                        if (i > 0) {
                            isMatch = false;
                            break;
                        }
                    }
                }
            }
            if (isMatch) break;
        }
        return isMatch;
    }

    /**
     * Example: keywords {pay, payment} and message "Payment due" give max(3, 7) = 7; no contained
     * keyword gives 0. Token boundaries are ignored, so "pay" also scores inside "repay".
     */
    public Integer calcuateMatchScore(String message) {
        message = message.toLowerCase();
        int maxLength = 0;
        for (String key : this.keywords) {
            key = key.toLowerCase();
            if (message.contains(key)) {
                maxLength = Math.max(key.length(), maxLength);
            }
        }
        return maxLength;
    }

    /**
     * Tests each character against U+0E01 to U+0E59, the range this class treats as Thai; an empty
     * string gives false.
     */
    private static Boolean containThai(String str) {
        char[] array = str.toCharArray();
        for (char c : array) {
            if (String.valueOf(c).matches("[\\u0E01-\\u0E59]")) {
                return true;
            }
        }
        return false;
    }

    // Splits by spaces, then further at every switch between Thai and non-Thai characters
    private static List<String> split(String message) {
        // Example: "abcกข def" becomes [abc, กข, def]: the switch at ก flushes abc, and the end of
        // each space piece flushes the rest.
        List<String> temp = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The flag carries across space pieces but only decides when a flush is tried; the length
        // checks stop an empty buffer from becoming a token there.
        Boolean previousThai = true;
        for (String message_splitBySpace : message.split(" ")) {
            char[] letters = message_splitBySpace.toCharArray();
            for (char l : letters) {
                boolean currentThai = String.valueOf(l).matches("[\\u0E01-\\u0E59]");
                if (currentThai) {
                    if (!previousThai) {
                        if (sb.length() > 0) {
                            temp.add(sb.toString());
                            sb.setLength(0);
                        }
                    }
                    previousThai = true;
                } else {
                    if (previousThai) {
                        if (sb.length() > 0) {
                            temp.add(sb.toString());
                            sb.setLength(0);
                        }
                    }
                    previousThai = false;
                }
                sb.append(l);
            }
            // Each space piece ends a token even when empty, so two spaces in a row add an
            // empty-string token.
            temp.add(sb.toString());
            sb.setLength(0);
        }
        return temp;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public String getDefaultAnswer() {
        return defaultAnswer;
    }

    public void setDefaultAnswer(String defaultAnswer) {
        this.defaultAnswer = defaultAnswer;
    }

    public List<Answer> getDefaultAnswers() {
        return defaultAnswers;
    }

    public void setDefaultAnswers(List<Answer> defaultAnswers) {
        this.defaultAnswers = defaultAnswers;
    }
}
