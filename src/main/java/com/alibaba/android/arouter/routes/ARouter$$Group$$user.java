/*
 * Registers seventeen user-group routes in the caller's map, each an ACTIVITY RouteMeta with group
 * "user", a null parameter-type map, priority -1 and extra Integer.MIN_VALUE. In every entry but
 * the first, the stored path equals the map key. In the first, the key keeps capitals that the
 * stored path drops. loadInto only adds to the map, replacing any value already held under the
 * same key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.welnelin.mishifeng.user.account.view.AccountSecurityActivity;
import com.welnelin.mishifeng.user.account.view.AvatarPendantActivity;
import com.welnelin.mishifeng.user.account.view.BindPhoneActivity;
import com.welnelin.mishifeng.user.account.view.FeedbackActivity;
import com.welnelin.mishifeng.user.account.view.LoginNewActivity;
import com.welnelin.mishifeng.user.account.view.NicknameActivity;
import com.welnelin.mishifeng.user.account.view.OneKeyLoginActivity;
import com.welnelin.mishifeng.user.account.view.PasswordSettingActivity;
import com.welnelin.mishifeng.user.account.view.ProfileSettingsActivity;
import com.welnelin.mishifeng.user.account.view.PwdOlderActivity;
import com.welnelin.mishifeng.user.account.view.PwdPhoneActivity;
import com.welnelin.mishifeng.user.account.view.SettingsActivity;
import com.welnelin.mishifeng.user.account.view.UpdateMobileActivity;
import com.welnelin.mishifeng.user.account.view.UserIntroductionActivity;
import com.welnelin.mishifeng.user.account.view.VerifyCodeActivity;
import com.welnelin.mishifeng.user.coupon.view.MyCouponListActivity;
import com.welnelin.mishifeng.user.coupon.view.MyCouponListHistoryActivity;

import java.util.Map;

public class ARouter$$Group$$user implements IRouteGroup {
  /**
   * Load route meta data into input
   *
   * @param atlas input
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key "/user/PwdPhone" and the RouteMeta path "/user/pwdphone" differ in case, and String
    // keys match case-sensitively. A map lookup finds this entry only through the capitalised key,
    // while code that reads the RouteMeta's path sees the lowercase form.
    atlas.put("/user/PwdPhone", RouteMeta.build(RouteType.ACTIVITY, PwdPhoneActivity.class, "/user/pwdphone", "user", null, -1, -2147483648));
    // This entry and "/user/bindphone", "/user/updatemobile" and "/user/verifycode" each map to a
    // distinct class, and no two keys in this group share a target class.
    atlas.put("/user/accountsecurity", RouteMeta.build(RouteType.ACTIVITY, AccountSecurityActivity.class, "/user/accountsecurity", "user", null, -1, -2147483648));
    atlas.put("/user/avatar-pendant", RouteMeta.build(RouteType.ACTIVITY, AvatarPendantActivity.class, "/user/avatar-pendant", "user", null, -1, -2147483648));
    atlas.put("/user/bindphone", RouteMeta.build(RouteType.ACTIVITY, BindPhoneActivity.class, "/user/bindphone", "user", null, -1, -2147483648));
    // The two coupon routes use hyphenated keys, as does "/user/avatar-pendant". The rest of this
    // group runs its words together in lowercase, so lookups must match each exact spelling.
    atlas.put("/user/coupon-history", RouteMeta.build(RouteType.ACTIVITY, MyCouponListHistoryActivity.class, "/user/coupon-history", "user", null, -1, -2147483648));
    atlas.put("/user/coupon-list", RouteMeta.build(RouteType.ACTIVITY, MyCouponListActivity.class, "/user/coupon-list", "user", null, -1, -2147483648));
    atlas.put("/user/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/user/feedback", "user", null, -1, -2147483648));
    atlas.put("/user/introduction", RouteMeta.build(RouteType.ACTIVITY, UserIntroductionActivity.class, "/user/introduction", "user", null, -1, -2147483648));
    // "/user/login" and "/user/onekeylogin" are separate routes to different classes, and which
    // one opens depends only on the path the caller builds.
    atlas.put("/user/login", RouteMeta.build(RouteType.ACTIVITY, LoginNewActivity.class, "/user/login", "user", null, -1, -2147483648));
    atlas.put("/user/nickname", RouteMeta.build(RouteType.ACTIVITY, NicknameActivity.class, "/user/nickname", "user", null, -1, -2147483648));
    atlas.put("/user/onekeylogin", RouteMeta.build(RouteType.ACTIVITY, OneKeyLoginActivity.class, "/user/onekeylogin", "user", null, -1, -2147483648));
    // "/user/passwordsetting", "/user/pwdolder" and "/user/PwdPhone" are three distinct keys with
    // distinct classes, and only the last has capitals in its key.
    atlas.put("/user/passwordsetting", RouteMeta.build(RouteType.ACTIVITY, PasswordSettingActivity.class, "/user/passwordsetting", "user", null, -1, -2147483648));
    atlas.put("/user/profilesettings", RouteMeta.build(RouteType.ACTIVITY, ProfileSettingsActivity.class, "/user/profilesettings", "user", null, -1, -2147483648));
    atlas.put("/user/pwdolder", RouteMeta.build(RouteType.ACTIVITY, PwdOlderActivity.class, "/user/pwdolder", "user", null, -1, -2147483648));
    atlas.put("/user/settings", RouteMeta.build(RouteType.ACTIVITY, SettingsActivity.class, "/user/settings", "user", null, -1, -2147483648));
    atlas.put("/user/updatemobile", RouteMeta.build(RouteType.ACTIVITY, UpdateMobileActivity.class, "/user/updatemobile", "user", null, -1, -2147483648));
    atlas.put("/user/verifycode", RouteMeta.build(RouteType.ACTIVITY, VerifyCodeActivity.class, "/user/verifycode", "user", null, -1, -2147483648));
  }
}
