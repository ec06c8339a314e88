/*
 * Jackson target for a question's metadata, with every field a public string. ignoreUnknown lets
 * the JSON carry extra keys without failing, and fields whose keys are absent stay null.
 */
package com.telbeza.constellation.data.models.TestzAppModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionMetaData {
    public String numberOfOptions;
    public String clientNeedCategory;
    public String categoryofhealthAlteration;
    public String optExplHTML;
    public String intergratedProcess;
    public String cognativeLevel;
    public String complexity;
    public String questionHTML;
    public String typeid;
    public String ans;
    public String contentArea;
    public String Layout;
    public String Content;
    public String Locked;
    public String Unit;
}
