/*
 * Stand-in for the account server of the com.evdavan SDK (host user.sdk-host.example), the one
 * com.evdavan.sdk.net.AccountApi calls. Not the real service: it keeps users, codes, tokens, QR
 * codes and agreements in memory and answers from them. Every request is a form with appId,
 * partnerId, deviceId, time and "sign" (SHA-256, Base64, of the sorted name=value pairs joined
 * with '&', no key); answers are {"code","message","data"}.
 * Codes: 0 ok, 1 refused (message says why), 10001 unknown app id (0 = none given), 10002 unknown
 * user (forum and friend pages), 10004 stale or unknown token, 10005 bad sign, 10008 account exists,
 * 10017 Weibo token invalid, 12004 phone binding required, 12005 real name required (under
 * requireRealName; data: the account), 102 QR code expired, 199 payment QR code.
 *
 * Paths:
 *   /app/thirdAddress                          web page URLs (served by /web/* below)
 *   /terms/info, /terms/agree                   terms per app and device
 *   /code/sms (countryId, phone, type), /code/email (email, type)   send a code (type 10: account must exist)
 *   /code/verify (account, code)               a good code may then be used once by the next call
 *   /login/password (account, password), /login/code (countryId, account: needs a verified code;
 *     unknown phone/email gets a new account, answered with setPwd true), /login/refresh, /login/qq and /login/weibo
 *     (accessToken, expiresIn), /login/weixin (code): one account per third-party token,
 *     /login/platform (platform, channelUserId, channelToken): one account per channel user
 *   /account/status (phone), /account/check (account), /account/info (userId, token),
 *   /account/binding, /account/verify, /account/realName (countryId, idNumber, realName, contact)
 *   /password/reset (account, password: needs a verified code), /password/set (password)
 *   /phone/bind (countryId, phone, code or a verified code), /phone/verify (code)
 *   /record/sync (mark1, mark2, mark3), /forum/userInfo (uid), /forum/collections, /forum/themes,
 *   /friend/info (uid), /qr/qrCheck, /qr/qrConfirm (qrText)
 *   /web/customer, /web/forum, /web/account, /web/invite   small HTML pages
 * Calls for an account carry userId and token; a login issues a new token and the old one goes stale.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountEndpoints {
    public static final String HOST = "https://user.sdk-host.example";
    public static final String TERMS_VERSION = "1";
    /** Bind-phone policy: none, suggest (third-party accounts without a phone get setThirdCellphone), require (12004). */
    public static final int BIND_NONE = 0, BIND_SUGGEST = 1, BIND_REQUIRE = 2;
    private static final long CODE_MS = 10 * 60 * 1000L;
    private static final Pattern QR_ID = Pattern.compile("[?&]id=([0-9a-f]+)");

    private static final class User {
        long id;
        short platform;
        String phone, email, password, token, nick, realName, idNumber, countryId;
        long created, lastLogin;
        int logins;
        final List<Map<String, Object>> games = new ArrayList<>(), themes = new ArrayList<>(),
                collections = new ArrayList<>(), records = new ArrayList<>();
    }

    /** The one store: users by id, plus keys "phone:", "email:", "qq:", "weibo:", "wx:", "platformN:" -> user id. */
    private static final Map<Long, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Long> KEYS = new ConcurrentHashMap<>();
    /** Sent codes by phone/email -> {code, expiry}; verified codes by phone/email -> expiry. */
    private static final Map<String, Object[]> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Long> VERIFIED = new ConcurrentHashMap<>();
    /** QR id -> {gameName, expiry, login?, confirming user id or null}. */
    private static final Map<String, Object[]> QRS = new ConcurrentHashMap<>();
    /** "userId/friendId" -> {source, message}. */
    private static final Map<String, Object[]> FRIENDS = new ConcurrentHashMap<>();
    private static final Set<String> AGREED = ConcurrentHashMap.newKeySet();
    private static final AtomicLong NEXT_ID = new AtomicLong(100001);
    private static volatile int sBindPolicy = BIND_NONE;
    private static volatile boolean sRealNameRequired;

    private AccountEndpoints() {
    }

    private interface Handler {
        Object answer(StandInServer.Request r, User user);
    }

    static void install(StandInServer s) {
        open(s, "/app/thirdAddress", (r, u) -> ok(map("customerUrl", web("customer", r), "forumUrl", web("forum", r),
                "accountHomeUrl", web("account", r), "inviteUrl", web("invite", r),
                "contractUrl", HOST + "/www/contract.html", "privacyUrl", HOST + "/www/privacy.html")));
        open(s, "/terms/info", (r, u) -> ok(map("needAgree", !AGREED.contains(termsKey(r)), "version", TERMS_VERSION,
                "termsUrl", HOST + "/www/contract.html", "privacyUrl", HOST + "/www/privacy.html")));
        open(s, "/terms/agree", (r, u) -> {
            AGREED.add(termsKey(r));
            return ok(null);
        });
        open(s, "/code/sms", (r, u) -> {
            String phone = r.param("phone");
            boolean mainland = empty(r.param("countryId")) || "1".equals(r.param("countryId"));
            if (phone == null || !phone.matches(mainland ? "1\\d{10}" : "\\d{5,15}")) {
                return answer(1, "手机号码格式错误");
            }
            return send(phone, "phone:", r.intParam("type", 0));
        });
        open(s, "/code/email", (r, u) -> {
            String email = r.param("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return answer(1, "邮箱格式错误");
            }
            return send(email, "email:", r.intParam("type", 0));
        });
        open(s, "/code/verify", (r, u) -> {
            String account = r.param("account");
            Object[] sent = account == null ? null : CODES.get(account);
            if (sent == null || (long) sent[1] < now() || !sent[0].equals(r.param("code"))) {
                return answer(1, "验证码错误或已过期");
            }
            CODES.remove(account);
            VERIFIED.put(account, now() + CODE_MS);
            return ok(null);
        });
        open(s, "/login/password", (r, u) -> {
            User user = find(r.param("account"));
            if (user == null) {
                return answer(1, "账号不存在");
            }
            if (user.password == null || !user.password.equals(r.param("password"))) {
                return answer(1, "账号或密码错误");
            }
            return loginAnswer(user, login(user, false));
        });
        open(s, "/login/code", (r, u) -> {
            String account = r.param("account");
            if (!useVerified(account)) {
                return answer(1, "请先验证验证码");
            }
            User user = find(account);
            boolean created = user == null;
            if (created) {
                user = create((short) 0, (account.contains("@") ? "email:" : "phone:") + account);
                if (account.contains("@")) {
                    user.email = account;
                } else {
                    user.phone = account;
                    user.countryId = r.param("countryId");
                }
            }
            // A known account logs straight in; one the code login created sets its password next.
            Map<String, Object> answer = login(user, created);
            answer.put("setPwd", created);
            return loginAnswer(user, answer);
        });
        open(s, "/login/qq", (r, u) -> third(r, (short) 1, "qq:", r.param("accessToken"), 1));
        open(s, "/login/weibo", (r, u) -> third(r, (short) 2, "weibo:", r.param("accessToken"), 10017));
        open(s, "/login/weixin", (r, u) -> third(r, (short) 13, "wx:", r.param("code"), 1));
        open(s, "/login/platform", (r, u) -> empty(r.param("channelToken")) ? answer(1, "授权无效，请重新授权")
                : third(r, (short) r.intParam("platform", 3), "platform" + r.intParam("platform", 3) + ":", r.param("channelUserId"), 1));
        auth(s, "/login/refresh", (r, u) -> ok(login(u, false)));
        open(s, "/account/status", (r, u) -> {
            User user = find(r.param("phone"));
            return ok(map("registered", user != null, "hasPassword", user != null && user.password != null));
        });
        open(s, "/account/check", (r, u) -> find(r.param("account")) != null
                ? answer(10008, "账号已存在") : answer(0, "账号未注册"));
        auth(s, "/account/info", (r, u) -> ok(account(u)));
        auth(s, "/account/binding", (r, u) -> {
            Map<String, Object> info = map("userId", u.id, "platform", u.platform, "phone", u.phone);
            Map<String, Object> answer = sBindPolicy == BIND_REQUIRE && empty(u.phone)
                    ? answer(12004, "请先绑定手机") : answer(0, "");
            answer.put("data", info);
            return answer;
        });
        open(s, "/account/verify", (r, u) -> {
            User user = user(r);
            return ok(user != null && user.token != null && user.token.equals(r.param("token")));
        });
        auth(s, "/account/realName", (r, u) -> {
            String name = r.param("realName");
            String id = r.param("idNumber");
            boolean mainland = empty(r.param("countryId")) || "1".equals(r.param("countryId"));
            if (name == null || name.trim().length() < 2 || name.length() > 15) {
                return answer(1, "姓名格式错误");
            }
            if (id == null || !(mainland ? id.matches("\\d{17}[\\dXx]") : id.matches("[0-9A-Za-z]{5,20}"))) {
                return answer(1, "证件号码格式错误");
            }
            u.realName = name;
            u.idNumber = id.toUpperCase();
            u.countryId = r.param("countryId");
            return ok(identification(u));
        });
        open(s, "/password/reset", (r, u) -> {
            User user = find(r.param("account"));
            String password = r.param("password");
            if (user == null) {
                return answer(1, "账号不存在");
            }
            if (password == null || password.length() < 6 || password.length() > 16) {
                return answer(1, "密码长度应为6-16位");
            }
            if (!useVerified(r.param("account"))) {
                return answer(1, "请先验证验证码");
            }
            user.password = password;
            return ok(login(user, false));
        });
        auth(s, "/password/set", (r, u) -> {
            String password = r.param("password");
            if (password == null || password.length() < 6 || password.length() > 16) {
                return answer(1, "密码长度应为6-16位");
            }
            u.password = password;
            return ok(null);
        });
        auth(s, "/phone/bind", (r, u) -> {
            String phone = r.param("phone");
            boolean checked = empty(r.param("code")) ? useVerified(phone) : useCode(phone, r.param("code"));
            if (!checked) {
                return answer(1, "验证码错误或已过期");
            }
            Long owner = KEYS.get("phone:" + phone);
            if (owner != null && owner != u.id) {
                return answer(1, "该手机号已绑定其他账号");
            }
            if (u.phone != null) {
                KEYS.remove("phone:" + u.phone);
            }
            u.phone = phone;
            u.countryId = r.param("countryId");
            KEYS.put("phone:" + phone, u.id);
            return ok(account(u));
        });
        auth(s, "/phone/verify", (r, u) -> empty(u.phone) ? answer(1, "未绑定手机")
                : useCode(u.phone, r.param("code")) ? ok(null) : answer(1, "验证码错误或已过期"));
        auth(s, "/record/sync", (r, u) -> {
            List<Map<String, Object>> newer = new ArrayList<>();
            synchronized (u) {
                for (Map<String, Object> record : u.records) {
                    if ((long) record.get("mark") > longParam(r, "mark" + record.get("type"))) {
                        newer.add(record);
                    }
                }
            }
            return ok(newer.isEmpty() ? null : newer);
        });
        open(s, "/forum/userInfo", (r, u) -> {
            User user = USERS.get(longParam(r, "uid"));
            if (user == null) {
                return answer(10002, "用户不存在");
            }
            List<Map<String, Object>> credits = new ArrayList<>();
            credits.add(map("name", "主题", "value", user.themes.size()));
            credits.add(map("name", "收藏", "value", user.collections.size()));
            credits.add(map("name", "登录", "value", user.logins));
            Object lastPublish = user.themes.isEmpty() ? "" : date((long) user.themes.get(user.themes.size() - 1).get("time"));
            return ok(map("userName", user.nick, "userGroup", user.themes.size() >= 10 ? "中级会员" : "新手上路",
                    "registerTime", date(user.created), "onlineTime", (int) ((user.lastLogin - user.created) / 3600000L),
                    "lastVisitTime", date(user.lastLogin), "lastPublishTime", lastPublish, "creditList", credits));
        });
        auth(s, "/forum/collections", (r, u) -> topics(r, true));
        auth(s, "/forum/themes", (r, u) -> topics(r, false));
        auth(s, "/friend/info", (r, u) -> {
            User friend = USERS.get(longParam(r, "uid"));
            if (friend == null) {
                return answer(10002, "用户不存在");
            }
            Object[] relation = FRIENDS.get(u.id + "/" + friend.id);
            return ok(map("userId", friend.id, "nickName", friend.nick, "avatarUrl", null,
                    "source", relation == null ? -1 : relation[0], "sourceMessage", relation == null ? null : relation[1],
                    "userGames", friend.games));
        });
        auth(s, "/qr/qrCheck", (r, u) -> {
            Object[] qr = qr(r);
            if (qr == null) {
                return answer(1, "无效的二维码");
            }
            if ((long) qr[1] < now()) {
                return answer(102, "二维码已过期");
            }
            return ok(map("loginType", qr[2], "gameName", qr[0], "expireTime", qr[1]));
        });
        auth(s, "/qr/qrConfirm", (r, u) -> {
            Object[] qr = qr(r);
            if (qr == null) {
                return answer(1, "无效的二维码");
            }
            synchronized (qr) {
                if ((long) qr[1] < now()) {
                    return answer(102, "二维码已过期");
                }
                if (!(boolean) qr[2]) {
                    return answer(199, "暂不支持支付二维码");
                }
                if (qr[3] != null) {
                    return answer(1, "二维码已被使用");
                }
                qr[3] = u.id;
            }
            return ok(null);
        });
        for (String page : new String[] {"customer", "forum", "account", "invite"}) {
            s.handle("/web/" + page, r -> "<html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>"
                    + page + "</h1><p>app " + escape(r.param("appId")) + ", user " + escape(r.param("userId")) + "</p></body></html>");
        }
    }

    // ---- for tests ----

    /** Forgets every user, code, token, QR code and agreement; the bind and real-name policies go back to off. */
    public static void reset() {
        USERS.clear();
        KEYS.clear();
        CODES.clear();
        VERIFIED.clear();
        QRS.clear();
        FRIENDS.clear();
        AGREED.clear();
        sBindPolicy = BIND_NONE;
        sRealNameRequired = false;
    }

    /** A phone account (password may be null: code login only); returns its user id. */
    public static long addPhoneUser(String phone, String password) {
        User user = create((short) 0, "phone:" + phone);
        user.phone = phone;
        user.password = password;
        return user.id;
    }

    public static long addEmailUser(String email, String password) {
        User user = create((short) 0, "email:" + email);
        user.email = email;
        user.password = password;
        return user.id;
    }

    /** The last code sent to the phone or email and not used yet, or null. */
    public static String lastCode(String phoneOrEmail) {
        Object[] sent = CODES.get(phoneOrEmail);
        return sent == null ? null : (String) sent[0];
    }

    /** The user id of a phone, email or third-party key ("qq:T", "weibo:T", "wx:C", "platform3:U"), or null. */
    public static Long userId(String phoneEmailOrKey) {
        Long id = KEYS.get(phoneEmailOrKey);
        return id != null ? id : find(phoneEmailOrKey) == null ? null : find(phoneEmailOrKey).id;
    }

    public static String token(long userId) {
        User user = USERS.get(userId);
        return user == null ? null : user.token;
    }

    /** Makes the user's token stale, as a login elsewhere would. */
    public static void expireToken(long userId) {
        User user = USERS.get(userId);
        if (user != null) {
            user.token = "stale-" + UUID.randomUUID();
        }
    }

    public static void setBindPolicy(int policy) {
        sBindPolicy = policy;
    }

    /** While on, a login (password, code, third party) of an account without real name answers 12005. */
    public static void requireRealName(boolean required) {
        sRealNameRequired = required;
    }

    public static String realName(long userId) {
        User user = USERS.get(userId);
        return user == null ? null : user.realName;
    }

    /** Issues a QR code as a PC client would show it; the text holds the check address. */
    public static String issueQrCode(String gameName, long validMillis, boolean login) {
        String id = Long.toHexString(ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE);
        long expiry = now() + validMillis;
        QRS.put(id, new Object[] {gameName, expiry, login, null});
        return HOST + "/qr/qrCheck?id=" + id + "&type=" + (login ? "login" : "pay") + "&expire=" + expiry;
    }

    /** The user who confirmed the QR login, or null while none has. */
    public static Long qrConfirmedBy(String qrText) {
        Matcher m = QR_ID.matcher(qrText);
        Object[] qr = m.find() ? QRS.get(m.group(1)) : null;
        return qr == null ? null : (Long) qr[3];
    }

    public static void addRecord(long userId, int type, String content) {
        User user = USERS.get(userId);
        synchronized (user) {
            user.records.add(map("type", type, "mark", (long) user.records.size() + 1, "content", content, "time", now()));
        }
    }

    public static void addUserGame(long userId, long gameId, String gameName) {
        USERS.get(userId).games.add(map("gameId", gameId, "gameName", gameName, "lastPlayTime", now()));
    }

    public static void addFriend(long userId, long friendId, int source, String message) {
        FRIENDS.put(userId + "/" + friendId, new Object[] {source, message});
    }

    public static void addTopic(long userId, String title, boolean collection) {
        User user = USERS.get(userId);
        List<Map<String, Object>> list = collection ? user.collections : user.themes;
        synchronized (user) {
            long id = NEXT_ID.getAndIncrement();
            list.add(map("id", id, "title", title, "url", HOST + "/web/forum?topic=" + id, "time", now()));
        }
    }

    // ---- helpers ----

    /** A path open to any caller with a good sign and a known (or no) app id. */
    private static void open(StandInServer s, String path, Handler h) {
        s.handle(path, r -> {
            if (!StandInServer.sign("", r.params).equals(r.param("sign"))) {
                return answer(10005, "签名错误");
            }
            if (r.intParam("appId", 0) != 0 && s.appKey(r) == null) {
                return answer(10001, "应用不存在");
            }
            return h.answer(r, null);
        });
    }

    /** A path for an account: also needs userId and its current token. */
    private static void auth(StandInServer s, String path, Handler h) {
        open(s, path, (r, none) -> {
            User user = user(r);
            if (user == null || user.token == null || !user.token.equals(r.param("token"))) {
                return answer(10004, "登录已失效，请重新登录");
            }
            synchronized (user) {
                return h.answer(r, user);
            }
        });
    }

    private static Object third(StandInServer.Request r, short platform, String prefix, String token, int refusal) {
        if (empty(token) || (r.params.containsKey("expiresIn") && r.intParam("expiresIn", 1) <= 0)) {
            return answer(refusal, "授权无效，请重新授权");
        }
        Long id = KEYS.get(prefix + token);
        boolean created = id == null;
        User user = created ? create(platform, prefix + token) : USERS.get(id);
        if (created) {
            user.nick = (platform == 1 ? "QQ用户" : platform == 2 ? "微博用户" : platform == 13 ? "微信用户" : "渠道用户") + user.id;
        }
        Map<String, Object> account = login(user, created);
        account.put("setThirdCellphone", sBindPolicy == BIND_SUGGEST && empty(user.phone));
        return loginAnswer(user, account);
    }

    private static Object send(String to, String prefix, int type) {
        if (type == 10 && !KEYS.containsKey(prefix + to)) {
            return answer(1, "该账号未注册");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        CODES.put(to, new Object[] {code, now() + CODE_MS});
        return answer(0, "验证码已发送");
    }

    private static boolean useCode(String to, String code) {
        Object[] sent = to == null ? null : CODES.get(to);
        return sent != null && (long) sent[1] >= now() && sent[0].equals(code) && CODES.remove(to) != null;
    }

    private static boolean useVerified(String account) {
        Long until = account == null ? null : VERIFIED.remove(account);
        return until != null && until >= now();
    }

    private static User create(short platform, String key) {
        User user = new User();
        user.id = NEXT_ID.getAndIncrement();
        user.platform = platform;
        user.created = now();
        user.nick = "用户" + user.id;
        USERS.put(user.id, user);
        KEYS.put(key, user.id);
        return user;
    }

    private static User find(String account) {
        if (empty(account)) {
            return null;
        }
        Long id = KEYS.get((account.contains("@") ? "email:" : "phone:") + account);
        return id == null ? null : USERS.get(id);
    }

    private static User user(StandInServer.Request r) {
        return USERS.get(longParam(r, "userId"));
    }

    /** Issues a new token (the old one goes stale) and answers the account. */
    private static Map<String, Object> login(User user, boolean created) {
        synchronized (user) {
            user.token = UUID.randomUUID().toString().replace("-", "");
            user.lastLogin = now();
            user.logins++;
            Map<String, Object> account = account(user);
            account.put("newLogin", created);
            return account;
        }
    }

    private static Map<String, Object> loginAnswer(User user, Map<String, Object> account) {
        Map<String, Object> answer = sRealNameRequired && user.idNumber == null ? answer(12005, "请先完成实名认证") : answer(0, "ok");
        answer.put("data", account);
        return answer;
    }

    private static Map<String, Object> account(User u) {
        String userName = u.email != null && u.phone == null ? u.email : u.phone != null ? u.phone : String.valueOf(u.id);
        return map("userId", u.id, "token", u.token, "userName", userName, "nick", u.nick, "platform", u.platform,
                "phone", u.phone, "email", u.email, "setPwd", u.platform == 0 && u.password == null,
                "hasPwd", u.password != null, "oversea", !empty(u.countryId) && !"1".equals(u.countryId),
                "identification", u.idNumber == null ? null : identification(u), "userGames", u.games,
                "lastLoginTime", u.lastLogin);
    }

    private static Map<String, Object> identification(User u) {
        int year = u.idNumber.length() == 18 ? Integer.parseInt(u.idNumber.substring(6, 10)) : 0;
        boolean adult = year > 0 && Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()))
                - Integer.parseInt(u.idNumber.substring(6, 14)) >= 180000;
        return map("identified", true, "adult", adult, "realName", u.realName.charAt(0) + "*",
                "idNumber", u.idNumber.substring(0, 3) + "***********" + u.idNumber.substring(u.idNumber.length() - 4),
                "countryId", u.countryId);
    }

    private static Object topics(StandInServer.Request r, boolean collections) {
        User user = USERS.get(longParam(r, "uid"));
        return user == null ? answer(10002, "用户不存在") : ok(collections ? user.collections : user.themes);
    }

    private static Object[] qr(StandInServer.Request r) {
        String text = r.param("qrText");
        Matcher m = text == null ? null : QR_ID.matcher(text);
        return m != null && text.startsWith(HOST + "/qr/qrCheck") && m.find() ? QRS.get(m.group(1)) : null;
    }

    private static String termsKey(StandInServer.Request r) {
        return r.intParam("appId", 0) + "/" + r.param("deviceId") + "/" + TERMS_VERSION;
    }

    private static String web(String page, StandInServer.Request r) {
        return HOST + "/web/" + page + "?appId=" + r.intParam("appId", 0);
    }

    private static long longParam(StandInServer.Request r, String name) {
        try {
            return Long.parseLong(r.param(name));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = answer(0, "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> answer(int code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String date(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
