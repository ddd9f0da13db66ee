/*
 * Lists the three game modes that other code chooses between.
 */
package com.fenrirel.sum_up_competitive.assets;

public enum GameMode {
    Online,
    Training,
    Tutorial;
}
