/*
 * Collects the outcome of one match: old and new ranks for player and opponent, a list of long
 * time values for each side, and flags for a player win, an opponent win and an abort. Player
 * times are appended one at a time with addPlayerTime and can be overwritten by index, while the
 * opponent's list is swapped as a whole through setOpponentTime. Both time getters return the live
 * lists, so a caller that changes a returned list changes this result.
 */
package com.fenrirel.sum_up_competitive.model;

import java.util.ArrayList;

public class MatchResult
{
    private int newOpponentRank;
    private int newPlayerRank;
    private int oldOpponentRank;
    private int oldPlayerRank;
    private ArrayList<Long> timePlayer;
    private ArrayList<Long> timeOpponent;
    private boolean wonMatch;
    private boolean opponentWonMatch;
    private boolean isAborted;
    
    /**
     * Both time lists start as empty lists, so addPlayerTime works at once; all three flags start
     * false and every rank starts at zero.
     */
    public MatchResult() {
        this.timePlayer = new ArrayList<Long>();
        this.timeOpponent = new ArrayList<Long>();
        this.wonMatch = false;
        this.opponentWonMatch = false;
        this.isAborted = false;
    }
    
    /**
     * The long is boxed to a Long and appended, so index 0 holds the first time added and
     * setPlayerTime can only reach indices already filled.
     */
    public void addPlayerTime(final long time) {
        this.timePlayer.add(time);
    }
    
    public int getOpponentNewRank() {
        return this.newOpponentRank;
    }
    
    public int getOpponentOldRank() {
        return this.oldOpponentRank;
    }
    
    public ArrayList<Long> getOpponentTime() {
        return this.timeOpponent;
    }
    
    public int getPlayerNewRank() {
        return this.newPlayerRank;
    }
    
    public int getPlayerOldRank() {
        return this.oldPlayerRank;
    }
    
    public ArrayList<Long> getPlayerTime() {
        return this.timePlayer;
    }
    
    public boolean isAborted() {
        return this.isAborted;
    }
    
    public boolean isOpponentWonMatch() {
        return this.opponentWonMatch;
    }
    
    public boolean isWonMatch() {
        return this.wonMatch;
    }
    
    public void setAborted(final boolean isAborted) {
        this.isAborted = isAborted;
    }
    
    public void setOpponentNewRank(final int newOpponentRank) {
        this.newOpponentRank = newOpponentRank;
    }
    
    public void setOpponentOldRank(final int oldOpponentRank) {
        this.oldOpponentRank = oldOpponentRank;
    }
    
    /**
     * Stores the given list itself in place of the one made in the constructor, so later changes
     * the caller makes to it show here.
     */
    public void setOpponentTime(final ArrayList<Long> timeOpponent) {
        this.timeOpponent = timeOpponent;
    }
    
    public void setOpponentWon(final boolean opponentWonMatch) {
        this.opponentWonMatch = opponentWonMatch;
    }
    
    public void setPlayerNewRank(final int newPlayerRank) {
        this.newPlayerRank = newPlayerRank;
    }
    
    public void setPlayerOldRank(final int oldPlayerRank) {
        this.oldPlayerRank = oldPlayerRank;
    }
    
    /**
     * Replaces an existing entry only. index must be below the current size, or ArrayList throws; use
     * addPlayerTime to append.
     */
    public void setPlayerTime(final int index, final long time) {
        this.timePlayer.set(index, time);
    }
    
    public void setWonMatch(final boolean wonMatch) {
        this.wonMatch = wonMatch;
    }
}
