/*
 * Stand-in for the customer-service plug-in's back end: the switch config (checked by its md5str,
 * answered with the customer-service URL on the host that was asked and an md5str over the answer)
 * and the customer-service page that URL names, which reads the visitor token back and shows it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers two handlers on a StandInServer through install, with state held in static fields that
 * every server shares until reset is called. A config request fails with code 1 when the user,
 * timesTp, packageName or md5str check fails. Otherwise its type comes from setType by projectId,
 * or 0 when unset. The service page HTML-escapes each visitor field and leaves absent or JSON-null
 * fields blank.
 */
public final class SwitchConfigEndpoints {
    private static final String SWITCH_USER = "cmgeSdkSwitch";
    private static final String SALT = "SWITCH_SALT_PLACEHOLDER";
    private static final String SERVICE_PATH = "/plugapi/service";

    private static final Map<String, Integer> sTypes = new ConcurrentHashMap<>();
    private static volatile boolean sBadMd5;

    private SwitchConfigEndpoints() {
    }

    /** The switch type a project's config answers with (1 turns the voice entry on); 0 when unset. */
    public static void setType(String projectId, int type) {
        sTypes.put(projectId, type);
    }

    /** When set, the config's md5str is made with another salt, so that the client must reject it. */
    public static void setBadMd5(boolean bad) {
        sBadMd5 = bad;
    }

    public static void reset() {
        sTypes.clear();
        sBadMd5 = false;
    }

    static void install(StandInServer s) {
        s.handle("/plugapi/switchConfig", SwitchConfigEndpoints::switchConfig);
        s.handle(SERVICE_PATH, SwitchConfigEndpoints::service);
    }

    private static Object switchConfig(StandInServer.Request request) {
        String timesTp = request.param("timesTp");
        String os = request.param("os");
        String packageName = request.param("packageName");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!SWITCH_USER.equals(request.param("user")) || timesTp == null || packageName == null
                || !md5(SWITCH_USER + "#" + timesTp + "#" + os + "#" + packageName + "#" + SALT).equalsIgnoreCase(request.param("md5str"))) {
            answer.put("code", 1);
            answer.put("msg", "md5str does not match");
            return answer;
        }
        String projectId = request.param("projectId");
        int type = projectId == null ? 0 : sTypes.getOrDefault(projectId, 0);
        answer.put("timesTp", timesTp);
        answer.put("packageName", packageName);
        answer.put("md5str", md5(SWITCH_USER + "#" + timesTp + "#" + os + "#" + packageName + "#" + type + "#" + (sBadMd5 ? "OTHER_SALT" : SALT)));
        answer.put("type", type);
        answer.put("customerUrl", "https://" + request.host + SERVICE_PATH + "?token=");
        return answer;
    }

    /** The page shows who the token names: URL-encoded Base64 of the visitor JSON. */
    private static Object service(StandInServer.Request request) {
        String token = request.param("token");
        JsonObject visit = JsonParser.parseString(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject user = visit.getAsJsonObject("userInfo");
        JsonObject game = visit.getAsJsonObject("gameInfo");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>客服中心</title></head><body><h1>客服中心</h1><dl>"
                + row("userId", user.get("userId")) + row("username", user.get("username")) + row("nick_name", user.get("nick_name"))
                + row("gameId", game.get("id")) + row("game_name", game.get("game_name"))
                + row("visitChannel", visit.get("visitChannel")) + row("channelName", visit.get("channelName"))
                + "</dl></body></html>";
    }

    private static String row(String name, JsonElement value) {
        String text = value == null || value.isJsonNull() ? "" : value.getAsString();
        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<dt>" + name + "</dt><dd id=\"" + name + "\">" + text + "</dd>";
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
