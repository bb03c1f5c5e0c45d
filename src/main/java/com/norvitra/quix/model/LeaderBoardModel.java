package com.norvitra.quix.model;

/**
 * One leaderboard row: name, points and rank, all as text.
 */
public class LeaderBoardModel {
    private String name, points, position;

    public LeaderBoardModel(String name, String points, String position) {
        this.name = name;
        this.points = points;
        this.position = position;
    }

    public String getName() { return name; }
    public String getPoints() { return points; }
    public String getPosition() { return position; }
}
