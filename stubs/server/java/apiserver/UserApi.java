/*
 * Serves the user endpoints from a Store and a UserData read from the classpath, but only imitates
 * the app's server. It never sends a text message: the codes of mobile-change steps 1 and 3 are
 * printed to standard output.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The endpoints of the user module (com.welnelin.mishifeng.user.account.api.UserApiService):
 * login by SMS code, password, WeChat or Alipay, logout, the settings and profile, password and
 * mobile changes, platform bindings and avatar pendants. The JSON keys are those of the app's
 * models in user/account/model. Verification codes are those of CommonApi's authcode endpoint.
 */
public class UserApi {
    /** login_type values of the app's login screens. */
    static final int LOGIN_CODE = 1;
    static final int LOGIN_WECHAT = 2;
    static final int LOGIN_ALIPAY = 3;
    static final int LOGIN_PASSWORD = 5;
    static final int LOGIN_ONE_KEY = 12;
    /** The purpose (type) of the codes the app asks CommonApi for: login and binding, password. */
    static final int CODE_LOGIN = 1;
    static final int CODE_PASSWORD = 14;
    /** The purposes of the codes this API sends itself while the mobile changes. */
    public static final int CODE_MOBILE_CURRENT = 101;
    public static final int CODE_MOBILE_NEW = 102;
    /** How long a confirmed current mobile allows setting a new one. */
    static final long MOBILE_CHECK_TTL_SECONDS = 10 * 60;
    static final int MIN_PASSWORD = 8;
    static final int MAX_PASSWORD = 20;
    static final int MAX_NICKNAME = 16;
    static final int MAX_INTRODUCTION = 100;
    static final String DEFAULT_AVATAR = "{base}files/avatar/bee.png";

    private final Store store;
    private final UserData data;
    /** Signs the Alipay login requests; made anew at each start. */
    private final KeyPair alipayKey;

