package apiserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The user module's own records, seeded from seed-user.json: what the accounts keep beside the
 * shared users (password, gender, birthday, registration, WeChat and Alipay bindings, the pendant
 * worn), the avatar pendants, and the sign-in platforms' side: the codes their SDKs hand the app
 * (oauth_grants, each good once, as the platforms' codes are) and the platform logins still
 * waiting for a phone. Every method is synchronized.
 */
final class UserData {
    static final String WECHAT = "wechat";
    static final String ALIPAY = "alipay";
    private static final int PBKDF2_ITERATIONS = 10000;

    /** The seed file. */
    static class Seed {
        List<Account> accounts = new ArrayList<>();
        List<Pendant> pendants = new ArrayList<>();
        List<Grant> oauthGrants = new ArrayList<>();
        Alipay alipay;
    }

    /**
     * What an account keeps beside its user. password is "pbkdf2$iterations$salt$hash" (base64
     * PBKDF2-HMAC-SHA256) or null when none was set; gender 1 male, 2 female, 0 not set.
     * nicknameSet and avatarSet say the user replaced the defaults of the registration.
     */
    static class Account {
        long userId;
        String password;
        int gender;
        String birthday;
        long registerTime;
        boolean nicknameSet = true;
        boolean avatarSet = true;
        /** The profile was reported complete once (is_first_complete). */
        boolean profileCompleted;
        int pendantId;
        /** Platform ("wechat", "alipay") to the user's open id there. */
        Map<String, String> oauth = new LinkedHashMap<>();
        /** When the current mobile was last confirmed by a code (changing the mobile). */
        long mobileCheckedAt;
    }

    /** An avatar pendant; users of the level or above may wear it. */
    static class Pendant {
        int id;
        String title;
        String pic;
        String picView;
        String picForbidden;
        int width;
        int height;
        int level;
    }

    /** A code a platform's SDK hands the app, and the platform's user it stands for. */
    static class Grant {
        String platform;
        String code;
        String openId;
        String nickname;
        boolean used;
    }

    static class Alipay {
        String appId;
        String pid;
    }

    /** A platform login that has no account yet: a phone must be bound to it. */
    static class Pending {
        String id;
        String platform;
        String openId;
    }

    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Pending> pending = new LinkedHashMap<>();

    private UserData(Seed seed) {
        this.seed = seed;
        for (Account account : seed.accounts) {
            accounts.put(account.userId, account);
        }
    }

    static UserData fromClasspath() {
        try (InputStream in = UserData.class.getResourceAsStream("/seed-user.json")) {
            if (in == null) {
                throw new IllegalStateException("seed-user.json is not on the class path");
            }
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            return new UserData(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed-user.json", e);
        }
    }

    /** The account of a user; a user of the shared seed without one gets the defaults. */
    synchronized Account account(long userId) {
        return accounts.computeIfAbsent(userId, id -> {
            Account account = new Account();
            account.userId = id;
            return account;
        });
    }

    /** The account of a user who registers now, with the registration's nickname and avatar. */
    synchronized Account register(long userId) {
        Account account = new Account();
        account.userId = userId;
        account.registerTime = Store.now();
        account.nicknameSet = false;
        account.avatarSet = false;
        accounts.put(userId, account);
        return account;
    }

    /** The user bound to the platform's open id, or 0. */
    synchronized long userIdByOauth(String platform, String openId) {
        for (Account account : accounts.values()) {
            if (openId.equals(account.oauth.get(platform))) {
                return account.userId;
            }
        }
        return 0;
    }

    /** Binds the platform's open id to the account; false when it is bound elsewhere already. */
    synchronized boolean bind(Account account, String platform, String openId) {
        long owner = userIdByOauth(platform, openId);
        if (owner != 0 && owner != account.userId) {
            return false;
        }
        account.oauth.put(platform, openId);
        return true;
    }

    /** The platform's answer to a code of its SDK; a code is good once. Null when unknown or used. */
    synchronized Grant redeemGrant(String platform, String code) {
        for (Grant grant : seed.oauthGrants) {
            if (grant.platform.equals(platform) && grant.code.equals(code) && !grant.used) {
                grant.used = true;
                return grant;
            }
        }
        return null;
    }

    synchronized Pending addPending(String platform, String openId) {
        Pending login = new Pending();
        login.id = randomHex(12);
        login.platform = platform;
        login.openId = openId;
        pending.put(login.id, login);
        return login;
    }

    synchronized Pending pending(String id) {
        return pending.get(id);
    }

    synchronized void removePending(String id) {
        pending.remove(id);
    }

    synchronized List<Pendant> pendants() {
        return new ArrayList<>(seed.pendants);
    }

    synchronized Pendant pendant(int id) {
        for (Pendant pendant : seed.pendants) {
            if (pendant.id == id) {
                return pendant;
            }
        }
        return null;
    }

    synchronized Alipay alipay() {
        return seed.alipay;
    }

    // ---- passwords -----------------------------------------------------------------------------

    synchronized void setPassword(Account account, String password) {
        account.password = hash(password, randomHex(8), PBKDF2_ITERATIONS);
    }

    static boolean checkPassword(Account account, String password) {
        String stored = account.password;
        if (stored == null || password == null) {
            return false;
        }
        String[] parts = stored.split("\\$");
        if (parts.length != 4 || !"pbkdf2".equals(parts[0])) {
            return false;
        }
        String computed = hash(password, parts[2], Integer.parseInt(parts[1]));
        return MessageDigest.isEqual(computed.getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String password, String salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return "pbkdf2$" + iterations + "$" + salt + "$" + Base64.getEncoder().encodeToString(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
