/*
 * Carries the loaded surveys and category JSON to the list screen.
 */
package com.elledor.app.Surveys;

import java.util.ArrayList;

import org.json.JSONArray;

public class SurveysAndCategories{
    ArrayList<beSurvey> Surveys;
    JSONArray Categories;
}
