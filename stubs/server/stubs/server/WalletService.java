package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the wallet's servers, which cannot be had. It answers from what it is sent:
 * - the coupons the game's operator issued (posted to /stub/wallet/coupon, a JSON coupon with
 *   amount and limit in fen, begin_date and end_date, source and games): the pay server's coupon
 *   requests (/pay/coupons, /pay/coupon/count, /pay/coupon/total) list and count them, usable,
 *   to come or past by their dates on the day asked;
 * - the portal's coupon rules page (/newucenter/goldrule), telling the coupons' limits, and the
 *   coupon market's page (/9/goods/coupons), showing the coupons on offer;
 * - the account server's bind info (/user/bindinfo?token=): the phone bound to the account the
 *   token signed in.
 */
public final class WalletService {

    private static final List<JSONObject> COUPONS = new ArrayList<>();

    private WalletService() {
    }

    public static void register(StubServer server) {
        synchronized (COUPONS) {
            COUPONS.clear();
        }
        server.route("/stub/wallet/coupon", request -> {
            JSONObject coupon = new JSONObject(request.text());
            synchronized (COUPONS) {
                COUPONS.add(coupon.put("coupon_id", "C" + (COUPONS.size() + 1)));
            }
            return StubServer.Reply.json(coupon.toString());
        });
        server.route("/newucenter/goldrule", request -> {
            StringBuilder page = new StringBuilder("<html><head><title>代金券使用规则</title></head><body>");
            page.append("<h3>代金券使用规则</h3><p>代金券在有效期内、订单金额满其使用条件时可用，每单一张。</p>");
            for (JSONObject coupon : coupons("1")) {
                page.append("<p>").append(coupon.optInt("amount") / 100).append("元券：满")
                        .append(coupon.optInt("limit") / 100).append("元可用，").append(coupon.optString("end_date"))
                        .append(" 过期</p>");
            }
            byte[] bytes = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            return new StubServer.Reply(200, "text/html; charset=utf-8", bytes);
        });
        server.route("/9/goods/coupons", request -> {
            StringBuilder page = new StringBuilder("<html><head><title>代金券商城</title></head><body><h3>代金券商城</h3>");
            for (JSONObject coupon : coupons("1")) {
                page.append("<p>").append(coupon.optInt("amount") / 100).append("元券 ").append(coupon.optString("source"))
                        .append("</p>");
            }
            byte[] bytes = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            return new StubServer.Reply(200, "text/html; charset=utf-8", bytes);
        });
        server.route("/user/bindinfo", request -> {
            String mobile = LoginService.mobile(request.params.getOrDefault("token", ""));
            return StubServer.Reply.json(mobile == null ? "{\"errno\":4010201,\"errmsg\":\"token无效\"}"
                    : new JSONObject().put("errno", 0).put("data", new JSONObject().put("mobile", mobile)).toString());
        });
    }

    /** The pay server's coupon requests, from the coupons issued. */
    static JSONObject coupons(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        switch (request.path) {
            case "/pay/coupons": {
                List<JSONObject> list = coupons(p.getOrDefault("state", "1"));
                int offset = Math.min(list.size(), parseInt(p.get("offset")));
                return data(new JSONObject().put("coupons", new JSONArray(list.subList(offset,
                        Math.min(list.size(), offset + 20)))));
            }
            case "/pay/coupon/count":
                return data(new JSONObject().put("count", String.valueOf(coupons("1").size())).put("error_code", 0));
            default:
                return data(new JSONObject().put("result_code", 0).put("ad_flag", "1")
                        .put("using", coupons("1").size()).put("future", coupons("2").size())
                        .put("history", coupons("3").size()));
        }
    }

    /** The coupons in a state today: 1 usable, 2 to come, 3 past; each with its status. */
    private static List<JSONObject> coupons(String state) throws Exception {
        String today = LocalDate.now().toString();
        List<JSONObject> list = new ArrayList<>();
        synchronized (COUPONS) {
            for (JSONObject coupon : COUPONS) {
                String status = today.compareTo(coupon.optString("begin_date", today)) < 0 ? "2"
                        : today.compareTo(coupon.optString("end_date", today)) > 0 ? "3" : "1";
                if (status.equals(state)) {
                    list.add(new JSONObject(coupon.toString()).put("status",
                            status.equals("1") ? "using" : status.equals("2") ? "future" : "invalid"));
                }
            }
        }
        return list;
    }

    private static JSONObject data(JSONObject data) throws Exception {
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Issues a coupon (the operator's part) to the stand-in at base; answers it with its id. */
    public static String issue(String base, String coupon) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/stub/wallet/coupon").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(coupon.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
