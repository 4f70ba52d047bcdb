/*
 * Pairs a category name with a probability, both nullable. There is no range check, so a value
 * outside 0 to 1 is kept as given.
 */
package com.renririx.sherlock.datamodel.categorizer;

/**
 * The probability the categorizer gives one category.
 */
public class CategoryProbability {
    private String category;
    private Double probability;

    public CategoryProbability() {}

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }
}
