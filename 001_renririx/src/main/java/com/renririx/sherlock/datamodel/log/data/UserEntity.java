/*
 * A bean with one user's id, display name, photo, link, message count and latest message text.
 * Jackson reads it while skipping unknown properties, and writes it without null fields. UserData
 * holds these beans as a list.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserEntity {

	private String userId;
	private String userName;
	private String userPhoto;
	private String userLink;
	private Long messageCount;
	private String latestMessage;

	public UserEntity() {
	}

	/**
	 * The parameters run id, name, photo, count, latest message, link, unlike the field order. The
	 * link comes last here, so positional callers must pass it last.
	 */
	public UserEntity(String userId, String userName, String userPhoto, Long messageCount, String latestMessage, String userLink) {
		this.userId = userId;
		this.userName = userName;
		this.userPhoto = userPhoto;
		this.messageCount = messageCount;
		this.latestMessage = latestMessage;
		this.userLink = userLink;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public Long getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(Long messageCount) {
		this.messageCount = messageCount;
	}

	public String getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(String latestMessage) {
		this.latestMessage = latestMessage;
	}

	public String getUserLink() {
		return userLink;
	}

	public void setUserLink(String userLink) {
		this.userLink = userLink;
	}

}
