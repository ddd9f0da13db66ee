/*
 * Serves as the one shared access point to an OnlineClient, created when the class loads and
 * reached through getInstance. Most methods forward to the client only after initClient has
 * created it, and otherwise return null, false, 1 or nothing; disconnect logs out, stops the
 * client and drops it, so initClient must run again before further use. The fetch methods store
 * server replies in public fields or parse JSON into RankingBlock and PlayerProfile. Observers sit
 * in a ChangeNotifier guarded by a one-permit semaphore, and notifyListeners passes each Command
 * to them.
 */
package com.fenrirel.sum_up_competitive.network;

import com.badlogic.gdx.utils.Json;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.model.PlayerProfile;
import com.fenrirel.sum_up_competitive.model.RankingBlock;
import com.fenrirel.sum_up_competitive.screen.OnlineMatchScreen;
import com.fenrirel.sum_up_competitive.screens.MainMenuScreen;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Semaphore;

public class ServerConnection
{
    /**
     * Built once in the static block at the end of the class; the private constructor keeps other
     * code from making another.
     */
    private static final ServerConnection instance;
    /**
     * Null until initClient and again after disconnect; each method that uses it checks for null
     * first.
     */
    private OnlineClient client;
    public PlayerProfile profile;
    /**
     * One permit, so adding, removing and notifying observers never overlap.
     */
    private Semaphore lock;
    private ChangeNotifier notifier;
    public String onlinePlayerCount;
    public String pricePool;
    public String termsOfParticipation;
    /**
     * Stays -1 until fetchRemainingSeasonTime stores a value.
     */
    public long remainingSeasonTime;
    
    private ServerConnection() {
        this.lock = new Semaphore(1);
        this.notifier = new ChangeNotifier();
        this.onlinePlayerCount = null;
        this.pricePool = null;
        this.termsOfParticipation = "";
        this.remainingSeasonTime = -1L;
    }
    
    public static ServerConnection getInstance() {
        return ServerConnection.instance;
    }
    
    /**
     * Returns 1 when there is no client, otherwise whatever int the client returns.
     */
    public int registerPlayer(final String email, final String name, final String password, final byte[] guestPassword) {
        if (this.client != null) {
            return this.client.registerPlayer(email, name, password, guestPassword);
        }
        return 1;
    }
    
    /**
     * Parses the client's reply for the given block index into a RankingBlock with libGDX Json;
     * returns null without a client, and a parse error is not caught here, so it reaches the
     * caller.
     */
    public RankingBlock fetchRankingBlock(final int blockIndex) {
        RankingBlock block = null;
        if (this.client != null) {
            block = new Json().fromJson(RankingBlock.class, this.client.getRankingList(blockIndex));
        }
        return block;
    }
    
    /**
     * Removes every observer under the lock, so this cannot interleave with a notification in
     * progress.
     */
    public void clearObservers() {
        try {
            this.lock.acquire();
        }
        catch (InterruptedException ignored) {}
        this.notifier.deleteObservers();
        this.lock.release();
    }
    
    public void syncRewardedVideoTimestamp(final long timestamp) {
        if (this.client != null) {
            this.client.syncRewardedVideoTimestamp(timestamp);
        }
    }
    
    /**
     * Package-private, so only classes in this package can push a Command. Observers run on the
     * calling thread while the lock is held, and a semaphore is not reentrant, so an observer that
     * calls addObserver or clearObservers from its update would wait forever; removeObserver does
     * not, because it takes the lock on a separate thread.
     */
    void notifyListeners(final Command command) {
        try {
            this.lock.acquire();
        }
        catch (InterruptedException ignored) {}
        if (this.notifier.countObservers() > 0) {
            // Needed first, since Observable.notifyObservers does nothing unless the changed flag
            // is set and clears it before calling observers.
            this.notifier.setChanged();
            this.notifier.notifyObservers(command);
        }
        this.lock.release();
    }
    
    /**
     * Registers the screen under id 3 in the client's object space and adds its listener to the
     * client; unregisterInputListener undoes both. Nothing happens without a client or an object
     * space.
     */
    public void registerInputListener(final OnlineMatchScreen onlineMatchScreen) {
        if (this.client != null && this.client.getObjectSpace() != null) {
            this.client.getObjectSpace().register(3, onlineMatchScreen);
            this.client.client.addListener(onlineMatchScreen.getListener());
        }
    }
    
    /**
     * Removes whatever sits under id 2 before registering the menu screen there, so that id ends
     * up holding this screen.
     */
    public void registerScreen(final MainMenuScreen mainMenuScreen) {
        if (this.client != null && this.client.getObjectSpace() != null) {
            this.client.getObjectSpace().remove(2);
            this.client.getObjectSpace().register(2, mainMenuScreen);
        }
    }
    
    public void hitNumberField(final String gameData) {
        if (this.client != null) {
            this.client.hitNumberField(gameData);
        }
    }
    
    /**
     * The boolean calls return false without a client, the same value as a failed request, so
     * callers cannot tell the two apart.
     */
    public boolean registerGuestPlayer(final String name, final String password) {
        return this.client != null && this.client.registerGuestPlayer(name, password);
    }
    
    public boolean resetPassword(final String email, final String token, final String password) {
        return this.client != null && this.client.resetPassword(email, token, password);
    }
    
    public boolean loginPlayer(final String email, final byte[] passwordBytes) {
        return this.client != null && this.client.loginPlayer(email, passwordBytes);
    }
    
    public void addObserver(final Observer observer) {
        try {
            this.lock.acquire();
        }
        catch (InterruptedException ignored) {}
        this.notifier.addObserver(observer);
        this.lock.release();
    }
    
