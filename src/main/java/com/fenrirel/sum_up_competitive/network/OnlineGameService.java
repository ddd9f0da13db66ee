/*
 * Remote interface that OnlineClient reaches through a KryoNet ObjectSpace proxy with object id 1.
 * Login, registration and password requests go out as byte arrays of AES-encrypted JSON.
 * sendSecretKey sends the key and salt encrypted by Encryptor and returns a reply encrypted with
 * that AES key, and getPlayerData also returns encrypted bytes. The other methods take and return
 * plain values. OnlineClient runs several of the void calls on new threads and catches most
 * failures.
 */
package com.fenrirel.sum_up_competitive.network;

public interface OnlineGameService {

    public int getOnlinePlayer();

    public void logoutPlayer();

    public void readyToGetMatchInformation();

    public void hitNumberField(String game);

    public String getSeasonList(int season);

    public String getSeasonEndDate();

    public long getRemainingSeasonTime();

    public byte[] sendSecretKey(byte[] secretKey);

    public void startSearchingForRanked();

    public boolean loginGuestPlayer(byte[] loginRequest);

    public void watchedRewardedVideo();

    public String getRankingList(int page);

    public boolean loginPlayer(byte[] loginRequest);

    public void stopSearchingForRanked();

    public boolean registerGuestPlayer(byte[] registerRequest);

    public boolean resetPassword(byte[] resetPasswordRequest);

    public byte[] getPlayerData();

    public void quitOnlineMatch();

    public boolean resetPasswordRequest(byte[] resetEmailRequest);

    public void syncRewardedVideoTimestamp(long timestamp);

    public String getPricePool();

    public int[] getRankScorePointsDistribution();

    public int registerPlayer(byte[] registerRequest);

    public String getGameVersion();

    public void readyForMatch();

}
