package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's pay server ({server}/pay/...). It takes orders from what it is sent and
 * keeps them, but billing is not rebuilt: no order is ever paid (each waits for a payment, errno
 * 11), balances are 0 (a test may give coins), coupons are WalletService's, and no card or Alipay
 * agreement exists (those are made on the pay server's own pages); the pay password checked is
 * the one set at the mobile pay password server (MiscService). The limits a user sets are kept as they
 * are sent. An order needs an amount and an access token the sign-in stand-in issued; a new card
 * number is answered with a plain debit card; a QR order's code is drawn as an image.
 */
public final class PayService {

    private static final Map<String, JSONObject> ORDERS = new HashMap<>();
    private static final Map<String, JSONObject> USERS = new HashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    /** Billing stays unpaid; only a test switches this on, to see the code's paid path. */
    public static volatile boolean paidForTests;

    /** The 360 coins (one a yuan) every user has: 0, unless a test gives some. */
    public static volatile long coinsForTests;

    /** The mobile pay password each user set at the mobile pay password server (MiscService). */
    static final Map<String, String> PAY_PWDS = new java.util.concurrent.ConcurrentHashMap<>();

    public static void register(StubServer server) {
        server.route("/pay/", request -> "/pay/qrcode".equals(request.path) ? qrCode(request.params.get("text"))
                : StubServer.Reply.json(answer(request).toString()));
    }

    /** The QR code of a text, as a PNG image (what a QR pay order's address shows). */
    private static StubServer.Reply qrCode(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new StubServer.Reply(200, "image/png", png.toByteArray());
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    private static JSONObject error(int errno, String message) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", message);
    }

    private static synchronized JSONObject user(String qid) throws Exception {
        String key = qid == null ? "" : qid;
        if (!USERS.containsKey(key)) {
            USERS.put(key, new JSONObject().put("pwd_switch", 0).put("limit_switch", false)
                    .put("limit", 0).put("card_limit", 0));
        }
        return USERS.get(key);
    }

    private static synchronized JSONObject takeOrder(Map<String, String> params, String prefix)
            throws Exception {
        String id = prefix + NEXT.getAndIncrement();
        boolean paid = paidForTests;
        JSONObject order = new JSONObject(params).put("order_id", id).put("status", paid ? "success" : "unpaid")
                .put("order_errno", paid ? 0 : 11).put("order_status", 0).put("message", paid ? "支付成功" : "订单未支付")
                .put("queries", 0)
                .put("amount", parseInt(params.get("amount"))).put("coupon_amount", 0)
                .put("time", System.currentTimeMillis());
        ORDERS.put(id, order);
        return order;
    }

    /**
     * A card order: first placed with the card's details, it waits for the SMS code "sent" to the
     * card's phone (read back with {@link #smsCode}); confirmed with it (p0 the order, p1 the
     * code) it stays unpaid like every order, with a wrong code it asks again.
     */
    private static synchronized JSONObject cardOrder(Map<String, String> p) throws Exception {
        JSONObject order = ORDERS.get(p.get("p0"));
        if (order == null) {
            order = takeOrder(p, "P");
            order.put("sms_code", String.format("%06d", new java.util.Random().nextInt(1000000)));
            return ok(new JSONObject(order.toString()).put("status", "VERIFY_NEEDED")
                    .put("has_send_sms", "true").put("smscodelen", "6").put("interval", "60"))
                    .put("errmsg", "校验码已发送至尾号" + tail(p.get("p4")) + "的手机");
        }
        if (!order.getString("sms_code").equals(p.get("p1"))) {
            return ok(new JSONObject(order.toString()).put("status", "VERIFY_INCORRECT"))
                    .put("errmsg", "校验码错误，请重新输入");
        }
        return ok(order);
    }

    private static String tail(String phone) {
        return phone == null || phone.length() < 4 ? "" : phone.substring(phone.length() - 4);
    }

    /** The SMS code the newest card order "sent" to the phone. */
    public static synchronized String smsCode(String phone) {
        String code = null;
        long time = 0;
        for (JSONObject order : ORDERS.values()) {
            if (String.valueOf(phone).equals(order.optString("p4")) && order.optLong("time") >= time) {
                code = order.optString("sms_code");
                time = order.optLong("time");
            }
        }
        return code;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    static JSONObject answer(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        JSONObject user = user(p.get("qid"));
        if (("/pay/order".equals(request.path) || "/pay/qrorder".equals(request.path))
                && !LoginService.tokenIssued(p.get("access_token"))) {
            return error(4010201, "access token invalid");
        }
        if ("/pay/order".equals(request.path) && parseInt(p.get("amount")) <= 0) {
            return error(400, "订单金额无效");
        }
        switch (request.path) {
            case "/pay/order":
                if ("BANK_QUICKPAY".equals(p.get("bank_code"))) {
                    return cardOrder(p);
                }
                return ok(takeOrder(p, "P"));
            case "/pay/apporder":
                return ok(new JSONObject().put("app_order_id", takeOrder(p, "A").get("order_id")));
            case "/pay/qrorder": {
                JSONObject order = takeOrder(p, "Q");
                return new JSONObject().put("error_code", "0").put("code", "success")
                        .put("order_id", order.get("order_id"))
                        .put("result", "http://" + request.headers.get("host") + "/pay/qrcode?text=qrpay:" + order.get("order_id"))
                        .put("paydata", "qrpay:" + order.get("order_id"));
            }
            case "/pay/order/query": {
                JSONObject order;
                synchronized (PayService.class) {
                    order = ORDERS.get(p.get("order_id"));
                    if (order != null) {
                        order.put("queries", order.getInt("queries") + 1);
                    }
                }
                return order == null ? ok(new JSONObject().put("order_status", 1)
                        .put("order_errno", 22).put("message", "订单不存在")) : ok(order);
            }
            case "/pay/records": {
                JSONArray records = new JSONArray();
                synchronized (PayService.class) {
                    for (JSONObject order : ORDERS.values()) {
                        if (String.valueOf(p.get("qid")).equals(order.optString("qihoo_user_id", order.optString("qid")))) {
                            records.put(new JSONObject().put("order_id", order.get("order_id"))
                                    .put("queries", order.get("queries"))
                                    .put("title", order.optString("product_name"))
                                    .put("note", order.get("message"))
                                    .put("pay_type", order.optString("bank_code"))
                                    .put("time", order.get("time"))
                                    .put("total_amount", order.get("amount")));
                        }
                    }
                }
                return ok(new JSONObject().put("records", records));
            }
            case "/pay/balance":
                return ok(new JSONObject().put("balance", coinsForTests).put("error_code", 0));
            case "/pay/cards":
                return ok(new JSONObject().put("cards", new JSONArray()));
            case "/pay/card/verify": {
                String cardNo = p.getOrDefault("card_no", "").replace(" ", "");
                if (cardNo.length() < 4) {
                    return ok(new JSONObject().put("success", false).put("error_code", 1)
                            .put("error_msg", "银行卡号有误"));
                }
                // a new debit card: its holder's name, ID number and phone are asked for
                return ok(new JSONObject().put("success", true).put("card", new JSONObject()
                        .put("card_no", cardNo).put("card_tail", cardNo.substring(cardNo.length() - 4))
                        .put("bank_code", "UNIONPAY").put("bank_name", "银联").put("card_type", "储蓄卡")
                        .put("card_type_name", "储蓄卡").put("pay_type", "BANK_QUICKPAY")
                        .put("fields", new JSONArray().put("accname").put("idno").put("card_phone"))));
            }
            case "/pay/card/unbind":
                return ok(new JSONObject().put("success", false).put("error_code", 1)
                        .put("error_msg", "没有绑定的银行卡"));
            case "/pay/card/limit":
                user.put("card_limit", parseInt(p.get("limit")));
                return ok(new JSONObject().put("success", true));
            case "/pay/card/credit":
                return ok(new JSONObject().put("limit", user.get("card_limit"))
                        .put("limits", new JSONArray().put(50000).put(100000).put(200000)));
            case "/pay/pwd/info": {
                int pwdSwitch = PAY_PWDS.containsKey(String.valueOf(p.get("qid"))) ? 1 : 0;
                return ok(new JSONObject().put("pwd_switch", pwdSwitch).put("qcoin_pwd_switch", pwdSwitch)
                        .put("limit_switch", user.get("limit_switch")).put("limit", user.get("limit"))
                        .put("limits", new JSONArray().put(10000).put(20000).put(50000)));
            }
            case "/pay/pwd/limit":
                user.put("limit_switch", "Y".equals(p.get("open"))).put("limit", parseInt(p.get("limit")));
                return ok(new JSONObject().put("success", true).put("message", "设置成功"));
            case "/pay/pwd/verify":
            case "/pay/pwd/token": {
                String pwd = PAY_PWDS.get(p.getOrDefault("qid", p.get("qihoo_user_id")));
                if (pwd == null) {
                    return ok(new JSONObject().put("status", "NO_MOBILE_PAY_PWD")).put("errno", 2546)
                            .put("errmsg", "尚未设置手机支付密码");
                }
                if (!pwd.equals(p.get("pay_pwd"))) {
                    return ok(new JSONObject().put("status", "MOBILE_PAY_PWD_ERROR")).put("errno", 2545)
                            .put("errmsg", "手机支付密码错误");
                }
                return ok(new JSONObject().put("status", "VERIFY_MOBILE_PAY_PWD_SUCCESS")
                        .put("pwd_token", "pwd-" + NEXT.getAndIncrement()));
            }
            case "/pay/sms":
                return ok(new JSONObject().put("code", 0).put("countdown", 60)
                        .put("message", "校验码已发送"));
            case "/pay/coupons":
            case "/pay/coupon/count":
            case "/pay/coupon/total":
                return WalletService.coupons(request);
            case "/pay/coupon/exchange":
                return ok(new JSONObject().put("message", "兑换码无效"));
            case "/pay/alipay/sign":
                return ok(new JSONObject().put("status", "0"));
            case "/pay/alipay/unbind":
                return ok(new JSONObject().put("error_code", 1).put("error_msg", "未签约"));
            case "/pay/chargeinfo":
            case "/pay/info":
                return ok(new JSONObject().put("tip_flag", "0"));
            default:
                return error(404, "unknown pay request " + request.path);
        }
    }
}
