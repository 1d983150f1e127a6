/*
 * Robolectric tests of the profile screens: the settings row leads to the profile page, whose rows
 * open the nickname and introduction editors, the birthday picker and the avatar picker. Each test
 * registers a new mobile, which leaves a token in AccountUtils, then changes a value on a screen.
 * It checks both the row shown and the value the server returns from open/user/setting. Results of
 * the editing screens reach the profile page only through driver.deliverResult, and the album and
 * uCrop results only through the shadow activity's receiveResult. done comes from AccountTest and
 * is used here to submit an editing screen.
 */
package com.welnelin.mishifeng.user;

import static com.welnelin.mishifeng.user.AccountTest.done;
import static com.welnelin.mishifeng.user.UserScreens.await;
import static com.welnelin.mishifeng.user.UserScreens.call;
import static com.welnelin.mishifeng.user.UserScreens.click;
import static com.welnelin.mishifeng.user.UserScreens.data;
import static com.welnelin.mishifeng.user.UserScreens.register;
import static com.welnelin.mishifeng.user.UserScreens.next;
import static com.welnelin.mishifeng.user.UserScreens.open;
import static com.welnelin.mishifeng.user.UserScreens.route;
import static com.welnelin.mishifeng.user.UserScreens.rowContent;
import static com.welnelin.mishifeng.user.UserScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnelin.mishifeng.AppDriver;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.publish.MediaStoreRule;
import com.welnelin.mishifeng.user.account.view.AvatarPendantActivity;
import com.welnelin.mishifeng.user.account.view.NicknameActivity;
import com.welnelin.mishifeng.user.account.view.ProfileSettingsActivity;
import com.welnelin.mishifeng.user.account.view.UserIntroductionActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

