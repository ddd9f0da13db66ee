/*
 * Wraps an array of Board objects; the accessors are named getBoards and setBoard, and the array
 * is stored and returned as is.
 */
package com.fenrirel.sum_up_competitive.model;

public class BoardsUpdate
{
    private Board[] boardUpdateArray;
    
    public BoardsUpdate() {
    }
    
    public Board[] getBoards() {
        return this.boardUpdateArray;
    }
    
    public void setBoard(final Board[] boardUpdateArray) {
        this.boardUpdateArray = boardUpdateArray;
    }
}
