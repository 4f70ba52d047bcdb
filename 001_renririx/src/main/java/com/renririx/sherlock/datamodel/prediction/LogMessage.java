/*
 * A chat log entry stored as an Elasticsearch document in index "chat", type "log". Its data lives
 * as map entries whose key suffixes mark the value type. Setting either timestamp also writes
 * yearly, monthly, weekly, daily and hourly bucket values from DateUtility in a fixed GMT+7 zone.
 * Per-bot intention keys keep the predicted value and any user-set value apart, plus a "final"
 * value in which the user's choice wins. The constructors stamp the current time and can copy
 * another Message and overlay chat-user fields.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.renririx.sherlock.datamodel.utility.DateUtility;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.data.elasticsearch.annotations.Document;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(indexName = LogMessage.indexName, type = LogMessage.type)
public class LogMessage extends Message {

	public final static String indexName = "chat";
	public final static String type = "log";

	@JsonProperty("user_id_s")
	public String getUserId() {
		// Returns null only when the key is absent. A key mapped to null gives the text "null"
		// from String.valueOf.
		if (this.containsKey("user_id_s"))
			return String.valueOf(this.get("user_id_s"));
		return null;
	}

	@JsonProperty("user_name_s")
	public String getUserName() {
		if (this.containsKey("user_name_s"))
			return String.valueOf(this.get("user_name_s"));
		return null;
	}

	@JsonProperty("user_photo_s")
	public String getUserPhoto() {
		if (this.containsKey("user_photo_s"))
			return String.valueOf(this.get("user_photo_s"));
		return null;
	}

	@JsonProperty("user_link_s")
	public String getUserLink() {
		if (this.containsKey("user_link_s"))
			return String.valueOf(this.get("user_link_s"));
		return null;
	}

	public void setUserId(String userId) {
		this.put("user_id_s", userId);
	}

	public void setUserName(String username) {
		this.put("user_name_s", username);
	}

	public void setUserPhoto(String userPhoto) {
		this.put("user_photo_s", userPhoto);
	}

	public void setUserLink(String userLink) {
		this.put("user_link_s", userLink);
	}

	@JsonIgnore
	public void addBotIntention(String botId, String intentionId, String intentionName) {
		this.put(botId + "_s", intentionId);
		this.put(botId + "_readable_s", intentionName);
		if (this.get(botId + "_user_s") == null) {
			this.put(botId + "_final_s", intentionId);
			this.put(botId + "_final_readable_s", intentionName);
		}
	}

	@JsonIgnore
	public void addUserBotIntention(String botId, String intentionId, String intentionName) {
		this.put(botId + "_user_s", intentionId);
		this.put(botId + "_user_readable_s", intentionName);
		this.put(botId + "_final_s", intentionId);
		this.put(botId + "_final_readable_s", intentionName);
	}

	@Override
	public void setCreatedAt(Date date) {
		// The base setter runs first, and then each bucket key is recomputed from the same date.
		// This keeps the buckets in step with the timestamp.
		super.setCreatedAt(date);
		TimeZone timeZone = TimeZone.getTimeZone("GMT+7");
		this.put("created_at_yearly_l", DateUtility.getDateYearly(date, timeZone));
		this.put("created_at_monthly_l", DateUtility.getDateMonthly(date, timeZone));
		this.put("created_at_weekly_l", DateUtility.getDateWeekly(date, timeZone));
		this.put("created_at_daily_l", DateUtility.getDateDaily(date, timeZone));
		this.put("created_at_hourly_l", DateUtility.getDateHourly(date, timeZone));
	}

	@Override
	public void setUpdatedAt(Date date) {
		// Mirrors setCreatedAt for the updated_at bucket keys, using the same GMT+7 zone.
		super.setUpdatedAt(date);
		TimeZone timeZone = TimeZone.getTimeZone("GMT+7");
		this.put("updated_at_yearly_l", DateUtility.getDateYearly(date, timeZone));
		this.put("updated_at_monthly_l", DateUtility.getDateMonthly(date, timeZone));
		this.put("updated_at_weekly_l", DateUtility.getDateWeekly(date, timeZone));
		this.put("updated_at_daily_l", DateUtility.getDateDaily(date, timeZone));
		this.put("updated_at_hourly_l", DateUtility.getDateHourly(date, timeZone));
	}

	public LogMessage() {
		super();
		// One Date instance feeds both setters, so a new entry's created and updated buckets match
		// exactly.
		Date date = new Date();
		this.setCreatedAt(date);
		this.setUpdatedAt(date);
	}

	public LogMessage(Message message) {
		// this() stamps fresh timestamps before the copy. Because keys starting with "created_at"
		// are skipped, the new creation time stays. Updated_at keys from the source still
		// overwrite the fresh ones.
		this();
		for (Map.Entry<String, Object> entry : message.entrySet()) {
			// matches tests the whole key, so ".*_probability" skips only keys that end in
			// "_probability". The id is skipped in any letter case.
			if (!entry.getKey().equalsIgnoreCase("id") && !entry.getKey().matches("created_at.*")
					&& !entry.getKey().matches(".*_probability") && !entry.getKey().matches(".*_probability_readable_s"))
				this.put(entry.getKey(), entry.getValue());
		}
	}

	public LogMessage(Message message, ChatUser chatUser) {
		this(message);
		// The message's own user fields are copied first. Only non-null chat-user values then
		// replace them, so a null in chatUser keeps what the message had.
		if (chatUser.getUserId() != null)
			this.setUserId(chatUser.getUserId());
		if (chatUser.getUserLink() != null)
			this.setUserLink(chatUser.getUserLink());
		if (chatUser.getUserName() != null)
			this.setUserName(chatUser.getUserName());
		if (chatUser.getUserPhoto() != null)
			this.setUserPhoto(chatUser.getUserPhoto());
	}

}
