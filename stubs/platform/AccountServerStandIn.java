/*
 * Stand-in for the SDK's platform account server, which can't be had here (a sign-in service).
 * Plain and in memory, for the example and the tests: every answer is computed from the request.
 * Run: java stubs/platform/AccountServerStandIn.java <port> <latestVersionCode>
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServerStandIn {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    static class User {
        String uid, phone, nickname, gameUserid, gameUsername, memkey;
        boolean verified;
        int unread = 1;
    }

    /** phone -> the last code sent to it */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, User> byPhone = new ConcurrentHashMap<>();
    private final Map<String, User> byUid = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final int latestVersion;

    public AccountServerStandIn(int port, int latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.equals("download/game.apk")) {
            body = new byte[40000];
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) i;
            }
        } else {
            Map<String, String> in = new HashMap<>();
            Matcher m = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                in.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
            }
            body = answer(path, in, "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> in, String base) {
        String phone = in.getOrDefault("phone", "");
        User user = byUid.get(in.getOrDefault("userId", ""));
        switch (path) {
            case "sendCode":
                if (!phone.matches("\\d{11}")) {
                    return fail("手机号不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[stand-in] " + in.get("type") + " code for " + phone + ": " + code);
                return ok("验证码已发送", "");
            case "login":
                if (!in.getOrDefault("code", "").equals(codes.get(phone))) {
                    return fail("验证码错误");
                }
                codes.remove(phone);
                String account = "";
                user = byPhone.get(phone);
                if (user == null) {
                    user = new User();
                    user.uid = String.valueOf(10000 + byUid.size() + 1);
                    user.phone = phone;
                    user.nickname = "玩家" + phone.substring(7);
                    user.gameUserid = "g" + user.uid;
                    user.gameUsername = "yxf" + user.uid;
                    byPhone.put(phone, user);
                    byUid.put(user.uid, user);
                    account = ",\"acc\":" + quote(user.gameUsername) + ",\"pwd\":" + quote(Long.toString(random.nextLong() & 0xffffffffL, 36));
                }
                return ok("登录成功", account + ",\"yxfUserInfo\":{\"uid\":" + quote(user.uid) + ",\"nickname\":" + quote(user.nickname)
                        + ",\"headImg\":\"\",\"verified\":" + user.verified + "},\"gameUserList\":[{\"gameUserid\":"
                        + quote(user.gameUserid) + ",\"gameUsername\":" + quote(user.gameUsername) + "}]");
            case "memkey":
                if (user == null || !user.gameUserid.equals(in.get("gameUserid"))) {
                    return fail("用户不存在");
                }
                user.memkey = Long.toHexString(random.nextLong());
                return ok("", ",\"memkey\":" + quote(user.memkey));
            case "verify":
                String card = in.getOrDefault("cardNo", "").toUpperCase();
                if (user == null || in.getOrDefault("realName", "").isEmpty() || !validId(card)) {
                    return fail("身份信息不正确");
                }
                user.verified = true;
                return ok("认证成功", "");
            case "version":
                int current;
                try {
                    current = Integer.parseInt(in.getOrDefault("currentVersion", ""));
                } catch (NumberFormatException e) {
                    return fail("版本号不正确");
                }
                boolean newer = current < latestVersion;
                return ok("", ",\"latestVersion\":\"" + latestVersion + "\",\"method\":\"0\",\"url\":"
                        + quote(newer ? base + "/download/game.apk" : ""));
            case "redPoint":
                return user == null ? fail("用户不存在") : ok("", ",\"status\":\"" + user.unread + "\"");
            default:
                return fail("未知接口 " + path);
        }
    }

    /** 18 characters: 17 digits and the check character of the weighted sum mod 11 */
    static boolean validId(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == card.charAt(17);
    }

    private static String ok(String msg, String rest) {
        return "{\"code\":0,\"msg\":" + quote(msg) + rest + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        AccountServerStandIn standIn = new AccountServerStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("[stand-in] platform account server at " + standIn.url());
    }
}
