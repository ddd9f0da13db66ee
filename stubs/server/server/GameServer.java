// Stand-in for the game server, which can't be had: a plain KryoNet server on 127.0.0.1 that keeps
// everything in memory. Start: GameServer.start(tcpPort, udpPort), stop: stop(); main for a console.
package server;

import com.badlogic.gdx.utils.Json;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.EndPoint;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.fenrirel.sum_up_competitive.model.MedalCount;
import com.fenrirel.sum_up_competitive.model.RankingBlock;
import com.fenrirel.sum_up_competitive.util.Base64Decoder;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Cipher;

public class GameServer {

    // Settings; they may be changed while the server runs.
    public String gameVersion = "2.0.0";
    /** What getSeasonEndDate returns; the client shows its terms screen when this differs from the accepted one. */
    public String termsVersion = "1";
    public String pricePool = "500€";
    public long seasonEnd = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
    /** Same shape as GameConstants.rankBoundaries. */
    public int[] rankDistribution = {0, 20, 21, 40, 41, 60, 61, 80, 81, 100, 101, 120, 121, 140, 141, 160, 161, 180, 181, 200, 201, 250, 251};
    /** A player searching alone this long gets an opponent the server plays itself. */
    public long botDelayMs = 5000;
    /** The server's own player takes one stone per this many ms (give or take half). */
    public long botStoneDelayMs = 1500;
    /** A started match ends after this; one not started within a tenth of it is called off. */
    public long matchTimeLimitMs = 180000;
    public int rankWin = 10;
    public int rankLoss = 5;
    public int blockSize = 10;
    public String privateKeyPath = "stubs/server/private_key.pem";

