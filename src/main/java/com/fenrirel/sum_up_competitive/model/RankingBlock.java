/*
 * Holds one indexed page of rank entries; ServerConnection parses both ranking and season lists
 * from JSON into this type.
 */
package com.fenrirel.sum_up_competitive.model;

import java.util.ArrayList;
import java.util.List;

public class RankingBlock
{
    private int blockIndex;
    private List<RankEntry> playerRankList;
    
    /**
     * The list starts empty rather than null, though setPlayerRankList can replace it.
     */
    public RankingBlock() {
        this.playerRankList = new ArrayList<RankEntry>();
    }
    
    public int getBlockIndex() {
        return this.blockIndex;
    }
    
    public List<RankEntry> getPlayerRankList() {
        return this.playerRankList;
    }
    
    public void setBlockIndex(final int blockIndex) {
        this.blockIndex = blockIndex;
    }
    
    public void setPlayerRankList(final List<RankEntry> playerRankList) {
        this.playerRankList = playerRankList;
    }
    
    /**
     * Name, rank and place are all kept as strings, not parsed as numbers.
     */
    public static class RankEntry
    {
        public String name;
        public String rank;
        public String place;
    }
}
