package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend for runs and tests, on 127.0.0.1: the JSON API under /v1/ (Api), the chat relay
 * of the io.agora.rtm stand-in under /rtm/ (Relay), and images, slide pages, uploaded pictures and
 * the object storage everywhere else (Media). State starts from a seed file and lives in memory.
 * <p>
 * Command line: {@code java stubserver.StubServer PORT [SEED]}, SEED defaulting to
 * stubs/server/seed.json relative to the working directory.
 */
public class StubServer {

    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Relay relay;

    private StubServer(HttpServer server, ExecutorService pool, Relay relay) {
        this.server = server;
        this.pool = pool;
        this.relay = relay;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/v1/");
    }

    /** Loads the seed (null = the default) and listens on port (0 = any free port). */
    public static StubServer start(int port, String seedPath) throws IOException {
        Store store = Store.load(seedPath == null ? DEFAULT_SEED : seedPath);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        Relay relay = new Relay(store);
        Media media = new Media(store);
        http.createContext("/v1/", new Api(store, relay, base));
        http.createContext("/v1/uploads/", media);
        http.createContext("/rtm/", relay);
        http.createContext("/", media);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        return new StubServer(http, pool, relay);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        relay.close();
        server.stop(0);
        pool.shutdownNow();
    }
}
