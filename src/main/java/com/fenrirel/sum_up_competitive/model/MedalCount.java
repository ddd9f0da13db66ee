/*
 * Counts medals of twelve kinds, three grades each of violet, gold, silver and bronze, as public
 * ints. Each kind also has a type index from 0 for violet3 to 11 for bronze1, used by
 * getAmountOfMedalOfType and setValueOfMedal, and the same order sets the weights in
 * getMedalValue, from 12 for violet3 down to 1 for bronze1. difference builds a new count field by
 * field, and getNumberOfDifferentMedalTypes walks the twelve indices through the getter.
 */
package com.fenrirel.sum_up_competitive.model;

import com.badlogic.gdx.math.MathUtils;

public class MedalCount
{
    public int violet3;
    public int violet2;
    public int violet1;
    public int gold3;
    public int gold2;
    public int gold1;
    public int silver3;
    public int silver2;
    public int silver1;
    public int bronze3;
    public int bronze2;
    public int bronze1;
    
    public MedalCount() {
    }
    
    /**
     * Subtracts second from first kind by kind and clamps each result into 0..99, so a loss never
     * shows as negative and a large gain is capped; for example gold2 of 5 minus 2 gives 3, 2
     * minus 5 gives 0, and 150 minus 10 gives 99. Neither input is changed, and both must be
     * non-null since their fields are read directly.
     */
    public static MedalCount difference(final MedalCount first, final MedalCount second) {
        final MedalCount result = new MedalCount();
        result.violet3 = MathUtils.clamp(first.violet3 - second.violet3, 0, 99);
        result.violet2 = MathUtils.clamp(first.violet2 - second.violet2, 0, 99);
        result.violet1 = MathUtils.clamp(first.violet1 - second.violet1, 0, 99);
        result.gold3 = MathUtils.clamp(first.gold3 - second.gold3, 0, 99);
        result.gold2 = MathUtils.clamp(first.gold2 - second.gold2, 0, 99);
        result.gold1 = MathUtils.clamp(first.gold1 - second.gold1, 0, 99);
        result.silver3 = MathUtils.clamp(first.silver3 - second.silver3, 0, 99);
        result.silver2 = MathUtils.clamp(first.silver2 - second.silver2, 0, 99);
        result.silver1 = MathUtils.clamp(first.silver1 - second.silver1, 0, 99);
        result.bronze3 = MathUtils.clamp(first.bronze3 - second.bronze3, 0, 99);
        result.bronze2 = MathUtils.clamp(first.bronze2 - second.bronze2, 0, 99);
        result.bronze1 = MathUtils.clamp(first.bronze1 - second.bronze1, 0, 99);
        return result;
    }
    
    /**
     * Maps a type index to its field; any index outside 0..11 falls to the default case and
     * returns -1, which stays distinct from a real count of zero.
     */
    public int getAmountOfMedalOfType(final int type) {
        int amount = -1;
        switch (type) {
            default: {
                amount = -1;
                break;
            }
            case 0: {
                amount = this.violet3;
                break;
            }
            case 1: {
                amount = this.violet2;
                break;
            }
            case 2: {
                amount = this.violet1;
                break;
            }
            case 3: {
                amount = this.gold3;
                break;
            }
            case 4: {
                amount = this.gold2;
                break;
            }
            case 5: {
                amount = this.gold1;
                break;
            }
            case 6: {
                amount = this.silver3;
                break;
            }
            case 7: {
                amount = this.silver2;
                break;
            }
            case 8: {
                amount = this.silver1;
                break;
            }
            case 9: {
                amount = this.bronze3;
                break;
            }
            case 10: {
                amount = this.bronze2;
                break;
            }
            case 11: {
                amount = this.bronze1;
                break;
            }
        }
        return amount;
    }
    
    /**
     * Weights each kind by 12 minus its type index and sums; for example one violet3, two gold1
     * and three bronze1 give 12 + 14 + 3 = 29. The leading zero adds nothing.
     */
    public int getMedalValue() {
        return 0 + this.violet3 * 12 + this.violet2 * 11 + this.violet1 * 10 + this.gold3 * 9 + this.gold2 * 8 + this.gold1 * 7 + this.silver3 * 6 + this.silver2 * 5 + this.silver1 * 4 + this.bronze3 * 3 + this.bronze2 * 2 + this.bronze1;
    }
    
    /**
     * Counts kinds whose amount is positive, so a negative count is treated like zero and the
     * result lies in 0..12.
     */
    public int getNumberOfDifferentMedalTypes() {
        int count = 0;
        // The bound 12 matches the indices 0..11 that getAmountOfMedalOfType handles.
        for (int i = 0; i < 12; ++i) {
            if (this.getAmountOfMedalOfType(i) > 0) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Writes the value as given with no clamping; an index outside 0..11 matches no case and
     * leaves every field unchanged.
     */
    public void setValueOfMedal(final int type, final int value) {
        switch (type) {
            case 0: {
                this.violet3 = value;
                break;
            }
            case 1: {
                this.violet2 = value;
                break;
            }
            case 2: {
                this.violet1 = value;
                break;
            }
            case 3: {
                this.gold3 = value;
                break;
            }
            case 4: {
                this.gold2 = value;
                break;
            }
            case 5: {
                this.gold1 = value;
                break;
            }
            case 6: {
                this.silver3 = value;
                break;
            }
            case 7: {
                this.silver2 = value;
                break;
            }
            case 8: {
                this.silver1 = value;
                break;
            }
            case 9: {
                this.bronze3 = value;
                break;
            }
            case 10: {
                this.bronze2 = value;
                break;
            }
            case 11: {
                this.bronze1 = value;
                break;
            }
        }
    }
}
