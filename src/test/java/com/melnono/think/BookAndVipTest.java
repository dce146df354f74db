/*
 * Robolectric tests that drive the book screens and the VIP purchase flow against the backend
 * reached through post(...). Each test registers a user with newUser() and then builds an activity
 * directly or follows the intent it started with next(...). The first group covers reading:
 * chapters lead to sections, sections lead to the reading page, and reading time builds up. The
 * second group covers VIP-only content, which raises a purchase popup, then a package popup, then
 * VipOrderActivity, where WeChat and Alipay results decide whether the order screen closes. The
 * helpers read the latest Robolectric popup and reach the private fields inTime and mHandler by
 * reflection, so the tests depend on those field names.
 */
package com.melnono.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnono.think.adapter.TabFragmentPagerAdapter;
import com.melnono.think.entity.VipPackBySubject;
import com.melnono.think.fragment.BookFragment;
import com.melnono.think.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BookAndVipTest extends AppTestBase {

    @Test
    public void booksChaptersSectionsAndReadingTime() throws Exception {
        String uid = newUser();
        // Clicking bookLin switches MainActivity to the book tab, which fills myReportListView
        // with the chapters of the user's subject.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bookLin).performClick();
        ListView chapters = main.findViewById(R.id.myReportListView);
        // The texts of the list's parent also take in the header (subject, book title and "章节目录"),
        // not just the chapter rows.
        waitFor(() -> texts((View) chapters.getParent()).contains("护理学\n护理学必备考点\n章节目录\n基础护理\n内科护理"));

        chapters.performItemClick(null, 0, 0);
        BookSectionListActivity sections = next(main, BookSectionListActivity.class);
        ListView list = sections.findViewById(R.id.listView);
        waitFor(() -> texts(list).contains("生命体征要点\n未读\n给药护理要点\n未读"));

        list.performItemClick(null, 0, 0);
        BookInfoActivity info = next(sections, BookInfoActivity.class);
        TextView context = info.findViewById(R.id.contextTv);
        // The reading page loads its content asynchronously, so the test waits for a known phrase
        // before checking the title.
        waitFor(() -> context.getText().toString().contains("腋温测量10分钟"));
        assertEquals("生命体征要点", ((TextView) info.findViewById(R.id.titleTv)).getText().toString());
        Field inTime = field(BookInfoActivity.class, "inTime");
        // Moving inTime back by 120000 ms makes the page look open for 2 minutes, so the pause
        // that follows reports 2 and the server's cumulativeDuration for the first section becomes
        // "2".
        inTime.setLong(info, inTime.getLong(info) - 120000);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
        waitFor(() -> "2".equals(sectionList(uid).getJSONObject(0).getString("cumulativeDuration")));
        // Request code 1000 with RESULT_CANCELED stands for coming back from the reading page,
        // which makes the section list reload and show "累计阅读：0小时2分".
        shadowOf(sections).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);
        waitFor(() -> texts(list).contains("生命体征要点\n累计阅读：0小时2分"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info); // a minute more, counted from the resume
        // A further 60000 ms after the resume gives 1 minute, and the total of 3 shows that the
        // second pause adds to the stored 2 rather than replacing it.
        inTime.setLong(info, inTime.getLong(info) - 60000);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
        waitFor(() -> "3".equals(sectionList(uid).getJSONObject(0).getString("cumulativeDuration")));
    }

    @Test
    public void bookTabAsFirstPageLoadsOnceItsViewIsMade() {
        newUser();
        // A plain FragmentActivity hosts the pager, so no MainActivity tab logic can trigger the
        // load.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.myViewPager);
        host.setContentView(pager);
        // BookFragment is the only and first page, so no tab switch ever happens, and the chapter
        // texts can appear only if the fragment loads by itself once its view exists.
        pager.setAdapter(new TabFragmentPagerAdapter(host.getSupportFragmentManager(), List.of(new BookFragment())));
        waitFor(() -> texts(pager).contains("护理学\n护理学必备考点\n章节目录\n基础护理\n内科护理"));
    }

    @Test
    public void vipSectionBoughtWithUnpaidWeChatAndAlipayKeepsGate() throws Exception {
        String uid = newUser();
        // These extras point the section list at chapter 93 of book 91 in subject 1, the same ids
        // that sectionList(...) asks the server about.
        BookSectionListActivity sections = Robolectric.buildActivity(BookSectionListActivity.class, new Intent()
                .putExtra("title", "基础护理").putExtra("id", "93").putExtra("bbkdSubjectId", "1").putExtra("bbkdBookId", "91")).setup().get();
        ListView list = sections.findViewById(R.id.listView);
        // Waiting for both rows and for the loading view to hide ensures the click lands on loaded
        // data; row 1 is the VIP-only section.
        waitFor(() -> list.getCount() == 2 && sections.findViewById(R.id.loadingLin).getVisibility() == View.GONE);
        // Position 1 raises the membership popup instead of starting BookInfoActivity.
        list.performItemClick(null, 1, 1);
        PopupWindow open = popup();
        assertTrue(texts(open.getContentView()).contains("开通护理智库VIP会员，可练习所有护理学会员专属试题"));
        open.getContentView().findViewById(R.id.vipPurchaseTv).performClick();
        // The latest popup changes once the package popup has replaced the membership one.
        waitFor(() -> latest() != open);
        View packs = popup().getContentView();
        // Buying with no package chosen only shows a toast; selecting position 0 first makes the
        // next click start VipOrderActivity.
        packs.findViewById(R.id.buyVipTv).performClick();
        assertEquals("请选择需要购买的套餐", ShadowToast.getTextOfLatestToast());
        ((ListView) packs.findViewById(R.id.vipPackageListView)).performItemClick(null, 0, 0);
        packs.findViewById(R.id.buyVipTv).performClick();

        VipOrderActivity order = next(sections, VipOrderActivity.class);
        // Package 0 for this subject is shown as the monthly card at ￥39.
        assertTrue(texts(order.getWindow().getDecorView()).contains("护理学月卡\n￥39"));
        // Paying before choosing WeChat or Alipay is refused with a toast.
        order.findViewById(R.id.payTv).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.wechatLin).performClick();
        order.findViewById(R.id.payTv).performClick();
        // Under test the WeChat pay screen reports an unfinished payment and closes itself at
        // once.
        WXPayEntryActivity wx = next(order, WXPayEntryActivity.class);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());

        // The handler is wrapped so that every message object is recorded before the screen's own
        // handler deals with it; the order screen's behaviour stays the same, and the Alipay
        // answer can be inspected.
        Field field = field(VipOrderActivity.class, "mHandler");
        Handler own = (Handler) read(order, "mHandler");
        List<Object> answers = new ArrayList<>();
        field.set(order, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.obj);
                own.handleMessage(msg);
            }
        });
        order.findViewById(R.id.alipayLin).performClick();
        order.findViewById(R.id.payTv).performClick();
        // Exactly one answer arrives for the single Alipay attempt.
        waitFor(() -> answers.size() == 1);
        assertEquals("6001", ((Map<?, ?>) answers.get(0)).get("resultStatus"));
        // The unfinished Alipay answer leaves the order screen open.
        assertFalse(order.isFinishing());

        // One record exists per pay attempt, each with status 0, in the order the server lists
        // them.
        JSONArray orders = (JSONArray) post("user/getUserVipOrderRecord", "{\"userId\":\"" + uid + "\"}");
        assertEquals("2|0 1|0", orders.stream().map(o -> ((JSONObject) o).getString("payTypeId") + "|" + ((JSONObject) o).getString("status"))
                .collect(Collectors.joining(" ")));
        // The subject's purchase value stays "3" after both unpaid attempts.
        assertEquals("3", ((JSONArray) post("bibeikaodian/getbbkdList", "{\"userId\":\"" + uid + "\"}")).getJSONObject(0).getString("purchase"));
        order.finish();
        // Request code 1002 stands for coming back from the order screen, which reloads the
        // section list.
        shadowOf(sections).callOnActivityResult(1002, Activity.RESULT_CANCELED, null);
        waitFor(() -> sections.findViewById(R.id.loadingLin).getVisibility() == View.GONE);
        // Clicking the VIP row again must show a new popup and start nothing, proving the gate
        // still holds.
        PopupWindow before = latest();
        list.performItemClick(null, 1, 1);
        assertNotSame(before, popup());
        assertTrue(texts(popup().getContentView()).contains("可练习所有护理学会员专属试题"));
        assertNull(shadowOf(sections).getNextStartedActivity());
    }

    @Test
    public void vipQuestionOpensPurchasePopup() throws Exception {
        newUser();
        // This opens the practice list for outline 11, paper type 21 and paper 31.
        QuestionListActivity questions = Robolectric.buildActivity(QuestionListActivity.class, new Intent().putExtra("outlineId", "11")
                .putExtra("paperTypeId", "21").putExtra("paperId", "31").putExtra("title", "基础护理学练习")).setup().get();
        ViewPager pager = questions.findViewById(R.id.questionViewPage);
        // The pager count and examList are both awaited, because the gate check reads examList.
        waitFor(() -> pager.getAdapter().getCount() == 10 && !((List<?>) read(questions, "examList")).isEmpty());
        // Item 7 raises no popup; item 8 is the first page that raises the purchase popup.
        pager.setCurrentItem(7, false);
        assertNull(latest());
        pager.setCurrentItem(8, false);
        PopupWindow scrolled = popup();
        assertTrue(texts(scrolled.getContentView()).contains("可练习所有护理学会员专属试题"));
        scrolled.dismiss();
        // After the popup is dismissed, pressing next on the gated page shows a fresh popup
        // instead of moving on or closing the screen.
        questions.findViewById(R.id.nextLin).performClick();
        PopupWindow next = popup();
        assertNotSame(scrolled, next);
        assertFalse(questions.isFinishing());

        next.getContentView().findViewById(R.id.vipPurchaseTv).performClick();
        waitFor(() -> latest() != next);
        View packs = popup().getContentView();
        ListView packList = packs.findViewById(R.id.vipPackageListView);
        // This subject offers two packages, and position 1 is the quarterly card at ￥99.
        assertEquals(2, packList.getCount());
        packList.performItemClick(null, 1, 1);
        packs.findViewById(R.id.buyVipTv).performClick();
        VipOrderActivity order = next(questions, VipOrderActivity.class);
        assertTrue(texts(order.getWindow().getDecorView()).contains("护理学季卡\n￥99"));
    }

    @Test
    public void paidAnswersCloseOrderScreen() throws Exception {
        newUser();
        VipOrderActivity wxOrder = order();
        // A WeChat pay response with error code 0 means success, so building the entry activity
        // finishes the open order screen.
        Intent paid = new Intent().putExtra(IWXAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(IWXAPI.EXTRA_ERR_CODE, 0);
        Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
        assertTrue(wxOrder.isFinishing());

        VipOrderActivity aliOrder = order();
        ((Handler) read(aliOrder, "mHandler")).obtainMessage(1, Map.of("resultStatus", "9000", "result", "")).sendToTarget();
        waitFor(aliOrder::isFinishing);
    }

    /**
     * The first package the server returns for subject 1 is used as the "order" extra.
     */
    private static VipOrderActivity order() {
        JSONArray packs = (JSONArray) post("order/getVipPackBySubject", "{\"subjectId\":\"1\"}");
        Intent intent = new Intent().putExtra("order", packs.getJSONObject(0).toJavaObject(VipPackBySubject.class));
        return Robolectric.buildActivity(VipOrderActivity.class, intent).setup().get();
    }

    /**
     * Returns Robolectric's most recent popup for the app, or null if none has been shown.
     */
    private static PopupWindow latest() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Fails unless a popup exists and is currently showing.
     */
    private static PopupWindow popup() {
        PopupWindow window = latest();
        assertTrue(window != null && window.isShowing());
        return window;
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, not inherited ones.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Reflection failures become AssertionError, so lambdas passed to waitFor can call this
     * without checked exceptions.
     */
    private static Object read(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The request asks about the same chapter, book and subject as the section test's intent;
     * entry 0 is the section that was read.
     */
    private static JSONArray sectionList(String uid) {
        return (JSONArray) post("bibeikaodian/getbbkdSectionList", new JSONObject().fluentPut("bbkdChapterId", "93")
                .fluentPut("bbkdBookId", "91").fluentPut("bbkdSubjectId", "1").fluentPut("userId", uid).toJSONString());
    }
}
