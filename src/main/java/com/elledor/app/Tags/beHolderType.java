/*
 * Serializable plain record of a tag holder type, scoped to a company and linked to one survey.
 */
package com.elledor.app.Tags;

import java.io.Serializable;

public class beHolderType implements Serializable {
    private static final long serialVersionUID = 1L;

    public String GUID;
    public int CompanyID;
    public String Name;
    public String SurveyGUID;
}
