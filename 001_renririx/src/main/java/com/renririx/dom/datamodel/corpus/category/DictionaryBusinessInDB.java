/*
 * Maps a category keyword record to the dictionary_category collection of MongoDB. The embedded
 * DictionaryBusinessId object becomes the document's _id, so two records with the same business,
 * word, category and level are one document, and saving the second replaces the first. The type
 * holds a set of DictionaryBusiness.DictType values. The value is a nullable number. The two dates
 * have no defaults and stay null until set.
 */
package com.renririx.dom.datamodel.corpus.category;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A category keyword as the dictionary_category collection stores it: business, word, category
 * and level together form the id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Document(collection = "dictionary_category")
public class DictionaryBusinessInDB {

    /**
     * Stored whole as the _id subdocument, so renaming a field changes the id's stored shape. It
     * defines no equals or hashCode, so two ids with equal fields are still unequal Java objects;
     * compare them field by field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DictionaryBusinessId {
        private String business;
        private String word;
        private String category;
        private Integer level;

        /**
         * Lets Jackson build an id from JSON before it fills the fields through the setters.
         */
        public DictionaryBusinessId() {
        }

        public DictionaryBusinessId(String business, String word, String category, Integer level) {
            this.business = business;
            this.word = word;
            this.category = category;
            this.level = level;
        }

        public String getBusiness() {
            return business;
        }

        public void setBusiness(String business) {
            this.business = business;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public Integer getLevel() {
            return level;
        }

        public void setLevel(Integer level) {
            this.level = level;
        }
    }

    @Id
    private DictionaryBusinessId id;
    /**
     * A new record starts with an empty set, and the HashSet holds each DictType at most once.
     */
    private Set<DictionaryBusiness.DictType> type = new HashSet<>();
    private Double value;
    /**
     * Unlike Topic, no constructor stamps these dates; the caller must set them.
     */
    private Date createdAt;
    private Date updatedAt;

    public DictionaryBusinessId getId() {
        return id;
    }

    public void setId(DictionaryBusinessId id) {
        this.id = id;
    }

    public Set<DictionaryBusiness.DictType> getType() {
        return type;
    }

    public void setType(Set<DictionaryBusiness.DictType> type) {
        this.type = type;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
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
}
