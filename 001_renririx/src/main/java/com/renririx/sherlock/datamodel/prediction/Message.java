/*
 * Holds one chat message as an insertion-ordered map whose keys are also the document fields of
 * the chat index, with suffixes such as _s, _ss, _l and _th on each key marking the kind of value
 * stored. Typed getters and setters wrap fixed keys, and the id entry is recomputed from a hash of
 * the text whenever the text is set. Per-bot keys join a bot id and a suffix: _s holds the
 * predicted intention, _user_s a user-chosen one, _final_s the one in effect, and _probability the
 * score map. Display helpers rewrite these entries into readable names and chart data, and
 * finalizeMessage strips empty intentions and origin accounts.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.PieChartData;
import com.renririx.sherlock.datamodel.answer.Answer;
import com.renririx.sherlock.datamodel.chat.WhData;
import com.renririx.sherlock.datamodel.utility.HashUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;

/**
 * Unknown JSON properties are skipped on read and null-valued ones are left out on write; the
 * Document annotation binds the class to the index and type named by the two constants below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(indexName = Message.indexName, type = Message.type)
public class Message extends LinkedHashMap<String, Object> {

    public static final String indexName = "chat";
    public static final String type = "message";

    /**
     * Reads the map entry, not the id field; with no id entry, String.valueOf returns the text
     * "null" rather than a null reference.
     */
    @JsonProperty("id")
    public String getId() {
        return String.valueOf(get("id"));
    }

    /**
     * Spring Data document id; it is filled only through setId, so a Message built by the map-copy
     * constructor or by plain put calls leaves it null.
     */
    @Id
    private String id;

    /**
     * Prefers the annotated field and falls back to the map entry when the field was never set,
     * which covers instances whose id only arrived as a map key.
     */
    @JsonIgnore
    public String getElasticsearchId() {
        if (id == null) {
            return String.valueOf(get("id"));
        } else {
            return id;
        }
    }

    /**
     * Writes both the annotated field and the id map entry so that getId and getElasticsearchId
     * agree.
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
        put("id", id);
    }

    @JsonProperty("text_th")
    public String getText() {
        if (get("text_th") != null) {
            return String.valueOf(get("text_th"));
        } else {
            return null;
        }
    }

    /**
     * The id is recomputed from the text before the text is stored, so any id set earlier is
     * replaced and two messages with the same text get the same id.
     */
    @JsonProperty("text_th")
    public void setText(String text) {
        setId(HashUtility.sha256Hash(text));
        put("text_th", text);
    }

    @JsonProperty("wh_type_s")
    public String getWhType() {
        if (get("wh_type_s") != null) {
            return String.valueOf(get("wh_type_s"));
        } else {
            return null;
        }
    }

    @JsonProperty("matched_topic_s")
    public String getMatchedTopic() {
        if (get("matched_topic_s") != null) {
            return String.valueOf(get("matched_topic_s"));
        } else {
            return null;
        }
    }

    @JsonProperty("matched_topic_id_s")
    public String getMatchedTopicId() {
        if (get("matched_topic_id_s") != null) {
            return String.valueOf(get("matched_topic_id_s"));
        } else {
            return null;
        }
    }

    /**
     * Unchecked cast: the stored list is returned as is, and its element type is not verified
     * here.
     */
    @JsonProperty("wh_answers_s")
    public List<Answer> getWhAnswer() {
        if (get("wh_answers_s") != null) {
            return (List<Answer>) get("wh_answers_s");
        } else {
            return null;
        }
    }

    /**
     * Copies only the non-null parts of whData, so values already on the message survive when
     * whData leaves them unset.
     */
    public void setWhData(WhData whData) {
        if (whData.getMatchedTopicId() != null)
            put("matched_topic_id_s", whData.getMatchedTopicId());
        if (whData.getWhType()!= null)
            put("wh_type_s", whData.getWhType());
        if (whData.getMatchedTopic() != null)
            put("matched_topic_s", whData.getMatchedTopic());
        if (whData.getAnswers() != null)
            put("wh_answers_s", whData.getAnswers());
    }

    /**
     * Timestamps are stored as epoch milliseconds; the getter unboxes the stored value to long and
     * wraps it in a new Date.
     */
    @JsonProperty("created_at_l")
    public Date getCreatedAt() {
        if (get("created_at_l") != null) {
            return new Date((long) get("created_at_l"));
        }
        return null;
    }

    /**
     * date must be non-null, since getTime is called on it directly.
     */
    @JsonProperty("created_at_l")
    public void setCreatedAt(Date date) {
        put("created_at_l", date.getTime());
    }

    @JsonProperty("updated_at_l")
    public Date getUpdatedAt() {
        if (get("updated_at_l") != null) {
            return new Date((long) get("updated_at_l"));
        }
        return null;
    }

    @JsonProperty("updated_at_l")
    public void setUpdatedAt(Date date) {
        put("updated_at_l", date.getTime());
    }

    @JsonProperty("words_ss")
    public List<String> getWords() {
        if (get("words_ss") != null) {
            return (List<String>) get("words_ss");
        } else {
            return null;
        }
    }

    @JsonProperty("words_ss")
    public void setWords(List<String> words) {
        put("words_ss", words);
    }

    @JsonIgnore
    @JsonProperty("origin_accounts_ss")
    public List<String> getOriginAccount() {
        if (get("origin_accounts_ss") != null) {
            return (List<String>) get("origin_accounts_ss");
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the list through a HashSet so each account is stored at most once; for example [a,
     * b] plus a gives a list holding a and b again, in hash-set order rather than insertion order.
     */
    public void addOriginAccount(String account) {
        Set<String> originAccounts;
        if (getOriginAccount() != null) {
            originAccounts = new HashSet<>(getOriginAccount());
        } else {
            originAccounts = new HashSet<>();
        }
        originAccounts.add(account);
        setOriginAccount(new ArrayList<>(originAccounts));
    }

    @JsonProperty("origin_accounts_ss")
    public void setOriginAccount(List<String> originAccount) {
        put("origin_accounts_ss", originAccount);
    }

    /**
     * Records the model prediction under botId_s and recomputes botId_final_s, where a user choice
     * under botId_user_s wins over the prediction. With user "refund" and prediction "greeting"
     * the final value is "refund"; with no user choice it is "greeting".
     */
    @JsonIgnore
    public void addBotIntention(String botId, String intention) {
        put(botId + "_s", intention);
        if(get(botId + "_user_s") == null) {
            put(botId + "_final_s", intention);
        } else {
            put(botId + "_final_s", get(botId + "_user_s"));
        }
    }

    @JsonIgnore
    public String getBotReadableName(String botId) {
        if (get(botId + "_name_s") != null) {
            return String.valueOf(get(botId + "_name_s"));
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getFinalBotIntention: both read botId_final_s.
     */
    @JsonIgnore
    public String getBotIntention(String botId) {
        if (get(botId + "_final_s") != null) {
            return String.valueOf(get(botId + "_final_s"));
        } else {
            return null;
        }
    }

    /**
     * Collects the readable final intention that mapIntentionIdToName writes when showBoth is
     * true; bots without one map to null, since HashMap accepts null values.
     */
    @JsonIgnore
    public Map<String, String> getMultipleBotIntention(List<String> botIds) {
        Map<String, String> botPredictionData = new HashMap<>();
        for (String id : botIds) {
            botPredictionData.put(id, getBotReadableIntention(id));
        }
        return botPredictionData;
    }

    @JsonIgnore
    public String getBotReadableIntention(String botId) {
        if (get(botId + "_final_readable_s") != null) {
            return String.valueOf(get(botId + "_final_readable_s"));
        } else {
            return null;
        }
    }

    /**
     * Reads the renamed map that mapIntentionIdToName stores under this key when showBoth is true.
     */
    @JsonIgnore
    @SuppressWarnings("unchecked")
    public Map<String, Double> getBotReadableIntentionProbabilityMap(String botId) {
        if (get(botId + "_probability_readable_s") != null) {
            return (Map<String, Double>) get(botId + "_probability_readable_s");
        } else {
            return null;
        }
    }

    @JsonIgnore
    @SuppressWarnings("unchecked")
    public Map<String, Double> getBotIntentionProbabilityMap(String botId) {
        if (get(botId + "_probability") != null) {
            return (Map<String, Double>) get(botId + "_probability");
        } else {
            return null;
        }
    }

    /**
     * A user choice overwrites the final intention at once, and later addBotIntention calls keep
     * it because they check botId_user_s first.
     */
    @JsonIgnore
    public void addUserBotIntention(String botId, String intention) {
        put(botId + "_user_s", intention);
        put(botId + "_final_s", intention);
    }

    @JsonIgnore
    public String getUserBotIntention(String botId) {
        if (get(botId + "_user_s") != null) {
            return String.valueOf(get(botId + "_user_s"));
        } else {
            return null;
        }
    }

    @JsonIgnore
    public String getFinalBotIntention(String botId) {
        if (get(botId + "_final_s") != null) {
            return String.valueOf(get(botId + "_final_s"));
        } else {
            return null;
        }
    }

    /**
     * Builds a trimmed copy holding the core fields and, for each listed bot, only those
     * predicted, user, final and probability entries that exist; readable, name and other bots'
     * keys are not copied.
     */
    @JsonIgnore
    public Message filterBotIntention(Collection<String> botIds) {
        Message message = new Message();
        message.setId(getId());
        // setText runs after setId and replaces the id with the hash of the text, so the copy's id
        // is the text hash.
        message.setText(getText());
        message.setWords(getWords());
        message.setUpdatedAt(getUpdatedAt());
        message.setCreatedAt(getCreatedAt());
        for (String botId : botIds) {
            if (this.containsKey(botId + "_s"))
                message.put(botId + "_s", get(botId + "_s"));
            if (this.containsKey(botId + "_user_s"))
                message.put(botId + "_user_s", get(botId + "_user_s"));
            if (this.containsKey(botId + "_final_s"))
                message.put(botId + "_final_s", get(botId + "_final_s"));
            if (this.containsKey(botId + "_probability"))
                message.put(botId + "_probability", get(botId + "_probability"));
        }
        return message;
    }

    /**
     * A bot is recognised by a key ending in _final_s or _probability, with the suffix cut off by
     * an anchored regex; keys b1_final_s and b2_probability give {b1, b2}. A bot with only a
     * botId_s or botId_user_s entry is not found, and readable keys such as b1_final_readable_s do
     * not match.
     */
    @JsonIgnore
    public Set<String> getAllBotId() {
        Set<String> botIdSet = new HashSet<>();
        for (String fieldName : this.keySet()) {
            if (fieldName.endsWith("_final_s")) {
                botIdSet.add(fieldName.replaceAll("_final_s$", ""));
            }
            if (fieldName.endsWith("_probability")) {
                botIdSet.add(fieldName.replaceAll("_probability$", ""));
            }
        }
        return botIdSet;
    }

    /**
     * Turns a label-to-probability map into a single-series pie chart; entries with a value of
     * zero or less are skipped, so {a=0.7, b=0.0, c=0.3} yields slices a and c only.
     */
    private PieChartData constructPieChartFromMap(Map<String, Double> map) {
        PieChartData pieChartData = new PieChartData("Intention Probability");
        List<ChartData.Serie> serieList = new ArrayList<>();
        List<ChartData.Serie.DataEntity> dataEntities = new ArrayList<>();
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            if (entry.getValue() > 0) {
                ChartData.Serie.DataEntity dataEntity = new ChartData.Serie.DataEntity();
                dataEntity.y = entry.getValue();
                dataEntity.name = entry.getKey();
                dataEntities.add(dataEntity);
            }
        }
        ChartData.Serie serie = new ChartData.Serie(dataEntities, "Probability");
        serieList.add(serie);
        pieChartData.series = serieList;
        pieChartData.title = new ChartData.Title("Intention Probability");
        return pieChartData;
    }

    //replace the stored probability maps with pie chart data for display
    public void convertProbabilityToChart(String botId) {
        // Afterwards these entries hold PieChartData instead of the Map<String, Double> that the
        // probability getters and mapIntentionIdToName cast to, so those calls belong before this
        // one.
        if (get(botId + "_probability") != null) {
            put(botId + "_probability", constructPieChartFromMap((Map<String, Double>) get(botId + "_probability")));
        }
        if (get(botId + "_probability_readable_s") != null) {
            put(botId + "_probability_readable_s",
                    constructPieChartFromMap((Map<String, Double>) get(botId + "_probability_readable_s")));
        }
    }

    /**
     * For each of the predicted, user and final intentions, an id found in intentionIdNameMap and
     * not equal to empty in any case is replaced by its name when showBoth is false. When showBoth
     * is true the name goes into a parallel _readable_s, _user_readable_s or _final_readable_s key
     * instead. For example, botId_s = i42 with {i42=Greeting} and showBoth true gives
     * botId_readable_s = Greeting and leaves i42 in place.
     */
    public void mapIntentionIdToName(String botId, Map<String, String> intentionIdNameMap, Boolean showBoth) {

        if (containsKey(botId + "_s") &&
                intentionIdNameMap.containsKey(get(botId + "_s").toString()) &&
                (!(get(botId + "_s").toString().equalsIgnoreCase("empty")))) {
            if (!showBoth)
                put(botId + "_s", intentionIdNameMap.get(get(botId + "_s").toString()));
            else
                put(botId + "_readable_s", intentionIdNameMap.get(get(botId + "_s").toString()));
        }
        if (containsKey(botId + "_user_s") &&
                intentionIdNameMap.containsKey(get(botId + "_user_s").toString()) &&
                (!(get(botId + "_user_s").toString().equalsIgnoreCase("empty")))) {
            if (!showBoth)
                put(botId + "_user_s", intentionIdNameMap.get(get(botId + "_user_s").toString()));
            else
                put(botId + "_user_readable_s", intentionIdNameMap.get(get(botId + "_user_s").toString()));
        }
        if (containsKey(botId + "_final_s") &&
                intentionIdNameMap.containsKey(get(botId + "_final_s").toString()) &&
                (!(get(botId + "_final_s").toString().equalsIgnoreCase("empty")))) {
            if (!showBoth)
                put(botId + "_final_s", intentionIdNameMap.get(get(botId + "_final_s").toString()));
            else
                put(botId + "_final_readable_s", intentionIdNameMap.get(get(botId + "_final_s").toString()));
        }
        // Probability keys are renamed through the same map, unknown ids are kept as they are, and
        // the original order is preserved; two ids sharing one name collapse into one entry, and
        // the later value wins.
        if (get(botId + "_probability") != null) {
            Map<String, Double> probabilityMap = (Map<String, Double>) get(botId + "_probability");
            Map<String, Double> readableProbabilityMap = new LinkedHashMap<>();
            for (Map.Entry<String, Double> entry : probabilityMap.entrySet()) {
                if (intentionIdNameMap.containsKey(entry.getKey()))
                    readableProbabilityMap.put(intentionIdNameMap.get(entry.getKey()), entry.getValue());
                else
                    readableProbabilityMap.put(entry.getKey(), entry.getValue());
            }
            if (!showBoth)
                put(botId + "_probability", readableProbabilityMap);
            else
                put(botId + "_probability_readable_s", readableProbabilityMap);
        }
    }

    /**
     * Names are added only for bots that getAllBotId finds, so entries in botIdNameMap for other
     * bots are ignored.
     */
    public void mapBotIdToName(Map<String, String> botIdNameMap) {
        Set<String> allBotIds = getAllBotId();
        for (Map.Entry<String, String> entry : botIdNameMap.entrySet()) {
            if (allBotIds.contains(entry.getKey()))
                put(entry.getKey() + "_name_s", entry.getValue());
        }
    }

    /**
     * Drops the user choice and resets the final intention to the prediction; botId_s must exist,
     * otherwise toString is called on null and throws NullPointerException.
     */
    public void forgetBot(String botId) {
        String intention = get(botId + "_s").toString();
        put(botId + "_final_s", intention);
        remove(botId + "_user_s");
    }

    /**
     * Constructs an empty <tt>LinkedHashMap</tt> instance with the
     * specified initial capacity and load factor.
     *
     * @param initialCapacity the initial capacity
     * @param loadFactor      the load factor
     * @throws IllegalArgumentException if the initial capacity is negative
     *                                  or the load factor is nonpositive
     */
    public Message(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Constructs an empty <tt>LinkedHashMap</tt> instance with the
     * specified initial capacity and a default load factor (0.75).
     *
     * @param initialCapacity the initial capacity
     * @throws IllegalArgumentException if the initial capacity is negative
     */
    public Message(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructs an empty <tt>LinkedHashMap</tt> instance with the
     * default initial capacity (16) and load factor (0.75).
     */
    public Message() {
    }

    /**
     * Delegates to the text constructor, so the id and both timestamps are set before the words.
     */
    public Message(String text, List<String> words) {
        this(text);
        this.setWords(words);
    }

    /**
     * Created and updated times share one Date, so a new message starts with equal timestamps;
     * setText also sets the id.
     */
    public Message(String text) {
        Date currentDate = new Date();
        setText(text);
        setCreatedAt(currentDate);
        setUpdatedAt(currentDate);
    }

    /**
     * Constructs an insertion-ordered <tt>LinkedHashMap</tt> instance with
     * the same mappings as the specified map.  The <tt>LinkedHashMap</tt>
     * instance is created with a default load factor (0.75) and an initial
     * capacity sufficient to hold the mappings in the specified map.
     *
     * @param m the map whose mappings are to be placed in this map
     * @throws NullPointerException if the specified map is null
     */
    public Message(Map<? extends String, ?> m) {
        // Copies entries only; the annotated id field stays null, so getElasticsearchId answers
        // from the copied id entry.
        super(m);
    }

    /**
     * Constructs an empty <tt>LinkedHashMap</tt> instance with the
     * specified initial capacity, load factor and ordering mode.
     *
     * @param initialCapacity the initial capacity
     * @param loadFactor      the load factor
     * @param accessOrder     the ordering mode - <tt>true</tt> for
     *                        access-order, <tt>false</tt> for insertion-order
     * @throws IllegalArgumentException if the initial capacity is negative
     *                                  or the load factor is nonpositive
     */
    public Message(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    /**
     * Removes origin accounts and, for each known bot, any predicted, user or final entry whose
     * value equals the name of IntentionPrediction.IntentionValue.empty; this comparison is
     * case-sensitive, unlike the check in mapIntentionIdToName.
     */
    public void finalizeMessage() {
        this.remove("origin_accounts_ss");
        // Bot ids are collected before any _final_s key is removed, so a bot whose only marker is
        // an empty final intention is still processed.
        Set<String> botIds = getAllBotId();
        for (String id : botIds) {
            if (this.get(id + "_final_s") != null && this.get(id + "_final_s").equals(IntentionPrediction.IntentionValue.empty.name())) {
                this.remove(id + "_final_s");
            }
            if (this.get(id + "_user_s") != null && this.get(id + "_user_s").equals(IntentionPrediction.IntentionValue.empty.name())) {
                this.remove(id + "_user_s");
            }
            if (this.get(id + "_s") != null && this.get(id + "_s").equals(IntentionPrediction.IntentionValue.empty.name())) {
                this.remove(id + "_s");
            }
        }
    }
}
