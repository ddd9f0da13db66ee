/*
 * Holds the names and integer ranks of a player and an opponent, each field behind its own getter
 * and setter.
 */
package com.fenrirel.sum_up_competitive.model;

public class MatchRankInfo
{
    private String opponent;
    private String player;
    private int rankOpponent;
    private int rankPlayer;
    
    /**
     * Leaves both names null and both ranks zero until set.
     */
    public MatchRankInfo() {
    }
    
    public String getOpponent() {
        return this.opponent;
    }
    
    public String getPlayer() {
        return this.player;
    }
    
    /**
     * Ranks are plain ints with no range check in either setter.
     */
    public int getRankOpponent() {
        return this.rankOpponent;
    }
    
    public int getRankPlayer() {
        return this.rankPlayer;
    }
    
    public void setOpponent(final String opponent) {
        this.opponent = opponent;
    }
    
    public void setPlayer(final String player) {
        this.player = player;
    }
    
    public void setRankOpponent(final int rankOpponent) {
        this.rankOpponent = rankOpponent;
    }
    
    public void setRankPlayer(final int rankPlayer) {
        this.rankPlayer = rankPlayer;
    }
}
