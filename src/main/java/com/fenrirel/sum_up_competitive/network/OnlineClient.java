/*
 * Runs the client side of the online connection as a Runnable. The constructor creates and starts
 * a KryoNet client with the shared class registrations. run() starts three status threads, makes
 * an AES key and salt, then loops until setStopped(true), reconnecting whenever the connection is
 * down. On each new connection it gets the remote OnlineGameService proxy, sends the key and salt
 * through Encryptor, checks the server's version and logs in automatically from saved settings.
 * The request methods wrap the proxy: account requests are JSON encrypted with aesCipher, several
 * void calls run on throwaway threads, and most calls catch exceptions and return a fallback such
 * as false, "" or null.
 */
package com.fenrirel.sum_up_competitive.network;

import com.google.gson.Gson;

import org.bouncycastle.crypto.InvalidCipherTextException;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.rmi.ObjectSpace;
import com.fenrirel.sum_up_competitive.network.crypto.AesCipher;
import com.fenrirel.sum_up_competitive.network.crypto.KeySalt;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.model.EmailRequest;
import com.fenrirel.sum_up_competitive.model.LoginRequest;
import com.fenrirel.sum_up_competitive.model.RegisterRequest;
import com.fenrirel.sum_up_competitive.network.model.ResetPasswordRequest;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.util.Base64Decoder;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class OnlineClient implements Runnable {

    /**
     * Set to null by clearConnection when run() ends; isConnected and closeConnections check it
     * for null.
     */
    public Client client;

    /**
     * resetObjectSpace recreates it and binds it to the client before each connect attempt;
     * getObjectSpace exposes it.
     */
    private ObjectSpace objectSpace;
    /**
     * Null until run() connects. A wrapper called before then ends in its catch and returns its
     * fallback.
     */
    private OnlineGameService service;

    private boolean loggedIn;
    /**
     * volatile so the loops in run() and its worker threads see a setStopped(true) made on another
     * thread.
     */
    private volatile boolean stopped;

    private AesCipher aesCipher;
    /**
     * Used only by the main loop in run() for the wrongGameVersion notice; each worker thread has
     * its own Command.
     */
    private Command statusUpdate;

    OnlineClient() {
        // The two KryoNet Client sizes: a write buffer of 16384 bytes and an object buffer of 3072
        // bytes.
        this.client = new Client(1024 * 16, 1024 * 3);
        // Classes are registered before any connection so both ends agree on the class ids.
        KryoRegistrar.registerKryoClasses(this.client);
        this.statusUpdate = new Command();
        // Starts stopped; run() clears the flag, so isStopped() is true until run() begins.
        this.setStopped(true);
        this.setLoggedIn(false);
        this.client.start();
    }

    private void closeConnections() {
        if (this.client != null) {
            this.client.stop();
            this.client.close();
            this.client.getKryo().reset();
        }
        if (this.objectSpace != null)
            this.objectSpace.close();
    }

    /**
     * Waits up to 5000 ms for TCP and UDP. Failures are swallowed, so callers must check
     * isConnected() afterwards. The system properties server.host, server.tcpPort and
     * server.udpPort point it at another server.
     */
    private void connectToServer() {
        try {
            this.client.connect(5000, System.getProperty("server.host", "203.0.113.11"),
                    Integer.getInteger("server.tcpPort", 5050), Integer.getInteger("server.udpPort", 5051));
        } catch (Exception ignored) {}
    }

    /**
     * Returns null on failure. run() stores the result in ServerConnection.onlinePlayerCount.
     */
    private String fetchOnlinePlayerCount() {
        try {
            // The int count becomes text, for example 42 becomes "42"; any remote failure gives
            // null instead.
            return String.valueOf(service.getOnlinePlayer());
        } catch (Exception ignored) {
            return null;
        }
    }

    private void resetObjectSpace() {
        // The old space is detached from the client before the new one is attached, so one
        // ObjectSpace serves the connection at a time.
        if (this.objectSpace != null)
            this.objectSpace.removeConnection(this.client);
        this.objectSpace = new ObjectSpace();
        this.objectSpace.addConnection(this.client);
    }

    private void setLoggedIn(boolean isLoggedIn) {
        this.loggedIn = isLoggedIn;
    }

    /**
     * Uses the AES key set in run(). Before that, aesCipher is null and this throws.
     */
    private byte[] encodeRequest(String request) throws InvalidCipherTextException, UnsupportedEncodingException {
        return aesCipher.encrypt(request.getBytes("UTF-8")); // encrypt data
    }

    private void clearConnection() {
        // Afterwards isConnected() returns false through its null check.
        this.client = null;
        this.objectSpace = null;
    }

    /**
     * Returns the server's code, where 0 means success and logs in. Any exception leaves the
     * result at 1. Null guest password bytes are sent as an empty string.
     */
    int registerPlayer(String email, String name, String password, byte[] guestPasswordBytes) {
        int result = 1;
        try {
            String guestPassword = guestPasswordBytes == null ? "" : Base64Decoder.encode(guestPasswordBytes);
            RegisterRequest request = new RegisterRequest(email, name, password, guestPassword);
            byte[] encoded = encodeRequest(request.getJSON());
            // The server's code is returned as is, so a nonzero code such as 2 reaches the caller
            // while loggedIn is cleared.
            result = service.registerPlayer(encoded);
            if (result == 0)
                setLoggedIn(true);
            else
                setLoggedIn(false);
        } catch (Exception ignored) {
            setLoggedIn(false);
        }
        return result;
    }

    String getGameVersion() {
        try {
            return service.getGameVersion();
        } catch (Exception ignored) {
            return "";
        }
    }

    String getRankingList(int season) {
        try {
            return service.getRankingList(season);
        } catch (Exception ignored) {
            return "";
        }
    }

    void hitNumberField(final String gameData) {
        // Runs on a new thread so the caller does not wait; the result and any error are
        // discarded.
        new Thread(() -> {
            try {
                service.hitNumberField(gameData);
            } catch (Exception ignored) {}
        }).start();
    }

    void setStopped(boolean stop) {
        this.stopped = stop;
    }

    public boolean registerGuestPlayer(String name, String password) {
        try {
            // Guests send an empty email and an empty guest-password field in the same
            // RegisterRequest type that registerPlayer uses.
            RegisterRequest registerRequest = new RegisterRequest("", name, password, "");
            byte[] encoded = encodeRequest(registerRequest.getJSON());
            // A true reply logs in; false, or any exception, leaves loggedIn false.
            if (service.registerGuestPlayer(encoded)) {
                setLoggedIn(true);
                return true;
            }
        } catch (Exception ignored) {}
        setLoggedIn(false);
        return false;
    }

    public boolean resetPassword(String email, String token, String password) {
        try {
            // The constructor takes email, password, token, unlike this method's email, token,
            // password.
            ResetPasswordRequest request = new ResetPasswordRequest(email, password, token);        // prepare reset password request
            byte[] encoded = encodeRequest(request.getJSON());                            // encrypt data
            return service.resetPassword(encoded);
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Encryptor.sessionToken is the hash set in run() from the reply to sendSecretKey, and it is
     * sent with every login.
     */
    boolean loginPlayer(String email, byte[] passwordBytes) {
        try {
            String pwd = Base64Decoder.encode(passwordBytes);
            LoginRequest loginRequest = new LoginRequest(email, pwd, Encryptor.sessionToken);   // prepare login request
            byte[] encoded = encodeRequest(loginRequest.getJSON());                     // encrypt data
            if (service.loginPlayer(encoded)) {
                setLoggedIn(true);
                return true;
            }
        } catch (Exception ignored) {}
        setLoggedIn(false);
        return false;
    }

    ObjectSpace getObjectSpace() {
        return this.objectSpace;
    }

    public String getSeasonList(int season) {
        try {
            return service.getSeasonList(season);
        } catch (Exception ignored) {
            return "";
        }
    }

    public void syncRewardedVideoTimestamp(final long timestamp) {
        // Sent on a new thread with the timestamp unchanged; failures are discarded.
        new Thread(() -> {
            try {
                service.syncRewardedVideoTimestamp(timestamp);
            } catch (Exception ignored) {}
        }).start();
    }

    public boolean loginGuestPlayer(String name, byte[] passwordBytes) {
        // Unlike loginPlayer, this checks the connection first. When disconnected it returns false
        // without touching loggedIn.
        if (isConnected()) {
            try {
                String pwd = Base64Decoder.encode(passwordBytes);
                LoginRequest loginRequest = new LoginRequest(name, pwd, Encryptor.sessionToken);   // prepare login request
                byte[] encoded = encodeRequest(loginRequest.getJSON());                     // encrypt data
                if (service.loginGuestPlayer(encoded)) {
                    setLoggedIn(true);
                    return true;
                }
            } catch (Exception ignored) {}
            setLoggedIn(false);
        }
        return false;
    }

    String getPlayerData() {
        String result = null;
        // This call is outside the try, so a remote failure reaches the caller. Only a failed
        // decryption is caught, and it gives null.
        byte[] encoded = service.getPlayerData();
        if (encoded != null)
            try {
                result = new String(aesCipher.decrypt(encoded), "UTF-8"); // decoded
            } catch (Exception ignored) {}
        return result;
    }

    public boolean resetPasswordRequest(String email) {
        try {
            EmailRequest request = new EmailRequest(email);
            byte[] encoded = encodeRequest(request.getJSON());
            return service.resetPasswordRequest(encoded);
        } catch (Exception ignored) {}
        return false;
    }

    public String getPricePool() {
        try {
            // null on failure, where the season and ranking getters fall back to an empty string.
            return service.getPricePool();
        } catch (Exception ignored) {
            return null;
        }
    }

    int[] getRankScorePointsDistribution() {
        try {
            return service.getRankScorePointsDistribution();
        } catch (Exception ignored) {
            // The fallback is the one-element array {0}, never null or empty.
            return new int[]{0};
        }
    }

    public long getRemainingSeasonTime() {
        try {
            return service.getRemainingSeasonTime();
        } catch (Exception ignored) {
            return -1;
        }
    }

    public String getSeasonEndDate() {
        try {
            return service.getSeasonEndDate();
        } catch (Exception ignored) {
            return "";
        }
    }

    boolean isConnected() {
        try {
            // Any exception from the client counts as disconnected.
            if (client != null)
                return client.isConnected();
        } catch (Exception ignored) {}
        return false;
    }

    boolean isLoggedIn() {
        return this.loggedIn;
    }

    boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void run() {
        // Cleared first so the three worker loops started below run.
        setStopped(false);

        // Every 500 ms, publishes loggedIn or loggedOut. Each of the three threads notifies with a
        // Command of its own, so no thread overwrites another's identifier before it is sent.
        Thread checkLogin = new Thread(() -> {
            Command statusUpdate = new Command();
            while (!isStopped()) {
                if (loggedIn)
                    statusUpdate.setIdentifier("loggedIn");
                else
                    statusUpdate.setIdentifier("loggedOut");
                ServerConnection.getInstance().notifyListeners(statusUpdate);
                try {
                    // An interruption only prints its trace; the loop goes on until isStopped() is
                    // true.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "Update Login State");
        checkLogin.start();
        Thread updateTime = new Thread(() -> {
            Command statusUpdate = new Command();
            while (!isStopped()) {
                // A negative remainingSeasonTime means no server value has been fetched yet. After a 30 s
                // wait it is fetched together with the price pool.
                if (isLoggedIn()) {
                    // fetch remaining season time
                    if (ServerConnection.getInstance().remainingSeasonTime < 0) {
                        try {
                            // The 30 s wait sits inside the loop, so the countdown and its notice
                            // pause while it lasts.
                            Thread.sleep(30000L);
                        } catch (Exception ignored) {}
                        ServerConnection.getInstance().fetchRemainingSeasonTime();
                        // fetch price pool
                        ServerConnection.getInstance().fetchPricePool();
                    }
                }
                // Counts down locally by 1000 per pass, matching the 1000 ms sleep, so between
                // fetches the value falls by one second each second, logged in or not.
                ServerConnection.getInstance().remainingSeasonTime -= 1000;
                if (statusUpdate != null) {
                    statusUpdate.setIdentifier("updateRemainingSeasonTime");
                    ServerConnection.getInstance().notifyListeners(statusUpdate);
                }
                if (!isStopped()) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {}
                }
            }
        }, "Update Season Time");
        updateTime.start();

        Thread updateOnlineCount = new Thread(() -> {
            Command statusUpdate = new Command();
            // update online player counter
            while (!isStopped()) {
                // While logged out it polls every 1 s, so a login shows up within about a second;
                // once logged in it fetches the count and then waits 10 s.
                int sleepTime = 1000;
                if (isLoggedIn()) {
                    // Stores null when the fetch fails.
                    ServerConnection.getInstance().onlinePlayerCount = fetchOnlinePlayerCount();
                    if (statusUpdate != null) {
                        statusUpdate.setIdentifier("updateOnlinePlayer");
                        ServerConnection.getInstance().notifyListeners(statusUpdate);
                    }
                    sleepTime = 10000;
                }
                if (!isStopped()) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception ignored) {}
                }
            }
        }, "Update Number Of Online Players");
        updateOnlineCount.start();

        // The public key is loaded ahead of Encryptor.encrypt below.
        Encryptor.loadPublicKey();
        byte[] aesKey = null;
        byte[] aesSalt = null;
        try {
            // A 256-bit key and a 128-bit salt are made once per run() and reused on every
            // reconnect.
            aesKey = AesCipher.generateKeyBytes(256);
            aesSalt = AesCipher.generateKey(128);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        aesCipher = new AesCipher();
        // The salt serves as the IV.
        aesCipher.setKeyAndIv(aesKey, aesSalt);

        KeySalt keySalt = new KeySalt();
        // Key and salt travel as text inside a JSON KeySalt, which is encrypted once and sent
        // again on each new connection.
        keySalt.key = Base64Decoder.encode(aesKey);
        keySalt.salt = Base64Decoder.encode(aesSalt);

        // encrypt the key and the salt
        byte[] keySaltEncrypted = Encryptor.encrypt(new Gson().toJson(keySalt));

        // initially connect to the server
        while (!isStopped()) {
            if (!isConnected()) {
                // Each connect attempt starts from a new ObjectSpace and a logged-out state, so
                // after a dropped connection the key exchange and version check run again.
                resetObjectSpace();
                setLoggedIn(false);
                connectToServer(); // If this fails it will wait
                if (isConnected()) {
                    // Remote object id 1 selects the server's service object in the ObjectSpace.
                    service = ObjectSpace.getRemoteObject(client, 1, OnlineGameService.class);

                    // load settings from device
                    GameSettings.INSTANCE.loadAccount();
                    // send the encrypted key and salt to the server
                    try {
                        // The key exchange must finish before any encodeRequest-based call. The
                        // hashCode of the decrypted reply becomes sessionToken.
                        byte[] response = service.sendSecretKey(keySaltEncrypted);
                        // If the exchange or decryption fails, the trace is printed and
                        // sessionToken keeps whatever it held.
                        byte[] decoded = aesCipher.decrypt(response);
                        String secret = new String(decoded, "UTF-8"); // decoded
                        Encryptor.sessionToken = secret.hashCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // getGameVersion() asks the server for its game version (null only with no client,
                    // which skips the version check and auto-login); fetchTermsOfParticipation() then
                    // loads the version of the terms of participation.
                    String serverVersionString = ServerConnection.getInstance().getGameVersion();
                    ServerConnection.getInstance().fetchTermsOfParticipation();
                    if (serverVersionString != null) {
                        String[] serverVersion = serverVersionString.split("\\.");
                        // Both versions need exactly three numeric dot-separated parts, and the
                        // client version must be at least the server's, compared part by part from
                        // the first. Against 2.0.0, 1.0.0 or 1.5.0 this passes; against 2.1.0 it fails.
                        String[] clientVersion = "2.0.0".split("\\.");
                        boolean validVersion = serverVersion.length == 3 && clientVersion.length == 3;
                        int comparison = 0;
                        for (int i = 0; validVersion && comparison == 0 && i < 3; i++)
                            comparison = Integer.compare(Integer.valueOf(clientVersion[i]), Integer.valueOf(serverVersion[i]));
                        if (validVersion && comparison >= 0) {
                            // Auto-login needs both a saved email and a saved password; the
                            // password bytes go to loginPlayer as stored.
                            byte[] encoded = GameSettings.INSTANCE.encryptedPassword;
                            // The price pool is fetched on each connection that passes the version
                            // check, before the auto-login.
                            ServerConnection.getInstance().fetchPricePool();
                            // Log in automatically
                            if (!GameSettings.INSTANCE.email.isEmpty() && GameSettings.INSTANCE.encryptedPassword != null) {
                                ServerConnection.getInstance().loginPlayer(GameSettings.INSTANCE.email, encoded);
                            }
                        } else {
                            // The only notice this loop sends, using the shared statusUpdate
                            // field.
                            statusUpdate.setIdentifier("wrongGameVersion");
                            ServerConnection.getInstance().notifyListeners(statusUpdate);
                        }
                    }
                } else {
                    try {
                        // After a failed connect the loop waits 2 s before the next attempt.
                        Thread.sleep(2000);
                    } catch (Exception ignored) {}
                }
            }
        }

        // Interrupting cuts this thread's sleep short; the login and season threads leave their
        // loops once their current sleep ends.
        updateOnlineCount.interrupt();
        // Connections are closed before the fields are nulled, since closeConnections needs the
        // client.
        closeConnections();
        clearConnection();
    }

    void logoutPlayer() {
        // When disconnected the server is not told, but loggedIn is still cleared locally.
        if (isConnected()) {
            try {
                service.logoutPlayer();
            } catch (Exception ignored) {}
        }
        setLoggedIn(false);
    }

    void quitOnlineMatch() {
        new Thread(() -> {
            try {
                service.quitOnlineMatch();
            } catch (Exception ignored) {}
        }).start();
    }

    void readyForMatch() {
        new Thread(() -> {
            try {
                service.readyForMatch();
            } catch (Exception ignored) {}
        }).start();
    }

    /**
     * Unlike the match calls around it, this one blocks the caller until the remote call returns.
     */
    void readyToGetMatchInformation() {
        try {
            service.readyToGetMatchInformation();
        } catch (Exception ignored) {}
    }

    void startSearchingForRanked() {
        new Thread(() -> {
            try {
                service.startSearchingForRanked();
            } catch (Exception ignored) {}
        }).start();
    }

    void stopSearchingForRanked() {
        new Thread(() -> {
            try {
                service.stopSearchingForRanked();
            } catch (Exception ignored) {}
        }).start();
    }

    public void watchedRewardedVideo() {
        new Thread(() -> {
            try {
                service.watchedRewardedVideo();
            } catch (Exception ignored) {}
        }).start();
    }

}
