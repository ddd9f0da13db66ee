/*
 * Holds two long values for a timer, a countdown start and the current elapsed time, read and
 * written as a plain bean.
 */
package com.fenrirel.sum_up_competitive.model;

public class TimerState
{
    private long startCountDown;
    private long currentElapsedTime;
    
    /**
     * Both values begin at zero, the same as Java's default for long fields.
     */
    public TimerState() {
        this.startCountDown = 0L;
        this.currentElapsedTime = 0L;
    }
    
    public long getCurrentElapsedTime() {
        return this.currentElapsedTime;
    }
    
    public long getStartCountDown() {
        return this.startCountDown;
    }
    
    public void setCurrentElapsedTime(final long currentElapsedTime) {
        this.currentElapsedTime = currentElapsedTime;
    }
    
    public void setStartCountDown(final long startCountDown) {
        this.startCountDown = startCountDown;
    }
}
