package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the servers of the support and Q-coin parts, which cannot be had. It answers from
 * what it is sent:
 * - the Q-coin pay server (/qcoin/): a game's server takes an order at /qcoin/order/create
 *   (account_id, product_name, price) and gets its token and key; the pay screen's signed requests
 *   for it are checked against that key; SMS codes it sends and the security question it is told
 *   are kept per account. Every payment answers unpaid (8805, the balance does not cover it).
 * - the mobile pay password server (/mobilepwd/): codes sent to a number, tokens for a checked
 *   code or for the present password (typed on the secure keyboard), and the password each account
 *   set (two differing entries, or repeated or consecutive digits, are refused).
 * - the account server's bind (/uc/): codes sent to a number, numbers bound to accounts.
 * - the feedback server (/feedback/): threads and posts it was sent, the service's replies and
 *   FAQs it was given.
 * - the share ways switch (/10/user/getsharewayswitch): the ways a publisher set for the game
 *   (none: errno 1), encrypted with the request's key.
 * The last code "sent" to a number or account is read back at /misc/sms?to=.
 */
public final class MiscService {

    private static final class Order {
        String secKey;
        String accountId;
        String productName;
        String price;
    }

    private static final class Account {
        String phone = "";
        String questionId = "";
        String question = "";
        String mobilePwd;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StubServer server) {
        Map<String, Order> orders = new ConcurrentHashMap<>();
        Map<String, Account> accounts = new ConcurrentHashMap<>();
        Map<String, String> codes = new ConcurrentHashMap<>();
        List<String> tokens = new ArrayList<>();
        Map<String, List<JSONObject>> threads = new ConcurrentHashMap<>();
        List<JSONObject> faqs = new ArrayList<>();

        server.route("/misc/sms", request -> StubServer.Reply.json(
                new JSONObject().put("code", codes.getOrDefault(request.params.get("to"), "")).toString()));

        // ---- the Q-coin pay server ----
        server.route("/qcoin/order/create", request -> {
            Order order = new Order();
            order.secKey = random(16) + random(16);
            order.accountId = request.params.get("account_id");
            order.productName = request.params.getOrDefault("product_name", "");
            order.price = request.params.getOrDefault("price", "0");
            String token = random(20);
            orders.put(token, order);
            accounts.putIfAbsent(order.accountId, new Account());
            return StubServer.Reply.json(new JSONObject().put("token", token).put("seckey", order.secKey).toString());
        });
        server.route("/qcoin/", request -> {
            Order order = orders.get(request.params.getOrDefault("token", ""));
            if (order == null || !sign(request.params, order.secKey).equals(request.params.get("sign"))) {
                return qcoin("9001", "订单校验失败", null);
            }
            Map<String, String> secure = decrypt(request.params.get("secure_url_paras"), order.secKey);
            Account account = accounts.get(order.accountId);
            String action = request.path.substring("/qcoin/".length());
            if (action.equals("order/info")) {
                TreeMap<String, String> record = new TreeMap<>();
                record.put("account_id", order.accountId);
                record.put("product_name", order.productName);
                record.put("price", order.price);
                record.put("balance", "0");
                record.put("pay_types", "MOBILE_QCOIN");
                record.put("pay_type", "1");
                record.put("option_flag", "N");
                record.put("discount_flag", "N");
                record.put("user_bindphone", account.phone);
                record.put("has_mobile_pwd", account.mobilePwd != null ? "Y" : "N");
                record.put("question_id", account.questionId);
                record.put("question", account.question);
                record.put("sign", sign(record, order.secKey));
                return qcoin("0000", "", new JSONObject(record));
            }
            if (action.equals("pay")) {
                return qcoin("8805", "Q币余额不足", null);
            }
            if (action.equals("sms/send")) {
                codes.put(order.accountId, random(0));
                return StubServer.Reply.json(new JSONObject().put("result_code", "0000")
                        .put("result_msg", "").put("smscodelen", 6).toString());
            }
            if (!codes.getOrDefault(order.accountId, "-").equals(secure.get("reset_smscode"))) {
                return qcoin("600116", "短信验证码错误", null);
            }
            if (action.equals("paypwd/set")) {
                account.questionId = secure.getOrDefault("reset_question", "");
                account.question = account.questionId;
                if (account.phone.isEmpty()) {
                    account.phone = request.params.getOrDefault("mobile", "");
                }
            }
            return qcoin("0000", "", null);
        });

        // ---- the mobile pay password server ----
        server.route("/mobilepwd/", request -> {
            String action = request.path.substring("/mobilepwd/".length());
            String mobile = request.params.getOrDefault("mobile", "");
            if (action.equals("sms/send")) {
                if (mobile.isEmpty()) {
                    return reply(mobilePwd("1001", "手机号不能为空").put("err_show_type", "1"));
                }
                codes.put(mobile, random(0));
                return reply(mobilePwd("0000", "").put("captcha_len", 6));
            }
            if (action.equals("sms/verify")) {
                if (!request.params.getOrDefault("captcha_code", "").equals(codes.get(mobile))) {
                    return reply(mobilePwd("2001", "短信验证码错误").put("err_show_type", "2"));
                }
                String token = random(20);
                tokens.add(token);
                return reply(mobilePwd("0000", "").put("token", token));
            }
            Account account = accounts.computeIfAbsent(request.params.getOrDefault("qid", ""), k -> new Account());
            if (action.equals("token")) {
                // The secure keyboard trades the present password for a token.
                if (account.mobilePwd == null || !account.mobilePwd.equals(request.params.get("pay_pwd"))) {
                    return reply(new JSONObject().put("errno", 2544).put("errmsg", "手机支付密码错误"));
                }
                String token = random(20);
                tokens.add(token);
                return reply(new JSONObject().put("errno", 0).put("data", new JSONObject().put("token", token)));
            }
            String token = request.params.get("token");
            if (token != null && !tokens.contains(token)) {
                return reply(mobilePwd("2003", "验证已过期，请重新验证"));
            }
            if (!request.params.getOrDefault("phonepwd", "").equals(request.params.get("re_phonepwd"))) {
                return reply(mobilePwd("2002", "两次输入的密码不一致").put("err_show_type", "2"));
            }
            String pwd = request.params.getOrDefault("phonepwd_orgi", "");
            if (pwd.chars().distinct().count() == 1 || "0123456789".contains(pwd) || "9876543210".contains(pwd)) {
                return reply(mobilePwd("2004", "密码过于简单，请勿使用重复或连续的数字").put("err_show_type", "2"));
            }
            account.mobilePwd = pwd;
            PayService.PAY_PWDS.put(request.params.getOrDefault("qid", ""), pwd);
            return reply(mobilePwd("0000", ""));
        });

        // ---- the account server's bind ----
        server.route("/uc/", request -> {
            String mobile = request.params.getOrDefault("mobile", "");
            if (request.path.endsWith("/sms/send")) {
                if (mobile.length() != 11) {
                    return StubServer.Reply.json("{\"errno\":1,\"errmsg\":\"手机号格式错误\"}");
                }
                codes.put(mobile, random(0));
                return StubServer.Reply.json("{\"errno\":0}");
            }
            if (!request.params.getOrDefault("code", "").equals(codes.get(mobile))) {
                return StubServer.Reply.json("{\"errno\":2,\"errmsg\":\"验证码错误\"}");
            }
            accounts.computeIfAbsent(request.params.getOrDefault("qid", ""), k -> new Account()).phone = mobile;
            LoginService.bindMobile(request.params.getOrDefault("qid", ""), mobile);
            return StubServer.Reply.json(new JSONObject().put("errno", 0).put("data", new JSONObject()
                    .put("q", request.params.getOrDefault("q", "")).put("t", request.params.getOrDefault("t", ""))).toString());
        });

        // ---- the feedback server ----
        server.route("/feedback/add.json", request -> {
            String text = request.params.getOrDefault("question", "").trim();
            if (text.isEmpty()) {
                return feedback(new JSONObject().put("error_code", 1).put("error", "内容不能为空"));
            }
            List<JSONObject> mine = threads.computeIfAbsent(request.params.getOrDefault("user_id", ""), k -> new ArrayList<>());
            int tid = Integer.parseInt(request.params.getOrDefault("tid", "0"));
            JSONObject thread = null;
            for (JSONObject t : mine) {
                if (t.getInt("id") == tid) {
                    thread = t;
                }
            }
            if (thread == null) {
                thread = new JSONObject().put("id", mine.size() + 1).put("content", text).put("posts", new JSONArray());
                mine.add(0, thread);
            }
            JSONArray posts = thread.getJSONArray("posts");
            posts.put(new JSONObject().put("id", posts.length() + 1).put("time", now()).put("content", text)
                    .put("type", 1).put("atta_url", ""));
            thread.put("time", now()).put("status", 1);
            return feedback(new JSONObject().put("error_code", 0).put("is_ok", 1));
        });
        server.route("/feedback/threads.json", request -> {
            int offset = Integer.parseInt(request.params.getOrDefault("offset", "0"));
            boolean older = "1".equals(request.params.get("direction"));
            JSONArray list = new JSONArray();
            for (JSONObject t : threads.getOrDefault(request.params.getOrDefault("user_id", ""), new ArrayList<>())) {
                if (!older || t.getInt("id") < offset) {
                    list.put(new JSONObject().put("id", t.getInt("id")).put("time", t.getString("time"))
                            .put("content", t.getString("content")).put("status", t.getInt("status")));
                }
            }
            return feedback(new JSONObject().put("threads", list));
        });
        server.route("/feedback/posts.json", request -> {
            int tid = Integer.parseInt(request.params.getOrDefault("tid", "0"));
            int from = Integer.parseInt(request.params.getOrDefault("from", "0"));
            boolean newer = "1".equals(request.params.get("direction"));
            JSONArray list = new JSONArray();
            for (JSONObject t : threads.getOrDefault(request.params.getOrDefault("user_id", ""), new ArrayList<>())) {
                if (t.getInt("id") == tid) {
                    t.put("status", t.getInt("status") == 2 ? 3 : t.getInt("status"));
                    JSONArray posts = t.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        int id = posts.getJSONObject(i).getInt("id");
                        if (from == 0 || (newer ? id > from : id < from)) {
                            list.put(posts.getJSONObject(i));
                        }
                    }
                }
            }
            return feedback(new JSONObject().put("posts", list).put("last_id", list.length()).put("more", 0));
        });
        // The service's reply to a thread (user_id, tid, content, atta_url): the thread has a new
        // reply (status 2) until its posts are read (3).
        server.route("/feedback/reply", request -> {
            for (JSONObject t : threads.getOrDefault(request.params.getOrDefault("user_id", ""), new ArrayList<>())) {
                if (t.getInt("id") == Integer.parseInt(request.params.getOrDefault("tid", "0"))) {
                    JSONArray posts = t.getJSONArray("posts");
                    posts.put(new JSONObject().put("id", posts.length() + 1).put("time", now()).put("type", 2)
                            .put("content", request.params.getOrDefault("content", ""))
                            .put("atta_url", request.params.getOrDefault("atta_url", "")));
                    t.put("time", now()).put("status", 2);
                    return feedback(new JSONObject().put("error_code", 0).put("is_ok", 1));
                }
            }
            return feedback(new JSONObject().put("error_code", 1).put("error", "no such thread"));
        });
        server.route("/feedback/faq", request -> {
            if (request.params.containsKey("title")) {
                faqs.add(new JSONObject().put("id", String.valueOf(faqs.size() + 1))
                        .put("title", request.params.get("title")).put("content", request.params.getOrDefault("content", "")));
            }
            return StubServer.Reply.json(new JSONObject().put("error_code", "0").put("error_msg", "")
                    .put("content", new JSONObject().put("error_code", 0).put("faqs", new JSONArray(faqs))).toString());
        });

