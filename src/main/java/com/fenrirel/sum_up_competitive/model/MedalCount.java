package com.fenrirel.sum_up_competitive.model;

import com.badlogic.gdx.math.MathUtils;

/**
 * Medal indexes run 0 to 11 in field order, violet3 first and bronze1 last.
 */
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
     * Each count is first minus second, clamped to 0..99. For example, 5 - 8 gives 0 and 150 - 10
     * gives 99.
     */
    public static MedalCount difference(final MedalCount medalCount, final MedalCount medalCount2) {
        final MedalCount medalCount3 = new MedalCount();
        medalCount3.violet3 = MathUtils.clamp(medalCount.violet3 - medalCount2.violet3, 0, 99);
        medalCount3.violet2 = MathUtils.clamp(medalCount.violet2 - medalCount2.violet2, 0, 99);
        medalCount3.violet1 = MathUtils.clamp(medalCount.violet1 - medalCount2.violet1, 0, 99);
        medalCount3.gold3 = MathUtils.clamp(medalCount.gold3 - medalCount2.gold3, 0, 99);
        medalCount3.gold2 = MathUtils.clamp(medalCount.gold2 - medalCount2.gold2, 0, 99);
        medalCount3.gold1 = MathUtils.clamp(medalCount.gold1 - medalCount2.gold1, 0, 99);
        medalCount3.silver3 = MathUtils.clamp(medalCount.silver3 - medalCount2.silver3, 0, 99);
        medalCount3.silver2 = MathUtils.clamp(medalCount.silver2 - medalCount2.silver2, 0, 99);
        medalCount3.silver1 = MathUtils.clamp(medalCount.silver1 - medalCount2.silver1, 0, 99);
        medalCount3.bronze3 = MathUtils.clamp(medalCount.bronze3 - medalCount2.bronze3, 0, 99);
        medalCount3.bronze2 = MathUtils.clamp(medalCount.bronze2 - medalCount2.bronze2, 0, 99);
        medalCount3.bronze1 = MathUtils.clamp(medalCount.bronze1 - medalCount2.bronze1, 0, 99);
        return medalCount3;
    }
    
    /**
     * Returns -1 for any index outside 0..11.
     */
    public int getAmountOfMedalOfType(final int n) {
        int n2 = -1;
        switch (n) {
            default: {
                n2 = -1;
                break;
            }
            case 0: {
                n2 = this.violet3;
                break;
            }
            case 1: {
                n2 = this.violet2;
                break;
            }
            case 2: {
                n2 = this.violet1;
                break;
            }
            case 3: {
                n2 = this.gold3;
                break;
            }
            case 4: {
                n2 = this.gold2;
                break;
            }
            case 5: {
                n2 = this.gold1;
                break;
            }
            case 6: {
                n2 = this.silver3;
                break;
            }
            case 7: {
                n2 = this.silver2;
                break;
            }
            case 8: {
                n2 = this.silver1;
                break;
            }
            case 9: {
                n2 = this.bronze3;
                break;
            }
            case 10: {
                n2 = this.bronze2;
                break;
            }
            case 11: {
                n2 = this.bronze1;
                break;
            }
        }
        return n2;
    }
    
    /**
     * The weight is 12 minus the medal's index, from 12 for violet3 down to 1 for bronze1. For
     * example, two violet3 and one bronze1 give 2*12 + 1 = 25.
     */
    public int getMedalValue() {
        return 0 + this.violet3 * 12 + this.violet2 * 11 + this.violet1 * 10 + this.gold3 * 9 + this.gold2 * 8 + this.gold1 * 7 + this.silver3 * 6 + this.silver2 * 5 + this.silver1 * 4 + this.bronze3 * 3 + this.bronze2 * 2 + this.bronze1;
    }
    
    /**
     * Counts only types whose count is above 0, so zero or negative counts are not included.
     */
    public int getNumberOfDifferentMedalTypes() {
        int n = 0;
        for (int i = 0; i < 12; ++i) {
            if (this.getAmountOfMedalOfType(i) > 0) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Indexes outside 0..11 are ignored without error.
     */
    public void setValueOfMedal(final int n, final int n2) {
        switch (n) {
            case 0: {
                this.violet3 = n2;
                break;
            }
            case 1: {
                this.violet2 = n2;
                break;
            }
            case 2: {
                this.violet1 = n2;
                break;
            }
            case 3: {
                this.gold3 = n2;
                break;
            }
            case 4: {
                this.gold2 = n2;
                break;
            }
            case 5: {
                this.gold1 = n2;
                break;
            }
            case 6: {
                this.silver3 = n2;
                break;
            }
            case 7: {
                this.silver2 = n2;
                break;
            }
            case 8: {
                this.silver1 = n2;
                break;
            }
            case 9: {
                this.bronze3 = n2;
                break;
            }
            case 10: {
                this.bronze2 = n2;
                break;
            }
            case 11: {
                this.bronze1 = n2;
                break;
            }
        }
    }
}
