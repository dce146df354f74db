/*
 * Robolectric tests of the user centre: the user tab, the profile edit screen, the order list, the
 * settings switches, the agreement pages and the about screen. Each test drives screens by
 * clicking views and waits for the asynchronous loads with waitFor. It then checks either what the
 * views show or what the server stored, read back through post. userTab fills the shared main
 * field, so any test that reads main's next started activity must call userTab first.
 */
package com.melnono.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.melnono.think.adapter.TabFragmentPagerAdapter;
import com.melnono.think.fragment.UserFragment;
import com.melnono.think.startactivity.UserXYActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

public class UserCentreTest extends AppTestBase {
    /**
     * Set only by userTab; shadowOf(main) and next(main, ...) read it, so it is null in tests that
     * never call userTab.
     */
    private MainActivity main;

    /** Opens the main screen's user tab for the signed-in user uid, waits for its userInfo and returns the tab's view. */
    private View userTab(String uid) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.userLin).performClick();
        // Takes the first UserFragment among the attached fragments; get() throws
        // NoSuchElementException if the click attached none.
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserFragment).findFirst().get().getView();
        // The test treats the name "微信用户" plus the uid as the sign that the tab has shown its
        // userInfo reply.
        waitFor(() -> text(tab, R.id.userNameTv).equals("微信用户" + uid));
        return tab;
    }

    /**
     * The cast also accepts an EditText, since it extends TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Looks up from the decor view, so any view in the activity's window is found.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void userTabAndProfileEdit() {
        String uid = newUser();
        // The profile is stored on the server before the tab opens, so the edit screen starts with
        // gradeId "3" and these four work fields already filled.
        post("user/updateUserInfo", "{\"userId\":\"" + uid + "\",\"gradeId\":\"3\",\"education\":\"本科\",\"workYear\":\"3~5年\",\"workDepartment\":\"内科\",\"workUnits\":\"市医院\"}");
        View tab = userTab(uid);
        // A new user starts with zero questions.
        assertEquals("0", text(tab, R.id.questionNumsTv));

        tab.findViewById(R.id.userLin).performClick();
        // The same intent is used to build the edit screen, so it gets the tab's extras, and later
        // to hand the result back.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity edit = Robolectric.buildActivity(UserInfoChangeActivity.class, started.intent).setup().get();
        Spinner grade = edit.findViewById(R.id.gradeSpinner), occupation = edit.findViewById(R.id.occupationSpinner);
        // The test expects gradeId "3" to be shown at spinner position 3 once both adapters are
        // set.
        waitFor(() -> grade.getAdapter() != null && occupation.getAdapter() != null && grade.getSelectedItemPosition() == 3);
        assertEquals("微信用户" + uid, text(edit, R.id.userNameTv));
        // With the profile's starting occupation the other block shows; choosing position 1 swaps
        // it for the nursing block.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.otherLin).getVisibility());
        occupation.setSelection(1);
        waitFor(() -> edit.findViewById(R.id.nursingLin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.findViewById(R.id.otherLin).getVisibility());
        ((EditText) edit.findViewById(R.id.userNameTv)).setText("小护士");
        ((EditText) edit.findViewById(R.id.schoolNameEt)).setText("护理学院");
        edit.findViewById(R.id.saveTv).performClick();
        // Waiting for finish ensures the save has reached the server before it is read back.
        waitFor(edit::isFinishing);

        JSONObject user = (JSONObject) post("user/userInfo", "{\"userId\":\"" + uid + "\"}");
        assertEquals("小护士", user.getString("username"));
        assertEquals("护理学院", user.getString("schoolName"));
        // Occupation position 1 is saved as professionalId "1", while gradeId keeps the "3" set at
        // the start.
        assertEquals("1", user.getString("professionalId"));
        assertEquals("3", user.getString("gradeId"));
        assertEquals("1", user.getString("subjectId"));
        // Joining the four work fields checks in one assert that the edit save kept what the first
        // post stored.
        assertEquals("本科 3~5年 内科 市医院", String.join(" ", user.getString("education"), user.getString("workYear"), user.getString("workDepartment"), user.getString("workUnits")));
        // Robolectric does not pass results between separately built activities, so the edit
        // screen's result is delivered to main by hand before the tab shows the new name.
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> text(tab, R.id.userNameTv).equals("小护士"));

        // opened without a profile, the screen still saves, and a work year left unchosen is sent empty
        Activity bare = Robolectric.buildActivity(UserInfoChangeActivity.class).setup().get();
        bare.findViewById(R.id.saveTv).performClick();
        waitFor(bare::isFinishing);
        // The bare screen's save is read back for the same uid.
        assertEquals("", ((JSONObject) post("user/userInfo", "{\"userId\":\"" + uid + "\"}")).getString("workYear"));
    }

    @Test
    public void userTabAsFirstPageOrLeftBeforeItsReply() {
        String uid = newUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // The adapter adds its fragments into the pager by the pager's id, so the pager must have
        // one.
        pager.setId(R.id.myViewPager);
        host.setContentView(pager);
        // UserFragment is the only page, so it loads as the first visible page without
        // MainActivity around it.
        pager.setAdapter(new TabFragmentPagerAdapter(host.getSupportFragmentManager(), List.of(new UserFragment())));
        waitFor(() -> text(pager, R.id.userNameTv).equals("微信用户" + uid));

        MMKV.defaultMMKV().encode("everyDayMessage", false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The UserFragment already exists before the user tab is clicked, so its view can be taken
        // here.
        View tab = screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserFragment).findFirst().get().getView();
        // Waits until the first page's list has loaded before switching tabs.
        waitFor(() -> ((ListView) screen.get().findViewById(R.id.secondLevelListView)).getCount() > 0);
        screen.get().findViewById(R.id.userLin).performClick();
        // The screen is torn down right after the click, before the user info reply can arrive.
        screen.pause().stop().destroy();
        // The reply that arrives after destroy must still hide the loading view.
        waitFor(() -> tab.findViewById(R.id.loadingLin).getVisibility() == View.GONE);
    }

    @Test
    public void myOrders() {
        String uid = newUser();
        // The server's answer carries the orderNum that the order row must show.
        JSONObject pay = (JSONObject) post("order/createVipOrder", "{\"vipPackId\":\"401\",\"payType\":1,\"userId\":\"" + uid + "\"}");
        userTab(uid).findViewById(R.id.myOrderLin).performClick();
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.orderLisrView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, orders.findViewById(R.id.loadingLin).getVisibility());
        String row = texts(list.getAdapter().getView(0, null, list));
        // The row text is passed as the failure message, so a failed check prints what the row
        // held.
        assertTrue(row, row.contains(pay.getString("orderNum")) && row.contains("护理学") && row.contains("X1") && row.contains("￥"));
    }

    @Test
    public void settingsAndAbout() {
        View tab = userTab(newUser());
        tab.findViewById(R.id.settingLin).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        assertSwitches(setting, R.mipmap.switch_on, R.mipmap.switch_on);
        setting.findViewById(R.id.everyDayImg).performClick();
        setting.findViewById(R.id.messageImg).performClick();
        assertSwitches(setting, R.mipmap.switch_off, R.mipmap.switch_off);
        MMKV mmkv = MMKV.defaultMMKV();
        // The default is true, so false here means the clicks stored false.
        assertFalse(mmkv.decodeBool("everyDayMessage", true));
        assertFalse(mmkv.decodeBool("umMessage", true));
        // A fresh settings screen reads the stored values back, so both switches show off.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertSwitches(setting, R.mipmap.switch_off, R.mipmap.switch_off);
        setting.findViewById(R.id.everyDayImg).performClick();
        assertSwitches(setting, R.mipmap.switch_on, R.mipmap.switch_off);
        // The default is false, so true means this click stored it.
        assertTrue(mmkv.decodeBool("everyDayMessage", false));

        // Each pair is the page title and the name of its asset html file; the loop picks which
        // link to click by the title.
        String[][] pages = {{"用户协议", "userxy"}, {"隐私政策", "userys"}};
        for (String[] page : pages) {
            setting.findViewById(page[0].equals("用户协议") ? R.id.yonghuxieyi : R.id.yinsizhengce).performClick();
            UserXYActivity xy = next(setting, UserXYActivity.class);
            assertEquals(page[0], text(xy, R.id.titleTv));
            assertEquals("file:///android_asset/" + page[1] + ".html", shadowOf((android.webkit.WebView) xy.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        // main is still alive after the settings screens, so its user tab opens the about screen.
        tab.findViewById(R.id.aboutLin).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("Think", text(about, R.id.appNameTv));
        assertEquals("版本 1.0", text(about, R.id.versionTv));
    }

    private static void assertSwitches(Activity setting, int everyDay, int message) {
        // getCreatedFromResId gives the mipmap that the drawable was loaded from, so the check
        // compares the switch image itself.
        assertEquals(everyDay, shadowOf(((ImageView) setting.findViewById(R.id.everyDayImg)).getDrawable()).getCreatedFromResId());
        assertEquals(message, shadowOf(((ImageView) setting.findViewById(R.id.messageImg)).getDrawable()).getCreatedFromResId());
    }
}
