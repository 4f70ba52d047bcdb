/*
 * An empty list type whose elements each carry a date and its intention counts.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IntentionStackData extends ArrayList<IntentionStackEntity> {

}
