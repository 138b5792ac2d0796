/*
 * Plain holder pairing a name with a list of quotes. It has no @PropertyName annotations, so any
 * Firebase mapping uses the bean names name and quotesModel.
 */
package com.privevan.morningkisses.models;

import java.util.List;

public class ExploreModel {

    private String Name;
    private List<QuotesModel> quotesModel;

    public ExploreModel(){}

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<QuotesModel> getQuotesModel() {
        return quotesModel;
    }

    public void setQuotesModel(List<QuotesModel> quotesModel) {
        this.quotesModel = quotesModel;
    }
}
