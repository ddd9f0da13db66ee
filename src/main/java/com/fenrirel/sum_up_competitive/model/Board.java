/*
 * Holds the settings of one board as a mutable bean: two sizes, a lap count, an int array and a
 * target number, each behind a getter and setter.
 */
package com.fenrirel.sum_up_competitive.model;

public class Board
{
    private int boardSizeX;
    private int boardSizeY;
    private int numberOfLaps;
    private int[] randomNumbers;
    private int targetNumber;
    
    /**
     * Leaves every int at zero and the array null until the setters run.
     */
    public Board() {
    }
    
    public int getBoardSizeX() {
        return this.boardSizeX;
    }
    
    public int getBoardSizeY() {
        return this.boardSizeY;
    }
    
    public int getNumberOfLaps() {
        return this.numberOfLaps;
    }
    
    /**
     * Returns the stored array itself, and setRandomNumbers keeps the caller's array, so a change
     * on either side shows in this board.
     */
    public int[] getRandomNumbers() {
        return this.randomNumbers;
    }
    
    public int getTargetNumber() {
        return this.targetNumber;
    }
    
    public void setBoardSizeX(final int boardSizeX) {
        this.boardSizeX = boardSizeX;
    }
    
    public void setBoardSizeY(final int boardSizeY) {
        this.boardSizeY = boardSizeY;
    }
    
    public void setNumberOfLaps(final int numberOfLaps) {
        this.numberOfLaps = numberOfLaps;
    }
    
    public void setRandomNumbers(final int[] randomNumbers) {
        this.randomNumbers = randomNumbers;
    }
    
    public void setTargetNumber(final int targetNumber) {
        this.targetNumber = targetNumber;
    }
}
