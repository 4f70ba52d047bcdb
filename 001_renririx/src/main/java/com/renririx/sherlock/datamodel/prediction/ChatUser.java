package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.log.data.UserEntity;

/**
 * The chat user a logged message came from: the user fields of a UserEntity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChatUser extends UserEntity {

    public ChatUser() {
    }

    public ChatUser(String userId, String userName, String userPhoto, String userLink) {
        super(userId, userName, userPhoto, null, null, userLink);
    }
}
