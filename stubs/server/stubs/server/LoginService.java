package stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sign-in service (the account server's "method" address, UrlBuilder's
 * /intf.php) and the real-name check: it registers the accounts it is sent, issues tokens, cookies
 * (QT) and SMS codes, and checks what comes back against them. No SMS leaves the machine: the code
 * a phone would get is read with smsCode(mobile); a picture code's text with captchaCode(sc);
 * activation codes are handed out by newActivationCode().
 */
public final class LoginService {

    private static final class Account {
        String name;
        String qid;
        String passwordMd5 = "";
        String mobile = "";
        String email = "";
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Account> TOKENS = new HashMap<>();
    private static final Map<String, Account> COOKIES = new HashMap<>();
    private static final Map<String, Account> TEMP_TOKENS = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, String> CAPTCHAS = new HashMap<>();
    private static final Set<String> ACTIVATION_CODES = new HashSet<>();

    private LoginService() {
    }

    public static void register(StubServer server) {
        server.route("/intf.php", LoginService::method);
        server.route("/internal/authentication_v2.json", LoginService::realName);
        server.route("/agreement/", request -> html("<p>" + request.path + "</p>"));
        server.route("/images/v2/wan/gamezone/", request -> html("<p>家长监护 " + request.path + "</p>"));
        server.route("/findpwd/appeal", request -> html("<p>" + request.params.get("account") + "</p>"));
    }

    /** The code sent to the phone last, or null. */
    /** Whether the access token is one this service issued (the pay server checks it). */
    public static synchronized boolean tokenIssued(String token) {
        return token != null && TOKENS.containsKey(token);
    }

    public static synchronized String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /** The phone bound to the account the token signed in ("" for none), or null. */
    public static synchronized String mobile(String token) {
        Account user = TOKENS.get(token);
        return user == null ? null : user.mobile;
    }

    /** The account server binds the phone to the account with the qid (or signed in with it as token). */
    public static synchronized void bindMobile(String qid, String mobile) {
        ACCOUNTS.values().stream().filter(user -> user.qid.equals(qid) || user == TOKENS.get(qid))
                .forEach(user -> user.mobile = mobile);
    }

    public static synchronized String captchaCode(String sc) {
        return CAPTCHAS.get(sc);
    }

    public static synchronized String newActivationCode() {
        String code = random(8).toUpperCase();
        ACTIVATION_CODES.add(code);
        return code;
    }