        // A publisher posts a game's share ways ({"weixin_timeline":1,..}, "wxid", "shareWords") to
        // /stub/share/switch?appid=; the answer is encrypted with the key the request's body gives.
        Map<String, JSONObject> shareWays = new ConcurrentHashMap<>();
        server.route("/stub/share/switch", request -> {
            shareWays.put(request.params.getOrDefault("appid", ""), new JSONObject(request.text()));
            return StubServer.Reply.json("{\"errno\":0}");
        });
        server.route("/10/user/getsharewayswitch", request -> {
            JSONObject ways = shareWays.get(request.params.getOrDefault("appid", ""));
            JSONObject answer = ways == null ? new JSONObject().put("errno", 1).put("errmsg", "no share ways")
                    : new JSONObject().put("errno", 0).put("data", new JSONObject().put("wxid", ways.optString("wxid"))
                            .put("shareWords", ways.optJSONObject("shareWords") == null ? new JSONObject() : ways.getJSONObject("shareWords"))
                            .put("shareWays", ways));
            byte[] key = request.text().trim().getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return new StubServer.Reply(200, "text/plain; charset=utf-8", Base64.getEncoder()
                    .encode(cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8))));
        });
    }

    private static StubServer.Reply qcoin(String code, String message, JSONObject record) throws Exception {
        JSONObject reply = new JSONObject().put("result_code", code).put("result_msg", message);
        if (record != null) {
            reply.put("record", record);
        }
        return StubServer.Reply.json(reply.toString());
    }

    private static JSONObject mobilePwd(String code, String message) throws Exception {
        return new JSONObject().put("result_code", code).put("result_msg", message);
    }

    private static StubServer.Reply reply(JSONObject json) {
        return StubServer.Reply.json(json.toString());
    }

    private static StubServer.Reply feedback(JSONObject content) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("error_code", 0).put("content", content).toString());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** length 0: a six-digit code; else that many hex digits. */
    private static String random(int length) {
        if (length == 0) {
            return String.format("%06d", RANDOM.nextInt(1000000));
        }
        return String.format("%0" + length + "x", new BigInteger(length * 4, RANDOM));
    }

    /** The MD5 of the fields but "sign" sorted by name ("k=v&..."), followed by the key. */
    private static String sign(Map<String, String> fields, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((sb + key).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The secret fields: AES/CBC of "k=v&..." under the key's first 16 characters, IV the rest. */
    private static Map<String, String> decrypt(String text, String key) {
        Map<String, String> fields = new TreeMap<>();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key.substring(16).getBytes(StandardCharsets.UTF_8)));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (Exception e) {
            // no secret fields
        }
        return fields;
    }
}
