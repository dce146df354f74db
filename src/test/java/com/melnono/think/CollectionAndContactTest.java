/*
 * Robolectric tests for the contact screen, the collection screen and the error report, with each
 * test seeding the server through collect(...), answer(...) or post(...). The contact test creates
 * a question and a reply, then checks what is shown and what is kept after the user replies.
 * CollectionActivity keeps three pages in its private viewList field: all collections, today's
 * errors and earlier errors. The tests switch between them with the tab views and reach each
 * page's list through page(...). Other tests check removal, rows with missing fields, paging with
 * a failed load, and the path from subject to chapter to weak points in the report. row(...)
 * scrolls a list to a position and returns the laid-out child, because only visible rows exist as
 * views.
 */
package com.melnono.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.melnono.think.entity.QuestionBanksList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class CollectionAndContactTest extends AppTestBase {

    @Test
    public void contactShowsMyQuestionItsRepliesAndKeepsMyReply() {
        String uid = newUser();
        // A reply posted with userId "0" is shown as coming from the teacher (老师); the user's own
        // entries are shown as 我.
        String qid = ((JSONObject) post("onlinequestion/createQuestion", "{\"userId\":\"" + uid + "\",\"title\":\"偏瘫测血压\",\"contextText\":\"应测哪一侧？\"}")).getString("id");
        post("onlinequestion/replyQuestion", "{\"userId\":\"0\",\"questionId\":\"" + qid + "\",\"context\":\"测健侧上肢\"}");
        Activity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView records = contact.findViewById(R.id.recordListView), replies = contact.findViewById(R.id.replyListView);
        // The adapter is set only once the records load, so the test waits for it before counting
        // the single question.
        waitFor(() -> records.getAdapter() != null);
        assertEquals(1, records.getAdapter().getCount());
        assertTrue(texts(row(records, 0)).contains("偏瘫测血压"));
        // Selecting the record loads its thread: the question's own text comes first, then the
        // teacher's reply.
        records.performItemClick(row(records, 0), 0, 0);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
        assertEquals("我\n应测哪一侧？\n", texts(row(replies, 0)));
        assertEquals("老师\n测健侧上肢\n", texts(row(replies, 1)));
        EditText replyEt = contact.findViewById(R.id.replyEt);
        // A text of only spaces counts as empty and is refused with a toast.
        replyEt.setText("  ");
        contact.findViewById(R.id.replySendBtn).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        replyEt.setText("谢谢老师");
        contact.findViewById(R.id.replySendBtn).performClick();
        // A sent reply is appended as the third row, and the input field is cleared afterwards.
        waitFor(() -> replies.getAdapter().getCount() == 3);
        assertEquals("我\n谢谢老师\n", texts(row(replies, 2)));
        assertEquals("", replyEt.getText().toString());
        // The server keeps all three messages in order, with user ids uid, "0", uid.
        Object kept = post("onlinequestion/questionReplyList", "{\"userId\":\"" + uid + "\",\"questionId\":\"" + qid + "\"}");
        assertEquals(List.of("应测哪一侧？", "测健侧上肢", "谢谢老师"), JSONPath.eval(kept, "$[*].context"));
        assertEquals(List.of(uid, "0", uid), JSONPath.eval(kept, "$[*].userId"));
    }

    @Test
    public void collectionsAndTodaysErrorsAreShownUncollectedAndRemoved() {
        String uid = newUser();
        // Questions 106 and 101 are collected; 103 and 104 are answered as type DAY, which feeds
        // today's errors.
        collect(uid, "101");
        collect(uid, "106");
        answer(uid, "103", "B");
        answer(uid, "104", "B");
        Activity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView all = page(screen, 0), today = page(screen, 1);
        waitFor(() -> all.getAdapter().getCount() == 2);
        assertTrue(texts(row(all, 0)).contains("为偏瘫患者测量血压，应选择"));
        // Row 0 holds question 106, so removing it leaves only 101, both on screen and on the
        // server.
        row(all, 0).findViewById(R.id.deleteQuestionLin).performClick();
        waitFor(() -> all.getAdapter().getCount() == 1);
        assertEquals("移除收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("101"), JSONPath.eval(post("questionbank/enshrinedList", "{\"userId\":\"" + uid + "\"}"), "$[*].id"));

        screen.findViewById(R.id.questionCollectionTodayLin).performClick();
        waitFor(() -> today.getAdapter().getCount() == 1);
        String shown = texts(row(today, 0));
        // The shown text is the failure message, which makes a mismatch readable.
        assertTrue(shown, shown.contains("稽留热患者的体温特点是") && shown.contains("消除该题") && shown.contains("我的答案：\nB"));
        row(today, 0).findViewById(R.id.deleteQuestionLin).performClick();
        screen.findViewById(R.id.questionCollectionHistoryLin).performClick(); // before the server answers
        // The removal still completes after the switch to the history tab: the toast appears,
        // today's list becomes empty and shows the empty view, and the server has no errors left
        // for today.
        waitFor(() -> "移除错题完成".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> screen.findViewById(R.id.wucuotiLin).getVisibility() == View.VISIBLE);
        assertEquals(0, today.getAdapter().getCount());
        assertEquals(List.of(), JSONPath.eval(post("questionbank/errorQuestionsList", "{\"userId\":\"" + uid + "\",\"type\":\"today\"}"), "$.data[*].id"));
    }

    @Test
    public void reboundRowsDropTheExamPointAndAnswerTheirQuestionLacks() {
        String uid = newUser();
        collect(uid, "103");
        answer(uid, "103", "B");
        Activity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // The same check runs on the all tab and the today tab, with page 0 and page 1
        // respectively.
        for (int tab : new int[] {R.id.questionCollectionLin, R.id.questionCollectionTodayLin}) {
            screen.findViewById(tab).performClick();
            ListView list = page(screen, tab == R.id.questionCollectionLin ? 0 : 1);
            waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("B", ((TextView) row(list, 0).findViewById(R.id.myAnswerTv)).getText().toString());
            // The row's question loses its exam-point text and its daily answer, and the list is
            // rebound.
            QuestionBanksList q = (QuestionBanksList) list.getAdapter().getItem(0);
            q.setKnContext(null);
            q.setAdailyQuestionBankVo(null);
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            View row = row(list, 0);
            // With both missing, the exam-point label shows only "对应考点" and the answer field is
            // empty, so the joined string is "对应考点 ".
            assertEquals("对应考点 ", ((TextView) row.findViewById(R.id.examinationTv)).getText() + " " + ((TextView) row.findViewById(R.id.myAnswerTv)).getText());
            row.findViewById(R.id.examinationTv).performClick();
            // Clicking the exam point must then open no popup.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        }
    }

    @Test
    public void errorReportGoesFromSubjectToChapterToItsWeakPoints() {
        String uid = newUser();
        // The answers span two subjects, so the report lists 护理学 and 药学.
        answer(uid, "106", "A");
        answer(uid, "104", "A");
        answer(uid, "201", "B");
        Activity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        collection.findViewById(R.id.errorReportTv).performClick();
        Activity report = next(collection, MyErrorReportActivity.class);
        ListView subjects = report.findViewById(R.id.myReportListView);
        waitFor(() -> subjects.getAdapter() != null);
        assertEquals("错题报告\n护理学\n药学\n", texts(report.getWindow().getDecorView()));
        // Subject row 0 opens the chapter report for 护理学.
        subjects.performItemClick(row(subjects, 0), 0, 0);
        Activity chapters = next(report, MyErrorReportChapterActivity.class);
        ListView chapterList = chapters.findViewById(R.id.listView);
        waitFor(() -> chapterList.getAdapter() != null);
        assertEquals("护理学\n基础护理学\n", texts(chapters.getWindow().getDecorView()));
        // Clicking a chapter expands its inner myItemListView of sections, each with a count of
        // weak points.
        chapterList.performItemClick(row(chapterList, 0), 0, 0);
        ListView sections = row(chapterList, 0).findViewById(R.id.myItemListView);
        assertEquals("基础护理学\n生命体征\n2个薄弱点\n", texts(row(chapterList, 0)));
        // Section row 0 opens the detail page, which lists the section's points with their nursing
        // notes.
        sections.performItemClick(row(sections, 0), 0, 0);
        Activity info = next(chapters, MyErrorReportChapterInfoActivity.class);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("护理学\n生命体征\n") && shown.contains("脉搏与呼吸") && shown.contains("血压测量\n护理要点：做到定时间"));
    }

    @Test
    public void collectionPagesFromZeroAndErrorsFromOneWithoutRepeats() {
        String uid = newUser();
        // Twelve questions are collected and answered, two more than the first page of 10.
        for (int q = 101; q <= 112; q++) {
            collect(uid, String.valueOf(q));
            answer(uid, String.valueOf(q), "Z");
        }
        Activity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        for (int tab : new int[] {R.id.questionCollectionLin, R.id.questionCollectionTodayLin}) {
            screen.findViewById(tab).performClick();
            ListView list = page(screen, tab == R.id.questionCollectionLin ? 0 : 1);
            SmartRefreshLayout pull = (SmartRefreshLayout) list.getParent();
            waitFor(() -> list.getAdapter().getCount() == 10);
            // The newest item, 112, comes first on both tabs.
            assertEquals("112", ((QuestionBanksList) list.getAdapter().getItem(0)).getId());
            // With both list endpoints unreachable, this load-more fails.
            unreachable(() -> assertTrue(pull.autoLoadMore()), "enshrinedList", "errorQuestionsList");
            // the failed pull ends, leaves the list in view, and the next pull asks for the same page
            waitFor(() -> !(boolean) ReflectionHelpers.getField(pull, "loading"));
            assertEquals(View.GONE, screen.findViewById(R.id.wucuotiLin).getVisibility());
            assertTrue(pull.autoLoadMore());
            // The retried pull brings the count to 12, with 101 last and no id repeated; a
            // repeated page would break the distinct count.
            waitFor(() -> list.getAdapter().getCount() == 12);
            List<String> shown = ids(list);
            assertEquals("101", shown.get(11));
            assertEquals(12, shown.stream().distinct().count());
            // A refresh drops back to only the first page of 10.
            assertTrue(pull.autoRefresh());
            waitFor(() -> list.getAdapter().getCount() == 10);
        }
    }

    @Test
    public void earlierErrorsShowOnlyOnTheHistoryTab() {
        // User "1" is assumed to already hold an error on question 203 that does not count as
        // today's.
        MMKV.defaultMMKV().encode("userId", "1");
        Activity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView all = page(screen, 0), today = page(screen, 1), history = page(screen, 2);
        View empty = screen.findViewById(R.id.wucuotiLin);
        // The wait ends on either the empty view or a loaded row, because which one depends on the
        // stored data.
        waitFor(() -> empty.getVisibility() == View.VISIBLE || all.getAdapter().getCount() > 0);
        screen.findViewById(R.id.questionCollectionTodayLin).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE || today.getAdapter().getCount() > 0);
        // Question 203 must stay off the today tab and appear only on the history tab.
        assertFalse(ids(today).contains("203"));
        screen.findViewById(R.id.questionCollectionHistoryLin).performClick();
        waitFor(() -> ids(history).contains("203"));
        assertTrue(texts(row(history, ids(history).indexOf("203"))).contains("青霉素G的主要作用机制是"));
    }

    private static void collect(String uid, String q) {
        // type ADD adds the question to the user's collection.
        post("questionbank/enshrined", "{\"userId\":\"" + uid + "\",\"questionBankId\":\"" + q + "\",\"type\":\"ADD\"}");
    }

    private static void answer(String uid, String q, String choice) {
        // type DAY records the answer as a daily practice answer, the source of today's errors.
        post("questionbank/answerQuestions", "{\"userId\":\"" + uid + "\",\"questionBankId\":\"" + q + "\",\"questionsContent\":\"" + choice + "\",\"type\":\"DAY\"}");
    }

    /** The question ids a list holds, in its order. */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            ids.add(((QuestionBanksList) list.getAdapter().getItem(r)).getId());
        }
        return ids;
    }

    /** The list of the collection pager's page (0 all, 1 today, 2 earlier). */
    @SuppressWarnings("unchecked")
    private static ListView page(Activity screen, int i) {
        // viewList holds the pager's page views; each has its list under moreListView.
        return ((List<View>) ReflectionHelpers.getField(screen, "viewList")).get(i).findViewById(R.id.moreListView);
    }

    /** The row the list shows at this position, scrolled to and laid out. */
    private static View row(ListView list, int i) {
        // setSelection alone does not lay out the rows, so the test waits until position i is
        // between the first and last visible positions.
        list.setSelection(i);
        waitFor(() -> list.getFirstVisiblePosition() <= i && list.getLastVisiblePosition() >= i);
        // Child views are indexed from the first visible row, not from the adapter start.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }
}
