/*
 * Holds one dictionary entry: a keyword id (lowercased when set through setId), the category it
 * belongs to, a level, a sentiment score held between -5.0 and 5.0 by setValue, a set of entry
 * types, and creation and update times. An entry can be built empty with zero defaults, from
 * explicit values, or from a DictionaryBusinessInDB record whose composite id supplies word,
 * category and level. validateDictionaryBusiness returns the first missing required field.
 * isPassRequired and getReasonPhrase both derive from it, the latter through a static
 * status-to-message map shared by every instance.
 */
package com.renririx.dom.datamodel.corpus.category;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.format.annotation.DateTimeFormat;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DictionaryBusiness {

    @Id
    private String id;
    private String category;
    private Set<DictType> type;
    private Integer level;
    private Double value;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private Date createdAt;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private Date updatedAt;

    public static enum DictType{
        keyword, fanpage, category;
    }

    /**
     * Sets value and level to zero and type to an empty set; id, category and both dates stay
     * null, so a fresh instance fails validation with MISSING_ID.
     */
    public DictionaryBusiness() {
        value = 0.0;
        level = 0;
        type = new HashSet<DictType>();
    }

    /**
     * Stores id as given, without the lowercasing setId applies, and value without the -5.0 to 5.0
     * clamp of setValue; type starts as an empty set and the dates stay null.
     */
    public DictionaryBusiness(String id, String category, Integer level, Double value) {
        this.id = id;
        this.category = category;
        this.level = level;
        this.value = value;
        this.type = new HashSet<DictType>();
    }

    public enum DictionaryBusinessStatus {
        OK,
        MISSING_ID,
        MISSING_CATEGORY
    }


    /**
     * Static, so it is shared by all instances and replaced for all of them by setReasonPhrase;
     * getReasonPhrase returns null for any status this map lacks.
     */
    private static Map<DictionaryBusinessStatus, String> reasonPhrase = new HashMap<DictionaryBusinessStatus, String>() {{
        put(DictionaryBusinessStatus.OK, "OK");
        put(DictionaryBusinessStatus.MISSING_ID, "Category keyword's ID is missing.");
        put(DictionaryBusinessStatus.MISSING_CATEGORY, "Category keyword's category is missing");
    }};

    /**
     * Reads word, category and level from the record's composite id and the other fields directly;
     * the type set is assigned as the record's getter returns it.
     */
    public DictionaryBusiness(DictionaryBusinessInDB dictionaryBusinessInDB) {
        this.id = dictionaryBusinessInDB.getId().getWord();
        this.category = dictionaryBusinessInDB.getId().getCategory();
        this.level = dictionaryBusinessInDB.getId().getLevel();
        this.type = dictionaryBusinessInDB.getType();
        this.value = dictionaryBusinessInDB.getValue();
        this.createdAt = dictionaryBusinessInDB.getCreatedAt();
        this.updatedAt = dictionaryBusinessInDB.getUpdatedAt();
    }




    @ApiModelProperty(value = "String of Keyword",
            example = "KEYWORD",
            dataType = "string",
            required = true,
            position = 1)
    public String getId() {
        return id;
    }

    /**
     * Lowercases the id, so "KEYWORD" is stored as "keyword"; a null id throws
     * NullPointerException.
     */
    public void setId(String id) {
        this.id = id.toLowerCase();
    }

    @ApiModelProperty(value = "Category that this keyword belong to",
            example = "CATEGORY",
            dataType = "string",
            required = true,
            position = 2)
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @ApiModelProperty(value = "Sentiment score of this keyword. " +
            "Double value from -5.0 to 5.0. Default is 0.0.",
            example = "0.0",
            dataType = "double",
            required = false,
            position = 3)
    public Double getValue() {
        return value;
    }

    /**
     * Clamps to the range -5.0 to 5.0: 7.2 is stored as 5.0, -6.0 as -5.0, and 3.1 unchanged. A
     * null argument throws NullPointerException when it is unboxed for the comparison.
     */
    public void setValue(Double value) {
        if (value > 5.0) {
            this.value = 5.0;
        } else if (value < -5.0) {
            this.value = -5.0;
        } else {
            this.value = value;
        }
    }

    @JsonIgnore
    @Transient
    public boolean isPassRequired() {
        if (this.validateDictionaryBusiness().equals(DictionaryBusinessStatus.OK)) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    @Transient
    public DictionaryBusinessStatus validateDictionaryBusiness() {
        // Id is checked before category, so an instance missing both reports MISSING_ID; an empty
        // string counts as missing, just like null.
        if (id == null || id.isEmpty()) {
            return DictionaryBusinessStatus.MISSING_ID;
        }

        if (category == null || category.isEmpty()) {
            return DictionaryBusinessStatus.MISSING_CATEGORY;
        }

        return DictionaryBusinessStatus.OK;
    }

    @JsonIgnore
    public String getReasonPhrase() {
        // Validates again on each call, so the phrase always matches the current field values.
        return reasonPhrase.get(this.validateDictionaryBusiness());
    }

    @ApiModelProperty(hidden = true)
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @ApiModelProperty(hidden = true)
    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @ApiModelProperty(hidden = true)
    public Set<DictType> getType() {
        return type;
    }

    public void setType(Set<DictType> type) {
        this.type = type;
    }

    public static void setReasonPhrase(Map<DictionaryBusinessStatus, String> reasonPhrase) {
        DictionaryBusiness.reasonPhrase = reasonPhrase;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