    public UserApi(Store store) {
        this.store = store;
        this.data = UserData.fromClasspath();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void register(Router router) {
        router.post("open/user/login", this::login);
        router.post("open/user/logout", this::logout);
        router.get("open/user/setting", this::settings);
        router.get("open/common/aliloginsign", this::alipayLoginSign);
        router.post("open/user/updateinfo", this::updateInfo);
        router.post("open/user/wxbind", this::bindWeixin);
        router.post("/open/user/changepwd", this::changePassword);
        router.post("/open/user/resetmobile", this::resetMobile);
        router.post("/open/user/oauthbind", this::bindOauth);
        router.post("/open/user/oauthunbind", this::unbindOauth);
        router.get("/open/user/avatarpendantlist", this::pendants);
        router.post("/open/user/updateavatarpendant", this::updatePendant);
    }

    // ---- login ---------------------------------------------------------------------------------

    private static String requireMobile(ApiRequest req) throws ApiException {
        String mobile = req.param("mobile");
        if (mobile == null) {
            throw ApiException.badParam("请输入手机号");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw ApiException.badParam("手机号格式不正确");
        }
        return mobile;
    }

    /**
     * login_type 1: mobile and auth_code (a code of type 1; an unknown mobile registers), 5: mobile
     * and password, 2 and 3: auth_code of the WeChat or Alipay SDK (a platform user without an
     * account answers need_bind_mobile with its oauth_info), 12: the carrier token of one-key
     * login. With oauth_id and oauth_open_id a code or password login binds that platform login
     * to the account: Login.
     */
    private JsonElement login(ApiRequest req) throws ApiException {
        int type = req.requireInt("login_type");
        switch (type) {
            case LOGIN_CODE:
            case LOGIN_PASSWORD:
                return mobileLogin(req, type);
            case LOGIN_WECHAT:
                return platformLogin(req, UserData.WECHAT);
            case LOGIN_ALIPAY:
                return platformLogin(req, UserData.ALIPAY);
            case LOGIN_ONE_KEY:
                // The carrier's gateway, which turns the token into the SIM's number, can't be
                // reached from here: no token can be checked.
                throw ApiException.badParam("本机号码校验失败，请使用验证码登录");
            default:
                throw ApiException.badParam("不支持的登录方式");
        }
    }

    private JsonElement mobileLogin(ApiRequest req, int type) throws ApiException {
        String mobile = requireMobile(req);
        UserData.Pending oauth = null;
        String oauthId = req.param("oauth_id");
        if (oauthId != null) {
            oauth = data.pending(oauthId);
            if (oauth == null || !oauth.openId.equals(req.param("oauth_open_id"))) {
                throw ApiException.badParam("授权已失效，请重新授权登录");
            }
        }
        if (oauth != null) {
            // checked before the code or password, so a refused binding leaves the code unused
            Model.User holder = store.userByMobile(mobile);
            String bound = holder == null ? null : data.account(holder.id).oauth.get(oauth.platform);
            if (bound != null && !bound.equals(oauth.openId)) {
                throw ApiException.badParam("该手机号已绑定其他" + platformName(oauth.platform) + "账号");
            }
            long owner = data.userIdByOauth(oauth.platform, oauth.openId);
            if (owner != 0 && (holder == null || owner != holder.id)) {
                throw ApiException.badParam("该" + platformName(oauth.platform) + "已绑定其他账号");
            }
        }
        Model.User user;
        boolean registered = false;
        if (type == LOGIN_CODE) {
            String code = req.param("auth_code");
            if (code == null) {
                throw ApiException.badParam("请输入验证码");
            }
            if (!store.verifyAuthCode(mobile, CODE_LOGIN, code)) {
                throw ApiException.badParam("验证码错误或已过期");
            }
            synchronized (this) {
                user = store.userByMobile(mobile);
                if (user == null) {
                    user = new Model.User();
                    user.mobile = mobile;
                    user.nickname = "蜂友" + mobile.substring(7);
                    user.avatar = DEFAULT_AVATAR;
                    user.introduction = "";
                    store.addUser(user);
                    data.register(user.id);
                    registered = true;
                }
            }
        } else {
            String password = req.param("password");
            if (password == null) {
                throw ApiException.badParam("请输入密码");
            }
            user = store.userByMobile(mobile);
            if (user == null || !UserData.checkPassword(data.account(user.id), password)) {
                throw ApiException.badParam("手机号或密码错误");
            }
        }
        UserData.Account account = data.account(user.id);
        if (oauth != null) {
            if (!data.bind(account, oauth.platform, oauth.openId)) {
                throw ApiException.badParam("该" + platformName(oauth.platform) + "已绑定其他账号");
            }
            data.removePending(oauth.id);
        }
        return loginJson(req, user, store.issueToken(user.id), registered);
    }

    private JsonElement platformLogin(ApiRequest req, String platform) throws ApiException {
        String code = req.param("auth_code");
        if (code == null) {
            throw ApiException.badParam("授权失败，请重试");
        }
        UserData.Grant grant = data.redeemGrant(platform, code);
        if (grant == null) {
            throw ApiException.badParam("授权码无效或已使用，请重新授权");
        }
        long userId = data.userIdByOauth(platform, grant.openId);
        if (userId != 0) {
            Model.User user = store.user(userId);
            return loginJson(req, user, store.issueToken(userId), false);
        }
        UserData.Pending pending = data.addPending(platform, grant.openId);
        JsonObject oauth = new JsonObject();
        oauth.addProperty("id", pending.id);
        oauth.addProperty("open_id", pending.openId);
        JsonObject json = new JsonObject();
        json.addProperty("nickname", grant.nickname);
        json.addProperty("need_bind_mobile", true);
        json.add("oauth_info", oauth);
        return json;
    }

    private JsonObject loginJson(ApiRequest req, Model.User user, String token, boolean registered) {
        UserData.Account account = data.account(user.id);
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("token", token);
        json.addProperty("mobile", user.mobile);
        json.addProperty("nickname", user.nickname);
        json.addProperty("avatar", req.link(user.avatar));
        json.addProperty("level_id", store.levelOf(user));
        json.addProperty("is_register", registered);
        json.addProperty("register_time", account.registerTime);
        json.addProperty("profile_complete", profileStatus(user, account).entrySet().stream()
                .allMatch(e -> e.getValue().getAsBoolean()));
        // A new account gets the new-user gift, which the app announces.
        json.addProperty("show_benefit", registered);
        json.addProperty("need_bind_mobile", false);
        return json;
    }

    /**
     * Ends the login of the token the call carries, if any: Result. The app's logout is a POST
     * without a body, which its interceptor sends without the common params (token included), so
     * a call without a token answers success too: the app forgets its token either way.
     */
    private JsonElement logout(ApiRequest req) {
        if (req.param("token") != null) {
            store.revokeToken(req.param("token"));
        }
        return success();
    }

    private static JsonObject success() {
        JsonObject json = new JsonObject();
        json.addProperty("result", "success");
        return json;
    }

    /**
     * The signed request the Alipay SDK needs to ask the user for a login code (auth info of
     * alipay.open.auth.sdk.code.get, signed RSA2 with the server's key): the text itself.
     */
    private JsonElement alipayLoginSign(ApiRequest req) {
        UserData.Alipay alipay = data.alipay();
        Map<String, String> params = new TreeMap<>();
        params.put("apiname", "com.alipay.account.auth");
        params.put("method", "alipay.open.auth.sdk.code.get");
        params.put("app_id", alipay.appId);
        params.put("app_name", "mc");
        params.put("biz_type", "openservice");
        params.put("pid", alipay.pid);
        params.put("product_id", "APP_FAST_LOGIN");
        params.put("scope", "kuaijie");
        params.put("target_id", Long.toString(System.nanoTime(), 36));
        params.put("auth_type", "AUTHACCOUNT");
        params.put("sign_type", "RSA2");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(alipayKey.getPrivate());
            signer.update(content.toString().getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signer.sign());
            return new JsonPrimitive(content + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- settings and profile ------------------------------------------------------------------

    /** The user's profile and account security: Settings. */
    private JsonElement settings(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Account account = data.account(user.id);
        JsonObject json = new JsonObject();
        json.addProperty("mobile", user.mobile);
        json.addProperty("password_setted", account.password != null);
        json.addProperty("wechat_bind", account.oauth.containsKey(UserData.WECHAT));
        json.addProperty("alipay_bind", account.oauth.containsKey(UserData.ALIPAY));
        json.addProperty("avatar", req.link(user.avatar));
        json.addProperty("nickname", user.nickname);
        json.addProperty("gender", account.gender);
        json.addProperty("birthday", account.birthday == null ? "" : account.birthday);
        json.addProperty("introduction", user.introduction == null ? "" : user.introduction);
        return json;
    }

    /** Which profile items the user has filled in (the new-user task). */
    private JsonObject profileStatus(Model.User user, UserData.Account account) {
        JsonObject status = new JsonObject();
        status.addProperty("avatar", account.avatarSet);
        status.addProperty("nickname", account.nicknameSet);
        status.addProperty("gender", account.gender == 1 || account.gender == 2);
        status.addProperty("birthday", account.birthday != null && !account.birthday.isEmpty());
        status.addProperty("introduction", user.introduction != null && !user.introduction.isEmpty());
        return status;
    }

    /**
     * Changes the profile items sent: nickname (2 to 16 characters), introduction (up to 100),
     * gender (1 or 2), birthday (yyyy-MM-dd, not in the future), avatar (an uploaded file's key or
     * a link). is_first_complete is true for the update that completes the profile first:
     * SettingResult.
     */
    private JsonElement updateInfo(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Account account = data.account(user.id);
        Map<String, String> params = req.params();
        String nickname = params.containsKey("nickname") ? params.get("nickname").trim() : null;
        String introduction = params.containsKey("introduction") ? params.get("introduction").trim() : null;
        String gender = req.param("gender");
        String birthday = req.param("birthday");
        String avatar = req.param("avatar");
        if (nickname == null && introduction == null && gender == null && birthday == null && avatar == null) {
            throw ApiException.badParam("没有要修改的资料");
        }
        if (nickname != null) {
            int length = nickname.codePointCount(0, nickname.length());
            if (length < 2 || length > MAX_NICKNAME) {
                throw ApiException.badParam("昵称须为2-" + MAX_NICKNAME + "个字符");
            }
            Model.User other = store.users().stream().filter(u -> u.id != user.id && nickname.equals(u.nickname))
                    .findFirst().orElse(null);
            if (other != null) {
                throw ApiException.badParam("该昵称已被使用，换一个试试");
            }
        }
        if (introduction != null && introduction.codePointCount(0, introduction.length()) > MAX_INTRODUCTION) {
            throw ApiException.badParam("个人描述不能超过" + MAX_INTRODUCTION + "字");
        }
        int genderValue = 0;
        if (gender != null) {
            genderValue = "1".equals(gender) ? 1 : "2".equals(gender) ? 2 : 0;
            if (genderValue == 0) {
                throw ApiException.badParam("参数 gender 无效");
            }
        }
        if (birthday != null) {
            try {
                if (LocalDate.parse(birthday).isAfter(LocalDate.now(Store.CHINA))) {
                    throw ApiException.badParam("生日不能晚于今天");
                }
            } catch (DateTimeParseException e) {
                throw ApiException.badParam("生日格式不正确");
            }
        }
        synchronized (data) {
            if (nickname != null) {
                user.nickname = nickname;
                account.nicknameSet = true;
            }
            if (introduction != null) {
                user.introduction = introduction;
            }
            if (genderValue != 0) {
                account.gender = genderValue;
            }
            if (birthday != null) {
                account.birthday = birthday;
            }
            if (avatar != null) {
                user.avatar = store.imageLink(avatar);
                account.avatarSet = true;
            }
            JsonObject status = profileStatus(user, account);
            boolean complete = status.entrySet().stream().allMatch(e -> e.getValue().getAsBoolean());
            boolean first = complete && !account.profileCompleted;
            account.profileCompleted |= complete;
            JsonObject json = new JsonObject();
            json.addProperty("result", "success");
            json.add("profile_status", status);
            json.addProperty("is_first_complete", first);
            return json;
        }
    }

    // ---- password and mobile -------------------------------------------------------------------

    /**
     * change_type 1: auth_code (a code of type 14 sent to the user's mobile), 2: old_password;
     * password (8 to 20 characters) and dbl_password the same: Result.
     */
    private JsonElement changePassword(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Account account = data.account(user.id);
        int type = req.requireInt("change_type");
        String password = req.params().get("password");
        if (password == null || password.length() < MIN_PASSWORD || password.length() > MAX_PASSWORD) {
            throw ApiException.badParam("密码须为" + MIN_PASSWORD + "-" + MAX_PASSWORD + "位");
        }
        if (!password.equals(req.params().get("dbl_password"))) {
            throw ApiException.badParam("两次输入的密码不一致");
        }
        if (type == 1) {
            String code = req.param("auth_code");
            if (code == null || !store.verifyAuthCode(user.mobile, CODE_PASSWORD, code)) {
                throw ApiException.badParam("验证码错误或已过期");
            }
        } else if (type == 2) {
            if (account.password == null) {
                throw ApiException.badParam("尚未设置密码，请通过手机号设置");
            }
            if (!UserData.checkPassword(account, req.param("old_password"))) {
                throw ApiException.badParam("原密码错误");
            }
        } else {
            throw ApiException.badParam("参数 change_type 无效");
        }
        data.setPassword(account, password);
        return success();
    }

    /**
     * Changes the mobile in four steps: 1 sends a code to the current mobile, 2 checks it (mobile
     * and captcha), 3 sends a code to the new mobile, 4 checks that and makes it the account's
     * mobile, ending the account's logins. Steps 1 and 3 need the slide check's afs_session_id;
     * steps 3 and 4 a current mobile confirmed in the last ten minutes: Result.
     */
    private JsonElement resetMobile(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Account account = data.account(user.id);
        int step = req.requireInt("step");
        String mobile = requireMobile(req);
        boolean current = step == 1 || step == 2;
        if (step < 1 || step > 4) {
            throw ApiException.badParam("参数 step 无效");
        }
        if (current && !mobile.equals(user.mobile)) {
            throw ApiException.badParam("手机号与当前绑定的手机号不一致");
        }
        if (!current) {
            if (Store.now() - account.mobileCheckedAt > MOBILE_CHECK_TTL_SECONDS) {
                throw ApiException.badParam("请先验证当前手机号");
            }
            if (mobile.equals(user.mobile)) {
                throw ApiException.badParam("新手机号不能与当前手机号相同");
            }
            if (store.userByMobile(mobile) != null) {
                throw ApiException.badParam("该手机号已注册，请更换");
            }
        }
        int purpose = current ? CODE_MOBILE_CURRENT : CODE_MOBILE_NEW;
        if (step == 1 || step == 3) {
            if (req.param("afs_session_id") == null) {
                throw ApiException.badParam("请先完成滑动验证");
            }
            Model.AuthCode code = store.createAuthCode(mobile, purpose);
            if (code == null) {
                throw new ApiException(ApiException.TOO_FREQUENT,
                        "验证码发送太频繁，请" + Store.AUTH_CODE_RESEND_SECONDS + "秒后再试");
            }
            // This print is where the code goes, unlike a real server, which texts it to the
            // mobile. Whoever runs steps 2 and 4 must read the code from this log line.
            System.out.println("[authcode] " + mobile + " type " + purpose + ": " + code.code);
            return success();
        }
        String code = req.param("captcha");
        if (code == null || !store.verifyAuthCode(mobile, purpose, code)) {
            throw ApiException.badParam("验证码错误或已过期");
        }
        if (step == 2) {
            account.mobileCheckedAt = Store.now();
        } else {
            synchronized (this) {
                if (store.userByMobile(mobile) != null) {
                    throw ApiException.badParam("该手机号已注册，请更换");
                }
                user.mobile = mobile;
            }
            account.mobileCheckedAt = 0;
            store.revokeTokens(user.id);
        }
        return success();
    }

    // ---- platform bindings ---------------------------------------------------------------------

    private static String platform(int type) throws ApiException {
        if (type == LOGIN_WECHAT) {
            return UserData.WECHAT;
        }
        if (type == LOGIN_ALIPAY) {
            return UserData.ALIPAY;
        }
        throw ApiException.badParam("不支持的绑定类型");
    }

    private static String platformName(String platform) {
        return UserData.WECHAT.equals(platform) ? "微信" : "支付宝";
    }

    /** Binds the platform user of the SDK's auth_code to the caller's account; the grant. */
    private UserData.Grant bind(ApiRequest req, String platform) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Account account = data.account(user.id);
        if (account.oauth.containsKey(platform)) {
            throw ApiException.badParam("已绑定" + platformName(platform) + "，请先解绑");
        }
        String code = req.param("auth_code");
        UserData.Grant grant = code == null ? null : data.redeemGrant(platform, code);
        if (grant == null) {
            throw ApiException.badParam("授权码无效或已使用，请重新授权");
        }
        if (!data.bind(account, platform, grant.openId)) {
            throw ApiException.badParam("该" + platformName(platform) + "已绑定其他账号");
        }
        return grant;
    }

    /** bind_type 2 (WeChat) or 3 (Alipay) with the SDK's auth_code: Result. */
    private JsonElement bindOauth(ApiRequest req) throws ApiException {
        bind(req, platform(req.requireInt("bind_type")));
        return success();
    }

    /** The web pages' WeChat binding (bind_type 2, auth_code): the WeChat user bound (Weixin). */
    private JsonElement bindWeixin(ApiRequest req) throws ApiException {
        if (req.intParam("bind_type", LOGIN_WECHAT) != LOGIN_WECHAT) {
            throw ApiException.badParam("不支持的绑定类型");
        }
        UserData.Grant grant = bind(req, UserData.WECHAT);
        JsonObject json = new JsonObject();
        json.addProperty("open_id", grant.openId);
        json.addProperty("nickname", grant.nickname);
        return json;
    }

    /** unbind_type 2 (WeChat) or 3 (Alipay): Result. */
    private JsonElement unbindOauth(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        String platform = platform(req.requireInt("unbind_type"));
        UserData.Account account = data.account(user.id);
        synchronized (data) {
            if (account.oauth.remove(platform) == null) {
                throw ApiException.badParam("尚未绑定" + platformName(platform));
            }
        }
        return success();
    }

    // ---- avatar pendants -----------------------------------------------------------------------

    /** The pendants, each active from its level on, the one worn selected: Page of PendantModel. */
    private JsonElement pendants(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Account account = data.account(user.id);
        int level = store.levelOf(user);
        List<UserData.Pendant> pendants = data.pendants();
        return Paging.of(req, 20).page(pendants, p -> p.id, p -> {
            JsonObject json = new JsonObject();
            json.addProperty("id", p.id);
            json.addProperty("title", p.title);
            json.addProperty("pic", req.link(p.pic));
            json.addProperty("pic_view", req.link(p.picView));
            json.addProperty("pic_forbidden", req.link(p.picForbidden));
            json.addProperty("width", p.width);
            json.addProperty("height", p.height);
            json.addProperty("row_status", 1);
            json.addProperty("active", level >= p.level);
            json.addProperty("is_selected", account.pendantId == p.id);
            return json;
        });
    }

    /** Wears the pendant avatar_pendant_id, if the user's level reaches it: its picture. */
    private JsonElement updatePendant(ApiRequest req) throws ApiException {
        Model.User user = req.requireUser();
        UserData.Pendant pendant = data.pendant(req.requireInt("avatar_pendant_id"));
        if (pendant == null) {
            throw ApiException.notFound("挂件不存在");
        }
        if (store.levelOf(user) < pendant.level) {
            throw ApiException.badParam("等级不足，升级后才能使用该挂件");
        }
        synchronized (data) {
            data.account(user.id).pendantId = pendant.id;
            user.avatarPendantPic = pendant.pic;
        }
        return new JsonPrimitive(req.link(pendant.pic));
    }
}