    /**
     * Package-private; null without a client.
     */
    String getGameVersion() {
        if (this.client != null) {
            return this.client.getGameVersion();
        }
        return null;
    }
    
    public boolean resetPasswordRequest(final String email) {
        return this.client != null && this.client.resetPasswordRequest(email);
    }
    
    public boolean loginGuestPlayer(final String name, final byte[] passwordBytes) {
        return this.client != null && this.client.loginGuestPlayer(name, passwordBytes);
    }
    
    public void unregisterInputListener(final OnlineMatchScreen onlineMatchScreen) {
        if (this.client != null && this.client.getObjectSpace() != null) {
            this.client.getObjectSpace().remove(3);
            this.client.client.removeListener(onlineMatchScreen.getListener());
        }
    }
    
    /**
     * Same as fetchRankingBlock but parses the client's season list for the block index.
     */
    public RankingBlock fetchSeasonListBlock(final int blockIndex) {
        RankingBlock block = null;
        if (this.client != null) {
            block = new Json().fromJson(RankingBlock.class, this.client.getSeasonList(blockIndex));
        }
        return block;
    }
    
    /**
     * Any failure leaves termsOfParticipation empty. With no client it keeps its previous value.
     */
    public void fetchTermsOfParticipation() {
        try {
            if (this.client != null) {
                this.termsOfParticipation = this.client.getSeasonEndDate();
            }
        }
        catch (Exception ignored) {
            this.termsOfParticipation = "";
        }
    }
    
    /**
     * Returns at once and deletes the observer later on a new thread once the lock is free, so it
     * can be called from an observer's update without blocking; the observer can still be notified
     * before that thread gets the lock.
     */
    public void removeObserver(final Observer o) {
        new Thread(() -> {
            try {
                this.lock.acquire();
            }
            catch (InterruptedException ignored) {}
            this.notifier.deleteObserver(o);
            this.lock.release();
        }).start();
    }
    
    /**
     * Creates the client only when none exists, so repeated calls keep the same one; running it is
     * left to startClientThread.
     */
    public void initClient() {
        if (this.client == null) {
            this.client = new OnlineClient();
        }
    }
    
    public boolean isConnected() {
        return this.client != null && this.client.isConnected();
    }
    
    public boolean isLoggedIn() {
        return this.client != null && this.client.isLoggedIn();
    }
    
    public void logoutPlayer() {
        if (this.client != null) {
            this.client.logoutPlayer();
        }
    }
    
    public void quitOnlineMatch() {
        if (this.client != null) {
            this.client.quitOnlineMatch();
        }
    }
    
    /**
     * Copies the server's values into the start of GameConstants.rankBoundaries in place; entries
     * past the reply's length keep their old values, a reply longer than rankBoundaries makes
     * arraycopy throw, and a null reply throws NullPointerException.
     */
    public void updateRankBoundaries() {
        if (this.client != null) {
            final int[] rankScorePointsDistribution = this.client.getRankScorePointsDistribution();
            System.arraycopy(rankScorePointsDistribution, 0, GameConstants.rankBoundaries, 0, rankScorePointsDistribution.length);
        }
    }
    
    public void readyForMatch() {
        if (this.client != null) {
            this.client.readyForMatch();
        }
    }
    
    public void readyToGetMatchInformation() {
        if (this.client != null) {
            this.client.readyToGetMatchInformation();
        }
    }
    
    /**
     * Runs the client on a new thread only when its isStopped reports true; whether a second call
     * starts another thread depends on that flag.
     */
    public void startClientThread() {
        if (this.client != null && this.client.isStopped()) {
            new Thread(this.client).start();
        }
    }
    
    public void startSearchingForRanked() {
        if (this.client != null) {
            this.client.startSearchingForRanked();
        }
    }
    
    /**
     * Logs out first, while the client still exists, then marks it stopped and drops the
     * reference; in the opposite order logoutPlayer would find no client and skip the logout.
     */
    public void disconnect() {
        this.logoutPlayer();
        if (this.client != null) {
            this.client.setStopped(true);
        }
        this.client = null;
    }
    
    public void stopSearchingForRanked() {
        if (this.client != null) {
            this.client.stopSearchingForRanked();
        }
    }
    
    public void unregisterScreen() {
        if (this.client != null && this.client.getObjectSpace() != null) {
            this.client.getObjectSpace().remove(2);
        }
    }
    
    /**
     * Parses the player data JSON into profile; a client or parse failure sets profile to null,
     * while no client leaves it unchanged.
     */
    public void fetchProfile() {
        try {
            if (this.client != null) {
                this.profile = new Json().fromJson(PlayerProfile.class, this.client.getPlayerData());
            }
        }
        catch (Exception ignored) {
            this.profile = null;
        }
    }
    
    /**
     * pricePool becomes null on failure and stays unchanged with no client.
     */
    public void fetchPricePool() {
        try {
            if (this.client != null) {
                this.pricePool = this.client.getPricePool();
            }
        }
        catch (Exception ignored) {
            this.pricePool = null;
        }
    }
    
    /**
     * Any failure resets the value to -1, the same marker it starts with.
     */
    public void fetchRemainingSeasonTime() {
        try {
            if (this.client != null) {
                this.remainingSeasonTime = this.client.getRemainingSeasonTime();
            }
        }
        catch (Exception ignored) {
            this.remainingSeasonTime = -1L;
        }
    }
    
    public void watchedRewardedVideo() {
        if (this.client != null) {
            this.client.watchedRewardedVideo();
        }
    }
    
    static {
        // Runs when the class is first loaded, so getInstance returns this one object from then
        // on.
        instance = new ServerConnection();
    }
    
    // Makes setChanged callable from the enclosing class.
    class ChangeNotifier extends Observable
    {
        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }
}
