/*
 * Read-only holder for one player's profile: its fields are private, it has no setters and only a
 * no-argument constructor, so values can only arrive through reflective field access, and each
 * getter returns its field unchanged.
 */
package com.fenrirel.sum_up_competitive.model;

/**
 * The logged-in player's data as the server sends it. Medals are a MedalCount in JSON.
 */
public class PlayerProfile
{
    private String name;
    private int rank;
    private String medals;
    private int wins;
    private int loses;
    private double earnedMoney;
    private long averageTime;
    
    /**
     * Until something fills the object, name and medals are null and the numbers are zero.
     */
    public PlayerProfile() {
    }
    
    public String getName() {
        return this.name;
    }
    
    public int getRank() {
        return this.rank;
    }
    
    public String getMedals() {
        return this.medals;
    }
    
    public int getWins() {
        return this.wins;
    }
    
    public int getLoses() {
        return this.loses;
    }
    
    public double getEarnedMoney() {
        return this.earnedMoney;
    }
    
    public long getAverageTime() {
        return this.averageTime;
    }
}
