package com.norvitra.quix.model;

/**
 * One quiz of a room. The no-argument form is filled by field name from a QuizList document.
 */
public class QuizListModel {
    private String quiz_id, name, desc, level, visibility;

    public QuizListModel() {
    }

    public QuizListModel(String quiz_id, String name, String desc, String level, String visibility) {
        this.quiz_id = quiz_id;
        this.name = name;
        this.desc = desc;
        this.level = level;
        this.visibility = visibility;
    }

    public String getQuiz_id() { return quiz_id; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    public String getLevel() { return level; }
    public String getVisibility() { return visibility; }
}
