package stubs.server;

/**
 * Stand-in for the real-name dialog's server (rentebex SdkUtils.requestData): answers its time.
 */
public final class RentebexService {

    public static void register(StubServer server) {
        server.route("/kengsdk/time", request -> StubServer.Reply.json("{\"code\":0,\"data\":" + System.currentTimeMillis() + "}"));
    }
}
