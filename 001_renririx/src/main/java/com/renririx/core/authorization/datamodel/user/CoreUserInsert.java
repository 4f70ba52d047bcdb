/*
 * Input for creating a user. Bean validation requires the username and password to be neither null
 * nor empty, while the email is optional. Each field maps through @Field to a stored field of the
 * same name. encryptPassword should run once: a second call hashes the hash, so the stored value
 * would no longer match the user's password.
 */
package com.renririx.core.authorization.datamodel.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.mongodb.core.mapping.Field;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * What a client sends to create a user. The password is kept as given until encryptPassword
 * replaces it with its BCrypt hash.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CoreUserInsert implements Serializable {

    @Field("username")
    @NotNull(message = "Username must not be null")
    @NotEmpty(message = "Username must not be empty")
    private String username;

    @Field("password")
    @NotNull(message = "Password must not be null")
    @NotEmpty(message = "Password must not be empty")
    private String password;

    @Field("email")
    private String email;

    public CoreUserInsert() {
    }

    /**
     * No hashing happens here; the password stays as given until encryptPassword is called.
     */
    public CoreUserInsert(String username, String password, String email) {
        this.username = username;
        this.password = password;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A null password stays null.
     */
    public void encryptPassword() {
        if (this.password != null) {
            // BCrypt adds a random salt, so the same password gives a different hash each time.
            // Checks must therefore use the encoder's matches method, not string comparison.
            this.password = new BCryptPasswordEncoder().encode(this.password);
        }
    }
}
