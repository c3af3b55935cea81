/*
 * Serializable plain record of one action that ties an entity and a survey answer to a tag holder;
 * brTags returns these from its action lookups.
 */
package com.elledor.app.Tags;

import com.elledor.app.General.enumEntities;

import java.io.Serializable;

public class beAction implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ID;
    public enumEntities Entity;
    public String EntityGUID;
    public String SurveyAnswerGUID;
    public String Name;

    public String TagHolderGUID;
    public String TagHolderName;
}
