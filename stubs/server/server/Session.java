// Stand-in for the game server: one client connection, serving OnlineGameService as remote object 1.
package server;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.rmi.ObjectSpace;
import com.esotericsoftware.kryonet.rmi.RemoteObject;
import com.fenrirel.sum_up_competitive.model.EmailRequest;
import com.fenrirel.sum_up_competitive.model.LoginRequest;
import com.fenrirel.sum_up_competitive.model.RegisterRequest;
import com.fenrirel.sum_up_competitive.network.MatchFoundListener;
import com.fenrirel.sum_up_competitive.network.MatchListener;
import com.fenrirel.sum_up_competitive.network.OnlineGameService;
import com.fenrirel.sum_up_competitive.network.crypto.AesCipher;
import com.fenrirel.sum_up_competitive.network.crypto.KeySalt;
import com.fenrirel.sum_up_competitive.network.model.ResetPasswordRequest;
import com.fenrirel.sum_up_competitive.util.Base64Decoder;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class Session implements OnlineGameService {

    // The client's field rules (AccountWindow).
    static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$";
    static final String NAME = "^[A-Za-z0-9_\\-ÜüÖöÄä]{2,16}$";
    static final String PASSWORD = "^[A-Za-z0-9@#$%&+=!?]{4,16}$";
    static final SecureRandom RANDOM = new SecureRandom();

    final GameServer gs;
    final Connection connection;
    final ObjectSpace objectSpace;
    /** The client's MainMenuScreen (2) and OnlineMatchScreen (3). */
    final MatchFoundListener menu;
    final MatchListener screen;
    AesCipher aes;
    String secret;
    GameServer.Player player;
    Match match;
    ScheduledFuture<?> botSearch;

    Session(GameServer gs, Connection connection) {
        this.gs = gs;
        this.connection = connection;
        objectSpace = new ObjectSpace(connection);
        objectSpace.setExecutor(gs.worker);
        objectSpace.register(1, this);
        menu = remote(2, MatchFoundListener.class);
        screen = remote(3, MatchListener.class);
        log("connected");
    }

    private <T> T remote(int id, Class<T> type) {
        T object = ObjectSpace.getRemoteObject(connection, id, type);
        ((RemoteObject) object).setNonBlocking(true);
        ((RemoteObject) object).setTransmitReturnValue(false);
        return object;
    }

    void log(String line) {
        GameServer.log("#" + connection.getID() + (player == null ? "" : " " + player.name) + " " + line);
    }

    private <T> T request(byte[] data, Class<T> type) throws Exception {
        return new Gson().fromJson(new String(aes.decrypt(data), StandardCharsets.UTF_8), type);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static boolean valid(String s, String pattern) {
        return s != null && s.matches(pattern);
    }

    void disconnected() {
        leave("left");
        objectSpace.close();
        log("disconnected");
    }

    /** Logout or disconnect: the search ends and a running match counts as surrendered. */
    private void leave(String how) {
        stopSearch();
        if (match != null)
            match.surrender(this, how);
        player = null;
    }

    private void stopSearch() {
        gs.searching.remove(this);
        if (botSearch != null)
            botSearch.cancel(false);
        botSearch = null;
    }

    @Override
    public byte[] sendSecretKey(byte[] secretKey) {
        try {
            KeySalt keySalt = new Gson().fromJson(new String(gs.rsaDecrypt(secretKey), StandardCharsets.UTF_8), KeySalt.class);
            aes = new AesCipher();
            aes.setKeyAndIv(Base64Decoder.decode(keySalt.key), Base64Decoder.decode(keySalt.salt));
            // The client sends this string's hashCode back with every login.
            secret = UUID.randomUUID().toString();
            log("sendSecretKey -> session key set");
            return aes.encrypt(secret.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("sendSecretKey -> failed: " + e);
            return null;
        }
    }

    /** 0 created and logged in, 1 invalid, 2 email taken, 3 name taken. */
    @Override
    public int registerPlayer(byte[] registerRequest) {
        int code = 1;
        String who = "";
        try {
            RegisterRequest r = request(registerRequest, RegisterRequest.class);
            who = r.email + " " + r.name;
            GameServer.Player sameName = gs.byName.get(lower(r.name));
            if (!valid(r.email, EMAIL) || !valid(r.name, NAME) || !valid(r.password, PASSWORD))
                code = 1;
            else if (gs.byEmail.containsKey(lower(r.email)))
                code = 2;
            else if (sameName != null && !(sameName.guest && r.guestPassword != null && !r.guestPassword.isEmpty()
                    && sameName.password.equals(gs.rsaText(r.guestPassword))))
                code = 3;
            else {
                // A guest that proves its password becomes the full account, keeping its record.
                GameServer.Player p = sameName != null ? sameName : new GameServer.Player();
                p.email = r.email;
                p.name = r.name;
                p.password = r.password;
                p.guest = false;
                gs.byEmail.put(lower(p.email), p);
                gs.byName.put(lower(p.name), p);
                player = p;
                code = 0;
            }
        } catch (Exception e) {
            who += " " + e;
        }
        log("registerPlayer " + who + " -> " + code);
        return code;
    }

    @Override
    public boolean registerGuestPlayer(byte[] registerRequest) {
        boolean ok = false;
        String who = "";
        try {
            RegisterRequest r = request(registerRequest, RegisterRequest.class);
            who = r.name;
            if (valid(r.name, NAME) && r.password != null && !gs.byName.containsKey(lower(r.name))) {
                GameServer.Player p = new GameServer.Player();
                p.name = r.name;
                p.password = r.password;
                p.guest = true;
                gs.byName.put(lower(p.name), p);
                player = p;
                ok = true;
            }
        } catch (Exception e) {
            who += " " + e;
        }
        log("registerGuestPlayer " + who + " -> " + ok);
        return ok;
    }

    @Override
    public boolean loginPlayer(byte[] loginRequest) {
        return login(loginRequest, false);
    }

    @Override
    public boolean loginGuestPlayer(byte[] loginRequest) {
        return login(loginRequest, true);
    }

    /** A guest logs in by name, others by email; the password arrives RSA-encrypted. */
    private boolean login(byte[] loginRequest, boolean guest) {
        boolean ok = false;
        String who = "";
        try {
            LoginRequest r = request(loginRequest, LoginRequest.class);
            who = r.email;
            GameServer.Player p = (guest ? gs.byName : gs.byEmail).get(lower(r.email));
            if (r.token != secret.hashCode())
                who += " (wrong session token)";
            else if (p != null && p.guest == guest && p.password.equals(gs.rsaText(r.password))) {
                player = p;
                ok = true;
            }
        } catch (Exception e) {
            who += " " + e;
        }
        log((guest ? "loginGuestPlayer " : "loginPlayer ") + who + " -> " + ok);
        return ok;
    }

    @Override
    public void logoutPlayer() {
        log("logoutPlayer");
        leave("logged out");
    }

    @Override
    public boolean resetPasswordRequest(byte[] resetEmailRequest) {
        boolean ok = false;
        String who = "";
        try {
            EmailRequest r = request(resetEmailRequest, EmailRequest.class);
            who = r.email;
            if (gs.byEmail.containsKey(lower(r.email))) {
                // Seven characters, as the client's code field demands.
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 7; i++)
                    code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
                gs.resetCodes.put(lower(r.email), code.toString());
                GameServer.log("reset code for " + r.email + ": " + code);
                ok = true;
            }
        } catch (Exception e) {
            who += " " + e;
        }
        log("resetPasswordRequest " + who + " -> " + ok);
        return ok;
    }

    @Override
    public boolean resetPassword(byte[] resetPasswordRequest) {
        boolean ok = false;
        String who = "";
        try {
            ResetPasswordRequest r = request(resetPasswordRequest, ResetPasswordRequest.class);
            who = r.email;
            GameServer.Player p = gs.byEmail.get(lower(r.email));
            String code = gs.resetCodes.get(lower(r.email));
            if (p != null && code != null && code.equals(r.token) && valid(r.password, PASSWORD)) {
                p.password = r.password;
                gs.resetCodes.remove(lower(r.email));
                ok = true;
            }
        } catch (Exception e) {
            who += " " + e;
        }
        log("resetPassword " + who + " -> " + ok);
        return ok;
    }

    @Override
    public byte[] getPlayerData() {
        log("getPlayerData" + (player == null ? " -> not logged in" : ""));
        if (player == null || aes == null)
            return null;
        try {
            return aes.encrypt(player.profileJson().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getGameVersion() {
        log("getGameVersion -> " + gs.gameVersion);
        return gs.gameVersion;
    }

    /** The terms version, under the name the client uses. */
    @Override
    public String getSeasonEndDate() {
        log("getSeasonEndDate -> " + gs.termsVersion);
        return gs.termsVersion;
    }

    @Override
    public String getPricePool() {
        log("getPricePool -> " + gs.pricePool);
        return gs.pricePool;
    }

    @Override
    public long getRemainingSeasonTime() {
        long remaining = Math.max(0, gs.seasonEnd - System.currentTimeMillis());
        log("getRemainingSeasonTime -> " + remaining);
        return remaining;
    }

    @Override
    public int getOnlinePlayer() {
        int online = gs.onlinePlayers();
        log("getOnlinePlayer -> " + online);
        return online;
    }

    @Override
    public int[] getRankScorePointsDistribution() {
        log("getRankScorePointsDistribution");
        return gs.rankDistribution.clone();
    }

    @Override
    public String getRankingList(int page) {
        String block = gs.rankingPage(player, page, true);
        log("getRankingList " + page + " -> " + block.length() + " chars");
        return block;
    }

    @Override
    public String getSeasonList(int season) {
        String block = gs.rankingPage(player, season, false);
        log("getSeasonList " + season + " -> " + block.length() + " chars");
        return block;
    }

    @Override
    public void watchedRewardedVideo() {
        if (player != null)
            player.videoWatchedAt = System.currentTimeMillis();
        log("watchedRewardedVideo" + (player == null ? " -> not logged in" : " -> locked until " + new Date(player.videoWatchedAt + 300000)));
    }

    /** The client adds the time spent on an interstitial to its video lock. */
    @Override
    public void syncRewardedVideoTimestamp(long timestamp) {
        if (player != null && player.videoWatchedAt != 0)
            player.videoWatchedAt += timestamp;
        log("syncRewardedVideoTimestamp +" + timestamp + " ms" + (player == null || player.videoWatchedAt == 0 ? ""
                : " -> locked until " + new Date(player.videoWatchedAt + 300000)));
    }

    @Override
    public void startSearchingForRanked() {
        if (player == null || match != null || gs.searching.contains(this)) {
            log("startSearchingForRanked -> ignored");
            return;
        }
        log("startSearchingForRanked");
        if (!gs.searching.isEmpty()) {
            Session other = gs.searching.get(0);
            other.stopSearch();
            new Match(gs, other, this);
        } else {
            gs.searching.add(this);
            botSearch = gs.worker.schedule(() -> {
                if (gs.searching.contains(this)) {
                    stopSearch();
                    new Match(gs, this, null);
                }
            }, gs.botDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stopSearchingForRanked() {
        log("stopSearchingForRanked");
        stopSearch();
    }

    @Override
    public void readyToGetMatchInformation() {
        log("readyToGetMatchInformation");
        if (match != null)
            match.sendInformation(this);
    }

    @Override
    public void readyForMatch() {
        log("readyForMatch");
        if (match != null)
            match.ready(this);
    }

    @Override
    public void hitNumberField(String game) {
        if (match != null)
            match.hit(this, game);
        else {
            log("hitNumberField " + game + " -> not allowed, no match");
            screen.hitIsNotAllowed(game);
        }
    }

    @Override
    public void quitOnlineMatch() {
        log("quitOnlineMatch");
        if (match != null)
            match.surrender(this, "surrendered");
    }
}
