/*
 * Kinds of answer output; Answer gates its media fields on image, video and audio.
 */
package com.renririx.sherlock.datamodel.answer;

public enum AnswerOutputType {
    string, ui, image , video , audio
}