    final Server server = new Server(1024 * 16, 1024 * 3);
    /** Every request and every match tick runs on this one thread, so the state below needs no locks. */
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "server stand-in");
        t.setDaemon(true);
        return t;
    });
    final Map<String, Player> byEmail = new HashMap<>();
    final Map<String, Player> byName = new HashMap<>();
    /** Password reset codes by lower-case email, as a real server would mail them. */
    public final Map<String, String> resetCodes = new HashMap<>();
    final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    final List<Session> searching = new ArrayList<>();
    private PrivateKey privateKey;

    public static void main(String[] args) throws IOException {
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.tcpPort", 5050);
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("server.udpPort", 5051);
        GameServer gameServer = new GameServer();
        gameServer.gameVersion = System.getProperty("server.gameVersion", gameServer.gameVersion);
        gameServer.termsVersion = System.getProperty("server.termsVersion", gameServer.termsVersion);
        gameServer.botStoneDelayMs = Long.getLong("server.botStoneDelayMs", gameServer.botStoneDelayMs);
        gameServer.listen(tcpPort, udpPort);
        // -Dserver.samplePlayers=N: N more players (player1@example.com .. , password "pass1234") fill the lists.
        for (int i = 1; i <= Integer.getInteger("server.samplePlayers", 0); i++)
            gameServer.addPlayer("{email:player" + i + "@example.com,name:Player" + i + ",password:pass1234,rank:" + i * 10
                    + ",wins:" + i + ",loses:" + i / 2 + ",earnedMoney:" + i / 4.0 + ",boardTime:" + (5000 + 250 * i)
                    + ",boards:1,medals:{bronze1:" + i % 4 + ",silver2:" + i % 3 + ",gold3:" + i % 2 + "}}");
        // The server's update thread keeps the JVM alive.
    }

    public static GameServer start(int tcpPort, int udpPort) throws IOException {
        GameServer gameServer = new GameServer();
        gameServer.listen(tcpPort, udpPort);
        return gameServer;
    }

    void listen(int tcpPort, int udpPort) throws IOException {
        try {
            // The client's registrar is package-private; the same call keeps the class ids in step.
            Method register = Class.forName("com.fenrirel.sum_up_competitive.network.KryoRegistrar")
                    .getDeclaredMethod("registerKryoClasses", EndPoint.class);
            register.setAccessible(true);
            register.invoke(null, server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.addListener(new Listener() {
            @Override
            public void connected(Connection connection) {
                sessions.put(connection.getID(), new Session(GameServer.this, connection));
            }

            @Override
            public void disconnected(Connection connection) {
                Session session = sessions.remove(connection.getID());
                if (session != null && !worker.isShutdown())
                    worker.execute(session::disconnected);
            }
        });
        server.bind(new InetSocketAddress("127.0.0.1", tcpPort), new InetSocketAddress("127.0.0.1", udpPort));
        server.start();
        log("listening on 127.0.0.1 tcp " + tcpPort + " udp " + udpPort + ", game version " + gameVersion
                + ", terms version " + termsVersion);
    }

    /**
     * Registers a full account as registerPlayer does, with its record, given as JSON of Player's
     * fields: {email:bob@example.com,name:Bob,password:pass1234,rank:120,wins:3,loses:1,
     * earnedMoney:12.5,boardTime:8250,boards:1,medals:{gold1:2}} (boardTime / boards: average time).
     */
    public void addPlayer(String playerJson) {
        Player p = new Json().fromJson(Player.class, playerJson);
        try {
            worker.submit(() -> {
                byEmail.put(p.email.toLowerCase(), p);
                byName.put(p.name.toLowerCase(), p);
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        log("added player " + playerJson);
    }

    /** When the named player last watched a rewarded video, as watchedRewardedVideo stored it (0: never). */
    public long videoWatchedAt(String name) {
        try {
            return worker.submit(() -> byName.containsKey(name.toLowerCase()) ? byName.get(name.toLowerCase()).videoWatchedAt : 0L).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
        worker.shutdownNow();
        log("stopped");
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    int onlinePlayers() {
        return server.getConnections().length;
    }

    byte[] rsaDecrypt(byte[] data) throws Exception {
        if (privateKey == null) {
            String pem = new String(Files.readAllBytes(Paths.get(privateKeyPath)), StandardCharsets.UTF_8)
                    .replaceAll("-----[A-Z ]+-----", "");
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64Decoder.decode(pem)));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /** Base64 of RSA, as Encryptor sends passwords. */
    String rsaText(String base64) throws Exception {
        return new String(rsaDecrypt(Base64Decoder.decode(base64)), StandardCharsets.UTF_8);
    }

    /**
     * One page of players as RankingBlock JSON; -1 is the asking player's page. The ranking list is
     * ordered by medals and shows them, the season list by rank points. "null" past the end.
     */
    String rankingPage(Player asking, int page, boolean medals) {
        List<Player> players = new ArrayList<>(byName.values());
        Comparator<Player> byRank = Comparator.<Player>comparingInt(p -> -p.rank).thenComparing(p -> p.name.toLowerCase());
        // The season list shows players from rank 15 on (RankingScreen3 tells those below so).
        if (!medals)
            players.removeIf(p -> p.rank < 15);
        players.sort(medals ? Comparator.<Player>comparingInt(p -> -p.medals.getMedalValue()).thenComparing(byRank) : byRank);
        if (page == -1)
            page = Math.max(0, players.indexOf(asking)) / blockSize;
        if (page < 0 || page * blockSize >= players.size())
            return "null";
        RankingBlock block = new RankingBlock();
        block.setBlockIndex(page);
        for (int i = page * blockSize; i < Math.min(players.size(), (page + 1) * blockSize); i++) {
            RankingBlock.RankEntry entry = new RankingBlock.RankEntry();
            entry.place = String.valueOf(i + 1);
            entry.name = players.get(i).name;
            entry.rank = medals ? new Json().toJson(players.get(i).medals) : String.valueOf(players.get(i).rank);
            block.getPlayerRankList().add(entry);
        }
        return new Json().toJson(block);
    }

    /** Medal for a win: bronze1 in the lowest rank band up to violet3 in the highest. */
    int medalFor(int rank) {
        int band = 0;
        for (int i = 0; i < rankDistribution.length; i += 2)
            if (rank >= rankDistribution[i])
                band++;
        return Math.max(0, Math.min(11, 12 - band));
    }

    static class Player {
        String email; // null for a guest
        String name;
        String password;
        boolean guest;
        int rank;
        int wins;
        int loses;
        double earnedMoney;
        long boardTime;
        int boards;
        MedalCount medals = new MedalCount();
        long videoWatchedAt;

        /** PlayerProfile as the client parses it. */
        String profileJson() {
            StringWriter out = new StringWriter();
            Json json = new Json();
            json.setWriter(out);
            json.writeObjectStart();
            json.writeValue("name", name);
            json.writeValue("rank", rank);
            json.writeValue("medals", new Json().toJson(medals));
            json.writeValue("wins", wins);
            json.writeValue("loses", loses);
            json.writeValue("earnedMoney", earnedMoney);
            json.writeValue("averageTime", boards == 0 ? 0L : boardTime / boards);
            json.writeObjectEnd();
            return out.toString();
        }
    }
}
