/*
 * Describes one answer item: a type from AnswerOutputType, a string value, and a preview image URL
 * and duration that only media types expose. The getters filter by type. A stored preview URL
 * reads back only for image, video or audio, and a duration only for video or audio. In every
 * other case they return null, which the NON_NULL setting then leaves out of JSON.
 */
package com.renririx.sherlock.datamodel.answer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Answer {
    @Field("type")
	private AnswerOutputType type;
    @Field("value")
    private String value;
    @Field("preview_image_url")
    private String previewImageUrl;
    @Field("duration")
    private Long duration;

    /**
     * Defaults to a string answer with an empty value, so type starts non-null and the type checks
     * in the getters do not throw.
     */
    public Answer(){
        this.type = AnswerOutputType.string;
        this.value = "";
    }

	public Answer(AnswerOutputType type, String value) {
        this.type = type;
        this.value = value;
    }

    public AnswerOutputType getType() {
        return type;
    }

    public void setType(AnswerOutputType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPreviewImageUrl() {
        // A null type throws NullPointerException here, because equals is called on the field
        // itself.
        if (type.equals(AnswerOutputType.image) || type.equals(AnswerOutputType.video) || type.equals(AnswerOutputType.audio)) return previewImageUrl;
        else return null;
    }

    public void getPreviewImageUrl(String previewImage){
        this.previewImageUrl = previewImage;
    }

    public Long getDuration() {
        if (type.equals(AnswerOutputType.video) || type.equals(AnswerOutputType.audio)) return duration;
        else return null;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