// Jobs: SettingsActivity /user/settings leading to ProfileSettingsActivity /user/profilesettings,
// NicknameActivity /user/nickname and UserIntroductionActivity /user/introduction with their
// results, the birthday picker, a new avatar from the phone's album (played by the test) cropped on
// uCrop's screen to the server's storage; AvatarPendantActivity /user/avatar-pendant.
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared by every screen helper in a test; a new one is made for each test instance.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // The Store is not kept here, because these tests read the server only through call.
        UserScreens.start();
    }

    @After
    public void tearDown() {
        UserScreens.stop();
    }

    @Test
    public void theProfileShowsTheServersValuesAndTakesEachChange() throws Exception {
        // Leaves a new, logged-in account for this mobile, whose token the next line reads.
        register("13900002005");
        String token = AccountUtils.getToken();
        // what the new user has filled in so far
        call("POST", "open/user/updateinfo", "token", token, "gender", "1", "introduction", "每周探三家店");
        Activity settings = open(driver, "/user/settings", Bundle.EMPTY);
        click(settings, R.id.tl_profile_setting);
        Activity profile = next(driver, settings, "/user/profilesettings");
        assertTrue(profile instanceof ProfileSettingsActivity);
        // The profile rows fill in from an asynchronous fetch, so the first row is awaited before
        // the others are read.
        await(driver, "the profile comes", () -> "蜂友2005".equals(rowContent(profile, R.id.tl_name)));
        assertEquals("男", rowContent(profile, R.id.tl_sex));
        // A birthday that was never set is shown as 未设置 rather than left blank.
        assertEquals("未设置", rowContent(profile, R.id.tl_birthday));
        assertEquals("每周探三家店", rowContent(profile, R.id.tl_desc));

        click(profile, R.id.tl_name);
        Activity nickname = next(driver, profile, "/user/nickname");
        assertTrue(nickname instanceof NicknameActivity);
        EditText name = nickname.findViewById(R.id.et_nickname);
        assertEquals("蜂友2005", name.getText().toString());
        name.setText("王");
        done(nickname);
        // One character is refused by the screen itself, so the toast is read at once; the
        // server's own rule is 2 to 16 characters.
        assertEquals("至少输入两个字符", ShadowToast.getTextOfLatestToast());
        name.setText("小蜂");
        done(nickname);
        // 小蜂 belongs to account 1001, so the server refuses it; the refusal shows in the caution
        // text on the screen, not as a toast.
        await(driver, "a nickname in use is refused", () -> "该昵称已被使用，换一个试试".equals(text(nickname, R.id.tv_caution)));
        name.setText("周末探店");
        done(nickname);
        // The screen finishes only after the server accepts the nickname, so finishing marks a
        // saved change.
        await(driver, "the nickname is changed", nickname::isFinishing);
        // The profile row and AccountUtils change only once the finished screen's result is handed
        // back to the profile page.
        driver.deliverResult(profile, nickname);
        assertEquals("周末探店", rowContent(profile, R.id.tl_name));
        assertEquals("周末探店", AccountUtils.getAccount().getNickname());

        click(profile, R.id.tl_desc);
        Activity intro = next(driver, profile, "/user/introduction");
        assertTrue(intro instanceof UserIntroductionActivity);
        ((EditText) intro.findViewById(R.id.et_content)).setText("每周探三家店，只写真话");
        done(intro);
        await(driver, "the introduction is changed", intro::isFinishing);
        // As with the nickname, the introduction row updates only after the result is delivered.
        driver.deliverResult(profile, intro);
        assertEquals("每周探三家店，只写真话", rowContent(profile, R.id.tl_desc));

        click(profile, R.id.tl_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from zero, so month 2 is March and the row reads 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(driver, "the birthday shows", () -> "1990-03-05".equals(rowContent(profile, R.id.tl_birthday)));

        // Read before the birthday is saved, so it is used only for the nickname and introduction,
        // which were saved earlier; the birthday is polled on its own.
        JsonObject saved = setting(token);
        await(driver, "the birthday is saved", () -> "1990-03-05".equals(setting(token).get("birthday").getAsString()));
        assertEquals("周末探店", saved.get("nickname").getAsString());
        assertEquals("每周探三家店，只写真话", saved.get("introduction").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewAvatarPickedInTheAlbumAndCroppedShowsAndIsStoredOnTheServer() throws Exception {
        register("13900002010");
        String token = AccountUtils.getToken();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so choosing the photo option goes straight to the album instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's album, which picks a picture for the app
        ResolveInfo album = new ResolveInfo();
        // Registered for ACTION_PICK on external images so the app's pick intent resolves to an
        // album activity.
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.android.gallery3d";
        album.activityInfo.name = "com.android.gallery3d.app.PickerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), album);
        // A 200 by 200 solid blue picture, so the colour of the cropped result can be recognised
        // later.
        File picked = MediaStoreRule.addPicture("face.jpg", 200, 200, Color.BLUE);
        // as on a phone, a screen the app does not declare can't be started
        shadowOf(app).checkActivities(true);

        Activity profile = open(driver, "/user/profilesettings", Bundle.EMPTY);
        await(driver, "the profile comes", () -> "蜂友2010".equals(rowContent(profile, R.id.tl_name)));
        click(profile, R.id.ll_head);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_photo).performClick();
        ShadowActivity screen = shadowOf(profile);
        // The pick is only recorded by the shadow, not run; receiveResult then answers it as the
        // album would, with the picked file's URI.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(19, pick.requestCode);
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // uCrop's own screen shows the picture, and its done action crops it to the output file
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // 69 is uCrop's request code for its crop screen, started once the picked picture comes
        // back.
        assertEquals(69, crop.requestCode);
        // The recorded crop intent is started for real so uCrop's own screen does the cropping and
        // writes the output file.
        Activity cropping = driver.open(crop.intent);
        assertTrue(cropping instanceof UCropActivity);
        UCropView frame = cropping.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The picture loads into the crop view and the done menu item appears asynchronously, so
        // both are awaited before clicking.
        await(driver, "the picture to crop shows", () -> frame.getCropImageView().getDrawable() != null
                && cropping.findViewById(com.yalantis.ucrop.R.id.menu_crop) != null);
        cropping.findViewById(com.yalantis.ucrop.R.id.menu_crop).performClick();
        await(driver, "the crop is saved", cropping::isFinishing);
        // The crop screen's result code and intent are passed back to the profile page, which then
        // uploads the cropped file.
        screen.receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());

        // The setting still points to the default bee.png until the upload lands, so the test
        // waits for it to change.
        await(driver, "the avatar is stored", () -> !setting(token).get("avatar").getAsString().endsWith("avatar/bee.png"));
        try (InputStream served = new URL(setting(token).get("avatar").getAsString()).openStream()) {
            // The file the server serves has the same bytes as uCrop's output file, so the cropped
            // file is the one uploaded, not the original picture.
            assertArrayEquals(Files.readAllBytes(Paths.get(UCrop.getOutput(crop.intent).getPath())), served.readAllBytes());
        }
        // the cropped picture (blue) is drawn in the head
        View head = profile.findViewById(R.id.iv_head);
        // The head view is drawn into a bitmap of its own size so the colour actually shown can be
        // sampled.
        Bitmap shown = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
        head.draw(new Canvas(shown));
        int middle = shown.getPixel(head.getWidth() / 2, head.getHeight() / 2);
        // The middle pixel must be near pure blue (blue above 240, red plus green under 16); the
        // margin allows for scaling and image encoding.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 240 && Color.red(middle) + Color.green(middle) < 16);
    }

    /** The user's settings on the server. */
    private static JsonObject setting(String token) {
        // Wraps the checked exception so the method can be used inside the await lambdas.
        try {
            return data(call("GET", "open/user/setting", "token", token));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aPendantOfTheUsersLevelIsWornAndAHigherOneAsksToLevelUp() throws Exception {
        register("13900002007");
        String token = AccountUtils.getToken();
        Bundle extras = new Bundle();
        // The screen is given the default avatar's URL on this server.
        extras.putString("avatar", AppDriver.server().baseUrl() + "files/avatar/bee.png");
        Activity pendants = open(driver, "/user/avatar-pendant", extras);
        assertTrue(pendants instanceof AvatarPendantActivity);
        RecyclerView grid = pendants.findViewById(R.id.recycler_pendant);
        // The four pendants come from the server asynchronously; the grid is laid out only after
        // they arrive.
        await(driver, "the pendants come", () -> grid.getAdapter().getItemCount() == 4);
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View setButton = pendants.findViewById(R.id.stv_set_pendant);

        // a new user (见习蜂, level 1) may wear the first pendant
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, setButton.getVisibility());
        assertEquals("设为头像挂件", text(pendants, R.id.stv_set_pendant));
        setButton.performClick();
        await(driver, "the pendant is worn", () -> "更换挂件成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the pendant is worn, the set button is hidden.
        assertEquals(View.GONE, setButton.getVisibility());
        assertEquals(1, AccountUtils.getAccount().getUserPendantId());
        assertTrue(AccountUtils.getAccount().getUserPendantUrl().endsWith("files/pendant/newbee.png"));
        // The server's list marks the worn pendant as selected and the second one as inactive for
        // this level-1 account.
        JsonArray list = data(call("GET", "open/user/avatarpendantlist", "token", token)).getAsJsonArray("list");
        assertTrue(list.get(0).getAsJsonObject().get("is_selected").getAsBoolean());
        assertFalse(list.get(1).getAsJsonObject().get("active").getAsBoolean());

        // the worker bee's pendant needs level 2
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The same button turns into a level-up prompt for a pendant above the user's level.
        assertEquals("去升级解锁挂件", text(pendants, R.id.stv_set_pendant));
        setButton.performClick();
        // the level page of the site
        assertTrue(route("/browser/view").getExtras().getString("url").endsWith("/honey-level"));
    }
}
