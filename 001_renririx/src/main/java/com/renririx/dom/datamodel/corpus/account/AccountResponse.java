/*
 * Account subclass adding no members, mapped to the same "users" collection and likewise ignoring
 * unknown JSON properties.
 */
package com.renririx.dom.datamodel.corpus.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.springframework.data.mongodb.core.mapping.Document;

@JsonIgnoreProperties(ignoreUnknown=true)
@Document(collection="users")
public class AccountResponse extends Account {

    public AccountResponse() {

    }
}
