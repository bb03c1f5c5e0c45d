package com.norvitra.quix.model;

/**
 * One question of a quiz, filled by field name from a Questions document.
 */
public class QuizQuestionModel {
    private String question, option_a, option_b, option_c, option_d;

    public QuizQuestionModel() {
    }

    public String getQuestion() { return question; }
    public String getOption_a() { return option_a; }
    public String getOption_b() { return option_b; }
    public String getOption_c() { return option_c; }
    public String getOption_d() { return option_d; }
}
