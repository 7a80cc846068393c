/*
 * Stand-in for the play-time limit service (sdkapi/preLogin, roleLogin, heartbeat,
 * saveUserIdentification) and the activation-code service (newapi/actcode/query, exchange).
 * Not the real service: it keeps users, play time and codes in memory and answers from them.
 *
 * Rules (made up for the stand-in): a user with no saved identity is a guest with 60 minutes of
 * play; a minor (identity saved, under 18 by the ID number's birth date) has 90 minutes; an adult
 * plays on and the client's timer is closed (timerClose 1). In the last 10 minutes the verdict
 * carries a notice (status 2); when the time is used up, play is forbidden (status 1). Play time
 * grows by the time between a user's role login or heartbeat and the next heartbeat, at most 10
 * minutes a step, on the server's clock (a test may move it on).
 * A wrong sign answers 1001; the system-error switch answers 90000 to every sdkapi call.
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FatigueEndpoints {
    /** Key slices of the client's fatigue SignUtil (sdkapi) and NewSignUtil (newapi). */
    private static final int[] SIGN = {1, 3, 7, 12, 15, 18, 25, 31};
    private static final int[] NEW_SIGN = {1, 4, 10, 16, 18, 20, 25, 30};

    public static final int CODE_BAD_SIGN = 1001;
    public static final int CODE_BAD_PARAM = 1002;
    public static final int CODE_BAD_ID_NUMBER = 1003;
    public static final int CODE_UNKNOWN_ACT_CODE = 2001;
    public static final int CODE_USED_ACT_CODE = 2002;
    public static final int CODE_SYSTEM_ERROR = 90000;

    public static final int GUEST_MINUTES = 60;
    public static final int MINOR_MINUTES = 90;
    public static final int NOTICE_MINUTES = 10;
    private static final long MAX_STEP_MS = 10 * 60 * 1000L;

    private static final class User {
        /** null while no identity is saved. */
        Boolean adult;
        String realName;
        String idNumber;
        long playMs;
        long lastContact = -1;
        int heartbeats;
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** Activation code -> the user who redeemed it ("" while unused). */
    private static final Map<String, String> ACT_CODES = new ConcurrentHashMap<>();
    private static final Set<String> ACT_SERVERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> ACTIVATED = ConcurrentHashMap.newKeySet();
    private static volatile long sClockOffset;
    private static volatile boolean sSystemError;
    private static volatile boolean sBroken;

    private FatigueEndpoints() {
    }

    static void install(StandInServer s) {
        s.handle("/sdkapi/preLogin", r -> check(s, r, "userId", null, () -> verdict(user(r))));
        s.handle("/sdkapi/roleLogin", r -> check(s, r, "userId", "roleId", () -> {
            User u = user(r);
            synchronized (u) {
                u.lastContact = now();
            }
            return verdict(u);
        }));
        s.handle("/sdkapi/heartbeat", r -> check(s, r, "userId", "roleId", () -> {
            User u = user(r);
            synchronized (u) {
                long now = now();
                if (u.lastContact >= 0) {
                    u.playMs += Math.min(Math.max(now - u.lastContact, 0), MAX_STEP_MS);
                }
                u.lastContact = now;
                u.heartbeats++;
            }
            return verdict(u);
        }));
        s.handle("/sdkapi/saveUserIdentification", r -> check(s, r, "userId", "realName", () -> {
            String idNumber = r.param("idNumber");
            Integer age = age(idNumber);
            if (age == null) {
                return answer(CODE_BAD_ID_NUMBER, "身份证号码无效");
            }
            User u = user(r);
            synchronized (u) {
                u.realName = r.param("realName");
                u.idNumber = idNumber;
                u.adult = age >= 18;
            }
            return verdict(u);
        }));
        s.handle("/newapi/actcode/query", r -> {
            if (!s.signed(r, NEW_SIGN)) {
                return answer(CODE_BAD_SIGN, "签名错误");
            }
            Map<String, Object> result = new HashMap<>();
            result.put("openActCode", ACT_SERVERS.contains(r.param("serverId"))
                    && !ACTIVATED.contains(r.param("userId") + "@" + r.param("serverId")) ? 1 : 0);
            Map<String, Object> answer = answer(0, "");
            answer.put("result", result);
            return answer;
        });
        s.handle("/newapi/actcode/exchange", r -> {
            if (!s.signed(r, NEW_SIGN)) {
                return answer(CODE_BAD_SIGN, "签名错误");
            }
            String code = r.param("code");
            String userId = r.param("userId");
            if (code == null || userId == null || !ACT_CODES.containsKey(code)) {
                return answer(CODE_UNKNOWN_ACT_CODE, "激活码无效，请重新输入");
            }
            synchronized (ACT_CODES) {
                String owner = ACT_CODES.get(code);
                if (!owner.isEmpty() && !owner.equals(userId)) {
                    return answer(CODE_USED_ACT_CODE, "激活码已被使用");
                }
                ACT_CODES.put(code, userId);
            }
            ACTIVATED.add(userId + "@" + r.param("serverId"));
            return answer(0, "激活成功");
        });
    }

    private interface Answer {
        Map<String, Object> get();
    }

    private static Object check(StandInServer s, StandInServer.Request r, String need1, String need2, Answer answer) {
        if (sBroken) {
            throw new IllegalStateException("service down");
        }
        if (sSystemError) {
            return answer(CODE_SYSTEM_ERROR, "系统繁忙，请稍后再试");
        }
        if (!s.signed(r, SIGN)) {
            return answer(CODE_BAD_SIGN, "签名错误");
        }
        if (r.param(need1) == null || (need2 != null && r.param(need2) == null)) {
            return answer(CODE_BAD_PARAM, "参数错误");
        }
        return answer.get();
    }

    private static Map<String, Object> answer(int code, String msg) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static User user(StandInServer.Request r) {
        return USERS.computeIfAbsent(r.param("userId"), k -> new User());
    }

    private static long now() {
        return System.currentTimeMillis() + sClockOffset;
    }

    /** The verdict for the user as stored now. */
    private static Map<String, Object> verdict(User u) {
        Map<String, Object> result = new HashMap<>();
        int timerClose = 0;
        synchronized (u) {
            result.put("realUser", u.adult == null ? 0 : 1);
            result.put("accountType", u.adult == null ? 0 : u.adult ? 2 : 1);
            result.put("status", 0);
            result.put("bannedType", 0);
            if (Boolean.TRUE.equals(u.adult)) {
                timerClose = 1;
            } else {
                long left = (u.adult == null ? GUEST_MINUTES : MINOR_MINUTES) - u.playMs / 60000;
                if (left <= 0) {
                    result.put("status", 1);
                    result.put("bannedType", u.adult == null ? 2 : 3);
                    result.put("bannedReason", u.adult == null
                            ? "游客体验时间已用完，请完成实名认证后继续游戏" : "今日游戏时间已用完，请注意休息");
                } else if (left <= NOTICE_MINUTES) {
                    result.put("status", 2);
                    result.put("bannedType", 1);
                    result.put("breakNotice", "今日游戏时间还剩" + left + "分钟");
                }
            }
        }
        Map<String, Object> answer = answer(0, "");
        answer.put("timerClose", timerClose);
        answer.put("result", result);
        return answer;
    }

    /** Age by the birth date in an 18- or 15-digit ID number, or null if it is not one. */
    private static Integer age(String idNumber) {
        String birth;
        if (idNumber != null && idNumber.matches("\\d{17}[\\dXx]")) {
            birth = idNumber.substring(6, 14);
        } else if (idNumber != null && idNumber.matches("\\d{15}")) {
            birth = "19" + idNumber.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(birth.substring(0, 4)),
                    Integer.parseInt(birth.substring(4, 6)), Integer.parseInt(birth.substring(6, 8)));
            LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZoneOffset.UTC);
            return born.isAfter(today) ? null : Period.between(born, today).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- for tests and runs ----

    /** Stores a user: adult true/false with a saved identity, null for a guest; minutes already played. */
    public static void seedUser(String userId, Boolean adult, int playedMinutes) {
        User u = new User();
        u.adult = adult;
        u.playMs = playedMinutes * 60000L;
        USERS.put(userId, u);
    }

    /** Moves the server's clock on. */
    public static void advanceClock(long minutes) {
        sClockOffset += minutes * 60000L;
    }

    /** Heartbeats the user has sent. */
    public static int heartbeats(String userId) {
        User u = USERS.get(userId);
        return u == null ? 0 : u.heartbeats;
    }

    /** The ID number saved for the user, or null. */
    public static String savedIdNumber(String userId) {
        User u = USERS.get(userId);
        return u == null ? null : u.idNumber;
    }

    /** The real name saved for the user, or null. */
    public static String savedRealName(String userId) {
        User u = USERS.get(userId);
        return u == null ? null : u.realName;
    }

    /** Whether the server asks users of this game server for an activation code. */
    public static void requireActivation(int serverId, boolean require) {
        if (require) {
            ACT_SERVERS.add(String.valueOf(serverId));
        } else {
            ACT_SERVERS.remove(String.valueOf(serverId));
        }
    }

    /** An activation code the server holds, unused. */
    public static void addActivationCode(String code) {
        ACT_CODES.put(code, "");
    }

    /** Every sdkapi call answers the system error (code 90000). */
    public static void setSystemError(boolean on) {
        sSystemError = on;
    }

    /** Every sdkapi call fails with HTTP 500. */
    public static void setBroken(boolean on) {
        sBroken = on;
    }
}
