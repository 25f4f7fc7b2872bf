package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the stats server (com.qihoo.sdk.report posts its records there as JSON): takes
 * each POST at /stat and keeps its body, in order, for the example and the tests to read.
 */
public final class StatService {

    private static final Map<StubServer, List<String>> RECEIVED = Collections.synchronizedMap(new WeakHashMap<StubServer, List<String>>());

    public static void register(StubServer server) {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        RECEIVED.put(server, received);
        server.route("/stat", request -> {
            if (!"POST".equals(request.method) || request.body.length == 0) {
                return new StubServer.Reply(400, "application/json; charset=utf-8", "{\"errno\":1}".getBytes("UTF-8"));
            }
            received.add(request.text());
            return StubServer.Reply.json("{\"errno\":0,\"count\":" + received.size() + "}");
        });
    }

    /** The bodies this server was sent, oldest first. */
    public static List<String> received(StubServer server) {
        return new ArrayList<>(RECEIVED.get(server));
    }
}
