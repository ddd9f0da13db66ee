/*
 * Declares the callbacks for the course of a match; boards, hits, results, information and stop
 * reasons all arrive as strings. KryoRegistrar registers this type for network use.
 */
package com.fenrirel.sum_up_competitive.network;

public interface MatchListener {

    public void isAlive();

    public void nextBoard();

    public void hitIsNotAllowed(String hit);

    public void matchInformation(String matchInformation);

    public void startMatch();

    public void showMatchResult(String results);

    public void setBoard(String board);

    public void stopMatch(String reason);

}
