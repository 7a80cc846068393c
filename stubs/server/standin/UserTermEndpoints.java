/*
 * Stand-in for the consent (user terms) server: newapi/tips/check and newapi/tips/agree. Not the
 * real service. It checks each request's sign as the userterm SignUtil makes it and remembers, per
 * app and device (the ndid in the "device" parameter), whether the terms were agreed to. Until
 * then check answers status 0 with the dialog text; afterwards status 1.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both handlers first run refuse, which checks three things in order: that the server knows the
 * app key, that the sign is valid over the SLICES key slices, and that the request has a readable
 * ndid. The first check to fail is answered with 1001, 1002 or 1003. Agreements are kept in static
 * state under an appId/ndid key, so they outlast any one server and are cleared only by reset;
 * seedAgreement and hasAgreed use the same key. A device parameter that does not parse counts as
 * no device.
 */
public final class UserTermEndpoints {
    /** Key slices of userterm net/SignUtil: [1,4) [10,16) [18,20) [25,30). */
    private static final int[] SLICES = {1, 4, 10, 16, 18, 20, 25, 30};

    public static final int CODE_OK = 0;
    public static final int CODE_UNKNOWN_APP = 1001;
    public static final int CODE_BAD_SIGN = 1002;
    public static final int CODE_NO_DEVICE = 1003;

    /** The dialog text as sent: HTML with its markup entity-escaped; the client unescapes it. */
    public static final String DEFAULT_PART1 = escape("<body><p>欢迎使用我们的游戏服务。我们将按照"
            + "<a href=\"https://static.example/www/contract.html\">《用户协议》</a>向您提供服务，并按照"
            + "<a href=\"https://static.example/www/privacy.html\">《隐私政策》</a>收集和处理您的个人信息。</p>"
            + "<p><b>请您仔细阅读并充分理解上述协议。</b>点击“同意”表示您已阅读并同意。</p></body>");
    public static final String DEFAULT_PART2 = escape("<body><p>收集个人信息是我们向您提供服务所必需的。"
            + "我们仅会将您的个人信息用于提供服务，并按照<a href=\"https://static.example/www/privacy.html\">"
            + "《隐私政策》</a>加以保护。不同意将无法继续使用我们的服务。</p></body>");

    private static final Set<String> sAgreed = ConcurrentHashMap.newKeySet();
    private static volatile String sPart1 = DEFAULT_PART1;
    private static volatile String sPart2 = DEFAULT_PART2;

    private UserTermEndpoints() {
    }

    static void install(StandInServer server) {
        server.handle("/newapi/tips/check", request -> check(server, request));
        server.handle("/newapi/tips/agree", request -> agree(server, request));
    }

    /** Forgets every agreement and restores the default dialog text. */
    public static void reset() {
        sAgreed.clear();
        sPart1 = DEFAULT_PART1;
        sPart2 = DEFAULT_PART2;
    }

    /** Sets the dialog text check sends (entity-escaped HTML). */
    public static void setContent(String part1, String part2) {
        sPart1 = part1;
        sPart2 = part2;
    }

    /** Records an agreement, as a tips/agree from that device would. */
    public static void seedAgreement(int appId, String ndid) {
        sAgreed.add(appId + "/" + ndid);
    }

    public static boolean hasAgreed(int appId, String ndid) {
        return sAgreed.contains(appId + "/" + ndid);
    }

    private static Object check(StandInServer server, StandInServer.Request request) {
        Map<String, Object> refused = refuse(server, request);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> result = new HashMap<>();
        if (sAgreed.contains(request.param("appId") + "/" + ndid(request))) {
            result.put("status", 1);
        } else {
            Map<String, Object> tipsConfig = new HashMap<>();
            tipsConfig.put("contentPart1", sPart1);
            tipsConfig.put("contentPart2", sPart2);
            result.put("status", 0);
            result.put("tipsConfig", tipsConfig);
        }
        Map<String, Object> answer = answer(CODE_OK, "ok");
        answer.put("result", result);
        return answer;
    }

    private static Object agree(StandInServer server, StandInServer.Request request) {
        Map<String, Object> refused = refuse(server, request);
        if (refused != null) {
            return refused;
        }
        sAgreed.add(request.param("appId") + "/" + ndid(request));
        return answer(CODE_OK, "ok");
    }

    /** The error answer for a request from an unknown app, with a wrong sign or no device; else null. */
    private static Map<String, Object> refuse(StandInServer server, StandInServer.Request request) {
        if (server.appKey(request) == null) {
            return answer(CODE_UNKNOWN_APP, "unknown app");
        }
        if (!server.signed(request, SLICES)) {
            return answer(CODE_BAD_SIGN, "sign error");
        }
        if (ndid(request) == null) {
            return answer(CODE_NO_DEVICE, "no device");
        }
        return null;
    }

    private static String ndid(StandInServer.Request request) {
        try {
            JsonObject device = new Gson().fromJson(request.param("device"), JsonObject.class);
            return device == null || !device.has("ndid") ? null : device.get("ndid").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