    private static synchronized StubServer.Reply method(StubServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String method = p.getOrDefault("method", "");
        Account user = ACCOUNTS.get(p.getOrDefault("account", ""));
        switch (method) {
            case "CommonAccount.register":
                return register(p.get("account"), p.get("password"), p.get("account").contains("@"));
            case "CommonAccount.registerRandom":
                if (!check(CAPTCHAS, p.get("sc"), p.get("vc"))) {
                    return error(5011, "验证码错误");
                }
                return register("360U" + (100000 + RANDOM.nextInt(900000)), random(8), false);
            case "CommonAccount.checkAccountExist":
                return user == null ? ok("") : error(1037, "帐号已被注册");
            case "CommonAccount.login":
                if (user == null) {
                    return error(5007, "用户不存在");
                }
                return user.passwordMd5.equals(p.get("password")) ? login(user) : error(5009, "密码错误");
            case "CommonAccount.loginByQt":
                return user != null && user == COOKIES.get(p.get("qt")) ? login(user)
                        : error(4010207, "登录已过期，请重新登录");
            case "CommonAccount.loginByToken":
                return user != null && user == TEMP_TOKENS.get(p.get("tmptoken")) ? login(user)
                        : error(4010207, "登录已过期，请重新登录");
            case "CommonAccount.loginBySms": {
                String mobile = p.getOrDefault("mobile", "");
                if (!check(SMS_CODES, mobile, p.get("smscode"))) {
                    return error(1351, "验证码错误");
                }
                return login(byMobile(mobile, true));
            }
            case "CommonAccount.sendSmsCode": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1[0-9]{10}")) {
                    return error(1034, "手机号格式不正确");
                }
                if ("1".equals(p.get("condition")) && byMobile(mobile, false) == null) {
                    return error(1036, "帐号不存在");
                }
                SMS_CODES.put(mobile, String.valueOf(100000 + RANDOM.nextInt(900000)));
                return ok("");
            }
            case "CommonAccount.upSmsLogin": {
                String mobile = p.getOrDefault("mobile", "");
                boolean exists = byMobile(mobile, false) != null;
                String token = random(16);
                TEMP_TOKENS.put(token, byMobile(mobile, true));
                return json("{\"errno\":" + (exists ? 1037 : 0) + ",\"errmsg\":\"\",\"tmptoken\":\""
                        + token + "\",\"mobile\":\"" + mobile + "\"}");
            }
            case "CommonAccount.getAccountInfo":
                if (user == null) {
                    return error(1036, "帐号不存在");
                }
                return ok(",\"data\":{\"nickname\":\"" + user.name + "\",\"head_pic\":\"\",\"secmobile\":"
                        + (user.mobile.isEmpty() ? "\"\"" : "{\"number\":\"" + user.mobile + "\"}") + "}");
            case "CommonAccount.resetPwdBySms": {
                String mobile = p.getOrDefault("mobile", "");
                Account owner = byMobile(mobile, false);
                if (owner == null || !check(SMS_CODES, mobile, p.get("smscode"))) {
                    return error(1351, "验证码错误");
                }
                owner.passwordMd5 = p.get("password");
                return ok("");
            }
            case "CommonAccount.resetPwdByToken":
                if (user == null || user != TEMP_TOKENS.get(p.get("tmptoken"))) {
                    return error(4010207, "登录已过期，请重新登录");
                }
                user.passwordMd5 = p.get("password");
                return ok("");
            case "CommonAccount.setPassword":
                if (user == null || !user.passwordMd5.equals(p.get("password"))) {
                    return error(5009, "密码错误");
                }
                user.passwordMd5 = p.get("newpwd");
                return ok("");
            case "CommonAccount.getCaptcha": {
                String sc = random(16);
                String code = random(4);
                CAPTCHAS.put(sc, code);
                return ok(",\"sc\":\"" + sc + "\",\"bitmap\":\"" + picture(code) + "\"");
            }
            default:
                return signedIn(method, p, TOKENS.get(p.getOrDefault("token", "")));
        }
    }

    /** The methods of the signed-in user, named by the token of the login. */
    private static StubServer.Reply signedIn(String method, Map<String, String> p, Account user) {
        if (user == null || !user.qid.equals(p.get("qid"))) {
            return error(4010201, "token无效");
        }
        switch (method) {
            case "CommonAccount.checkPassword":
                return user.passwordMd5.equals(p.get("password")) ? ok(",\"user\":" + userJson(user))
                        : error(5009, "密码错误");
            case "CommonAccount.setUserName":
                if (ACCOUNTS.containsKey(p.get("username"))) {
                    return error(1037, "用户名已被使用");
                }
                ACCOUNTS.remove(user.name);
                user.name = p.get("username");
                ACCOUNTS.put(user.name, user);
                return ok(",\"user\":" + userJson(user));
            case "CommonAccount.unbindMobile":
                user.mobile = "";
                return ok("");
            case "CommonAccount.bindMobile": {
                Account owner = byMobile(p.getOrDefault("mobile", ""), false);
                if (owner != null && owner != user) {
                    return error(1108, "手机号已绑定其他帐号");
                }
                if (!user.mobile.isEmpty()) {
                    return error(1040, "帐号已绑定手机号");
                }
                user.mobile = p.getOrDefault("mobile", "");
                return ok("");
            }
            case "CommonAccount.activate":
                return ACTIVATION_CODES.remove(p.getOrDefault("code", "").toUpperCase()) ? ok("")
                        : error(1, "激活码无效");
            default:
                return error(-1, "unknown method " + method);
        }
    }

    /** The real-name check: a name and an 18-character id number pass (code 999). */
    private static StubServer.Reply realName(StubServer.Request request) {
        Map<String, String> p = request.params;
        boolean valid = !p.getOrDefault("name", "").isEmpty()
                && p.getOrDefault("id", "").matches("[0-9]{17}[0-9Xx]");
        return json("{\"ret\":{\"switch\":\"0\",\"prompt\":\"0\",\"bind_phone\":false,\"show_idcard\":true,"
                + "\"code\":\"" + (valid ? 999 : 1) + "\",\"msg\":\"" + (valid ? "认证成功" : "身份信息有误") + "\"}}");
    }

    private static StubServer.Reply register(String name, String password, boolean email) {
        if (name == null || name.isEmpty()) {
            return error(1030, "帐号不能为空");
        }
        if (ACCOUNTS.containsKey(name)) {
            return error(1037, "帐号已被注册");
        }
        Account user = new Account();
        user.name = name;
        user.qid = String.valueOf(100000000L + RANDOM.nextInt(900000000));
        user.passwordMd5 = md5(password);
        user.email = email ? name : "";
        ACCOUNTS.put(name, user);
        return ok(",\"data\":{\"username\":\"" + name + "\",\"qid\":\"" + user.qid + "\",\"loginemail\":\""
                + user.email + "\",\"password\":\"" + password + "\"}");
    }

    /**
     * The account of the phone. With create, one is made for a new phone, and the phone names
     * the account too, as the phone logins name it.
     */
    private static Account byMobile(String mobile, boolean create) {
        for (Account user : ACCOUNTS.values()) {
            if (mobile.equals(user.mobile)) {
                if (create) {
                    ACCOUNTS.put(mobile, user);
                }
                return user;
            }
        }
        if (!create) {
            return null;
        }
        Account user = new Account();
        user.name = mobile;
        user.mobile = mobile;
        user.qid = String.valueOf(100000000L + RANDOM.nextInt(900000000));
        ACCOUNTS.put(mobile, user);
        return user;
    }

    private static StubServer.Reply login(Account user) {
        String token = random(32);
        String qt = "Q=" + random(24) + "; T=" + random(24);
        TOKENS.put(token, user);
        COOKIES.put(qt, user);
        return ok(",\"data\":{\"qid\":\"" + user.qid + "\",\"username\":\"" + user.name + "\",\"access_token\":\""
                + token + "\",\"refresh_token\":\"" + random(32) + "\",\"expires_in\":\"36000\",\"qt\":\"" + qt + "\"}");
    }

    private static String userJson(Account user) {
        return "{\"username\":\"" + user.name + "\",\"loginemail\":\"" + user.email + "\"}";
    }

    private static boolean check(Map<String, String> codes, String key, String code) {
        return key != null && code != null && code.equalsIgnoreCase(codes.get(key)) && codes.remove(key) != null;
    }

    /** The code in black on white, as a PNG in Base64 (blank where the machine has no font). */
    private static String picture(String code) throws Exception {
        BufferedImage image = new BufferedImage(94, 34, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 94, 34);
        try {
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
            g.drawString(code, 18, 25);
        } catch (Throwable noFont) {
            // the code stays readable through captchaCode(sc)
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(Integer.toString(RANDOM.nextInt(36), 36));
        }
        return text.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Reply ok(String more) {
        return json("{\"errno\":0,\"errmsg\":\"\"" + more + "}");
    }

    private static StubServer.Reply error(int errno, String errmsg) {
        return json("{\"errno\":" + errno + ",\"errmsg\":\"" + errmsg + "\"}");
    }

    private static StubServer.Reply json(String text) {
        return StubServer.Reply.json(text);
    }

    private static StubServer.Reply html(String body) {
        return new StubServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
