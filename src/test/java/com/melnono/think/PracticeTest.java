/*
 * Practice screens driven through Robolectric, with results checked both on screen and in the
 * backend's lists (errors, favourites, paper state, asked questions). Each test first stores a new
 * user in uid, and user() adds it to every request body the tests post. Pagers load
 * asynchronously: pager() waits for an exact page count, and page() finds the page in view by its
 * position on screen. answer() then taps options there the way a user would. Screens started for a
 * result get that result through back(), and only after the finished screen is finishing.
 * withPageSize writes a private field between construction and setup, so onCreate sees the smaller
 * page size.
 */
package com.melnono.think;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.melnono.think.entity.QuestionBanksList;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Daily practice, outline papers with the answer sheet, questions asked and errors reported. */
public class PracticeTest extends AppTestBase {
    /**
     * Set at the start of each test. JUnit makes a new instance per test, so one test's user never
     * reaches another test.
     */
    private String uid;

    @Test
    public void dailyPractice() {
        uid = newUser();
        // The daily set is fetched first so the test knows each question's correct answer and
        // type.
        JSONArray set = (JSONArray) post("questionbank/adailyPracticeList", user("subjectId", "1"));
        EveryDayQuestionActivity day = Robolectric.buildActivity(EveryDayQuestionActivity.class).setup().get();
        ViewPager pager = pager(day, R.id.everyDayViewPage, 10);
        // Favouriting page 0 also makes the first question the one expected in the favourites list
        // later.
        page(pager).findViewById(R.id.collectionLin).performClick();
        waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(page(pager)).contains("移除收藏"));
        // The first single-type question after page 0. Its answer is sent once while the endpoint
        // fails and once again afterwards.
        int single = IntStream.range(1, 10).filter(i -> set.getJSONObject(i).getString("questionBankType").equals("1")).findFirst().getAsInt();
        for (int i = 0; i < 10; i++) {
            String right = set.getJSONObject(i).getString("correctAnswer");
            if (i == single) { // the same tap is then sent again
                unreachable(() -> {
                    answer(pager, right);
                    waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
                }, "answerQuestions");
            }
            // Only page 0 is answered wrongly, with an option set differing from the right one.
            // For example right "B" taps "D", right "D" taps "A", and a multiple answer taps
            // "A,D". So 9 of 10 gives 90%.
            answer(pager, i > 0 ? right : right.contains(",") ? "A,D" : right.equals("D") ? "A" : "D");
            int n = i + 1;
            // After each of the first nine answers the pager moves on by itself. The tenth opens
            // the result screen instead.
            if (n < 10) waitFor(() -> pager.getCurrentItem() == n);
        }
        EveryDayQuestionCompleteActivity done = next(day, EveryDayQuestionCompleteActivity.class);
        String result = loaded(done);
        assertTrue(result, result.contains("作答10道题") && result.contains("90%") && result.contains("已累计做完10题"));
        String first = set.getJSONObject(0).getString("id");
        // Only the wrong first question is in today's errors, and only the favourited one is in
        // the favourites.
        assertEquals(List.of(first), ids(((JSONObject) post("questionbank/errorQuestionsList", user("type", "today"))).get("data")));
        assertEquals(List.of(first), ids(post("questionbank/enshrinedList", user("size", "10"))));

        done.findViewById(R.id.everyDayPracticeTv).performClick();
        QuestionAnalysisActivity analysis = next(done, QuestionAnalysisActivity.class);
        ListView list = analysis.findViewById(R.id.questionAnswerListView);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // The error filter leaves just the question answered wrongly.
        analysis.findViewById(R.id.checkboxErr).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, ((QuestionBanksList) list.getAdapter().getItem(0)).getId());
        analysis.findViewById(R.id.siteLin).performClick();
        next(analysis, EveryDayQuestionActivity.class);
        // Once practice is reopened, the server reports the daily set as unanswered again.
        JSONArray again = (JSONArray) post("questionbank/adailyPracticeList", user("subjectId", "1"));
        assertTrue(again.stream().allMatch(q -> ((JSONObject) q).getJSONObject("adailyQuestionBankVo").getString("isAnswer").equals("no")));
    }

    @Test
    public void dailySecondGroupThenGoalReached() {
        uid = newUser();
        JSONArray set = (JSONArray) post("questionbank/adailyPracticeList", user("subjectId", "1"));
        QuestionAnalysisActivity firstGroup = Robolectric.buildActivity(QuestionAnalysisActivity.class).setup().get();
        // "Next" on the first group's analysis opens the second group, whose first page is
        // question 10 of the set.
        firstGroup.findViewById(R.id.nextLin).performClick();
        EveryDayQuestionActivity second = next(firstGroup, EveryDayQuestionActivity.class);
        assertTrue(texts(page(pager(second, R.id.everyDayViewPage, 10))).contains(set.getJSONObject(10).getString("name")));
        QuestionAnalysisActivity secondGroup = Robolectric.buildActivity(QuestionAnalysisActivity.class).setup().get();
        ListView list = secondGroup.findViewById(R.id.questionAnswerListView);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Once the second group has been opened, a new analysis screen lists questions 10 to 19.
        assertEquals(set.getJSONObject(19).getString("id"), ((QuestionBanksList) list.getAdapter().getItem(9)).getId());
        secondGroup.findViewById(R.id.nextLin).performClick();
        // After the second group the goal is met: a toast replaces the next screen.
        assertEquals("今日目标已完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(secondGroup).getNextStartedActivity());
    }

    @Test
    public void analysisExamPointOfAQuestionWithoutOneOpensNothing() {
        uid = newUser();
        QuestionAnalysisActivity analysis = Robolectric.buildActivity(QuestionAnalysisActivity.class).setup().get();
        ListView list = analysis.findViewById(R.id.questionAnswerListView);
        waitFor(() -> list.getAdapter().getCount() == 10);
        ((QuestionBanksList) list.getAdapter().getItem(0)).setKnContext(null);
        // With its knowledge context removed, the exam-point link of row 0 shows no popup.
        list.getChildAt(0).findViewById(R.id.examinationTv).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void outlinePractice() {
        uid = newUser();
        SecondLevelListActivity papers = papers("基础护理学", "11");
        ListView list = papers.findViewById(R.id.listView);
        TabLayout tabs = papers.findViewById(R.id.tabLayout);
        // The outline has two paper types. The second holds one paper and the first holds two, and
        // switching tabs reloads the list.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        waitFor(() -> list.getAdapter().getCount() == 1);
        tabs.getTabAt(0).select();
        waitFor(() -> list.getAdapter().getCount() == 2);
        String shown = texts(papers.getWindow().getDecorView());
        assertTrue(shown, shown.contains("章节练习\n模拟试卷") && shown.contains("生命体征练习\n题量：0/10"));
        list.performItemClick(null, 0, 0);
        QuestionListActivity paper = next(papers, QuestionListActivity.class);
        ViewPager pager = pager(paper, R.id.questionViewPage, 10);
        // "C" is right and "A" is wrong on the second page, as the later review shows, but while
        // answering the sheet marks both as answered.
        answer(pager, "C");
        waitFor(() -> pager.getCurrentItem() == 1);
        answer(pager, "A");
        waitFor(() -> pager.getCurrentItem() == 2);
        paper.findViewById(R.id.lookAnswerLin).performClick();
        AnswerSheetActivity sheet = next(paper, AnswerSheetActivity.class);
        assertEquals("oo--------", marks(sheet));
        ((GridView) sheet.findViewById(R.id.answerGridView)).performItemClick(null, 4, 4);
        back(paper, sheet);
        assertEquals(4, pager.getCurrentItem());
        // A multiple-choice answer is submitted with the commit button, which answer() presses
        // when the labels contain a comma.
        answer(pager, "A,B,C");
        waitFor(() -> pager.getCurrentItem() == 5);
        paper.findViewById(R.id.nextLin).performClick();
        EveryDayQuestionCompleteActivity done = next(paper, EveryDayQuestionCompleteActivity.class);
        String result = loaded(done);
        // 2 right of 3 answered is 66.7%, shown as 66%.
        assertTrue(result, result.contains("生命体征练习") && result.contains("作答3道题") && result.contains("66%"));
        // The paper is handed in with 3 answered, and the wrong one, id 102, is in today's errors.
        assertEquals("true 3", paperState());
        assertEquals(List.of("102"), ids(((JSONObject) post("questionbank/errorQuestionsList", user("type", "today"))).get("data")));

        done.findViewById(R.id.everyDayPracticeTv).performClick();
        QuestionAnswerAnalysisActivity review = next(done, QuestionAnswerAnalysisActivity.class);
        ViewPager reviewPager = pager(review, R.id.questionViewPage, 10);
        assertEquals("完成度：3/10", ((TextView) review.findViewById(R.id.progressNumsTv)).getText().toString());
        review.findViewById(R.id.lookAnswerLin).performClick();
        sheet = next(review, AnswerSheetActivity.class);
        assertEquals(View.GONE, sheet.findViewById(R.id.commitTv).getVisibility());
        // In review the sheet tells right from wrong, and it offers no hand-in button.
        assertEquals("ox--o-----", marks(sheet));
        ((GridView) sheet.findViewById(R.id.answerGridView)).performItemClick(null, 1, 1);
        back(review, sheet);
        View wrong = page(reviewPager);
        assertEquals("C A", ((TextView) wrong.findViewById(R.id.correctAnswerTv)).getText() + " " + ((TextView) wrong.findViewById(R.id.myAnswerTv)).getText());
        // Redoing the paper clears its handed-in flag but keeps the answered count.
        review.findViewById(R.id.repeatLin).performClick();
        next(review, QuestionListActivity.class);
        assertEquals("false 3", paperState());
    }

    @Test
    public void outlineWithoutTypesResumesAndChecksAnswers() {
        uid = newUser();
        // Ending paper 35 hands it in, so its row opens the review instead of the paper.
        post("questionbank/practiceEnd", user("type", "OUTLINE").fluentPut("paperId", "35").toJSONString());
        // The saved position for this paper's title makes the paper reopen at question 3 with a
        // toast.
        MMKV.defaultMMKV().encode("呼吸系统练习", 3);
        SecondLevelListActivity papers = papers("内科护理学", "12");
        // Papers of an outline without types show no tabs.
        assertEquals(View.GONE, papers.findViewById(R.id.tabLayout).getVisibility());
        assertTrue(texts(papers.findViewById(R.id.listView)).contains("呼吸系统练习\n题量：0/5\n循环系统练习"));
        ListView list = papers.findViewById(R.id.listView);
        list.performItemClick(null, 1, 1);
        next(papers, QuestionAnswerAnalysisActivity.class);
        list.performItemClick(null, 0, 0);
        QuestionListActivity paper = next(papers, QuestionListActivity.class);
        ViewPager pager = pager(paper, R.id.questionViewPage, 5);
        assertEquals("已回到上次答题位置", ShadowToast.getTextOfLatestToast());
        View multi = page(pager);
        assertEquals(3, pager.getCurrentItem());
        // Submitting a multiple choice needs a selection, and then at least two options.
        multi.findViewById(R.id.answerCommintTv).performClick();
        assertEquals("请选择选项", ShadowToast.getTextOfLatestToast());
        ((ListView) multi.findViewById(R.id.answerListView)).performItemClick(null, 0, 0);
        multi.findViewById(R.id.answerCommintTv).performClick();
        assertEquals("请至少选择两个选项", ShadowToast.getTextOfLatestToast());
        paper.findViewById(R.id.lookAnswerLin).performClick();
        AnswerSheetActivity sheet = next(paper, AnswerSheetActivity.class);
        assertEquals("ticked, not submitted", "-----", marks(sheet));
        // Handing in from the sheet opens the result screen, and its result closes the paper.
        sheet.findViewById(R.id.commitTv).performClick();
        assertTrue(loaded(next(sheet, EveryDayQuestionCompleteActivity.class)).contains("呼吸系统练习"));
        back(paper, sheet);
        assertTrue(paper.isFinishing());
        JSONObject handedIn = (JSONObject) ((JSONArray) post("questionbank/getPaperList", user("paperTypeId", "23"))).get(0);
        // The server records the paper as handed in with none answered.
        assertEquals("true 0", handedIn.getString("commitPaper") + " " + handedIn.getString("userQuestionBankNum"));
    }

    @Test
    public void askQuestionAndReportError() {
        uid = newUser();
        OnlineAnswerActivity ask = Robolectric.buildActivity(OnlineAnswerActivity.class).setup().get();
        // An empty question is refused with a toast.
        ask.findViewById(R.id.questionCommitBtn).performClick();
        assertEquals("请输入问题的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.questionKeyEt)).setText("腋温");
        ((EditText) ask.findViewById(R.id.questionContextEt)).setText("腋下测温要多久？");
        ask.findViewById(R.id.questionCommitBtn).performClick();
        PopupWindow done = popup();
        assertTrue(texts(done.getContentView()).contains("提交成功"));
        // The newest record on the server holds the title and the text just sent.
        assertEquals("腋温 腋下测温要多久？", lastAsked());
        done.getContentView().findViewById(R.id.backMainBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());

        // Opens paper 34 directly with the extras the paper list passes.
        QuestionListActivity paper = Robolectric.buildActivity(QuestionListActivity.class, new Intent().putExtra("outlineId", "12")
                .putExtra("paperTypeId", "23").putExtra("paperId", "34").putExtra("title", "呼吸系统练习")).setup().get();
        page(pager(paper, R.id.questionViewPage, 5)).findViewById(R.id.errorQuestionLin).performClick();
        PopupWindow correction = popup();
        // An empty correction is refused. A filled one is stored as a question record with a fixed
        // title, and the popup closes.
        correction.getContentView().findViewById(R.id.correctionCommitBtn).performClick();
        assertEquals("请输入纠错内容", ShadowToast.getTextOfLatestToast());
        ((EditText) correction.getContentView().findViewById(R.id.correctionEt)).setText("选项B与C相同");
        correction.getContentView().findViewById(R.id.correctionCommitBtn).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(correction.isShowing());
        assertEquals("试题纠错 选项B与C相同", lastAsked());
    }

    @Test
    public void pagedPapersAndTheirResultWithoutAnAnswer() {
        uid = newUser();
        // the last loaded question answered while more are on the server: a further tap sends nothing
        QuestionListActivity paper = withPageSize(QuestionListActivity.class, 1, "呼吸系统练习", "12", "23", "34");
        ViewPager pager = pager(paper, R.id.questionViewPage, 1);
        answer(pager, "A");
        waitFor(() -> (int) ReflectionHelpers.getField(paper, "finalPosition") == 1);
        answer(pager, "B");

        // a later page that failed is asked for again, and each question keeps its own point
        QuestionAnswerAnalysisActivity review = withPageSize(QuestionAnswerAnalysisActivity.class, 3, "生命体征练习", "11", "21", "31");
        ViewPager reviewPager = pager(review, R.id.questionViewPage, 3);
        unreachable(() -> {
            reviewPager.setCurrentItem(1);
            page(reviewPager);
            waitFor(() -> review.findViewById(R.id.loadingLin).getVisibility() == View.GONE);
        }, "getQuestionList");
        // Moving away and back asks for that page again, and the pager grows to 6.
        reviewPager.setCurrentItem(0);
        page(reviewPager);
        reviewPager.setCurrentItem(1);
        page(reviewPager);
        pager(review, R.id.questionViewPage, 6);
        @SuppressWarnings("unchecked")
        TextView point = ((List<View>) ReflectionHelpers.getField(review, "mViewList")).get(0).findViewById(R.id.kaodianTv);
        point.performClick();
        // The popup shows the point of the first question, matching the label without its prefix.
        assertEquals(point.getText().toString(), "对应考点:" + ((TextView) popup().getContentView().findViewById(R.id.tltleNameTv)).getText());

        // the result screen whose practiceEnd failed opens no review
        unreachable(() -> {
            EveryDayQuestionCompleteActivity done = Robolectric.buildActivity(EveryDayQuestionCompleteActivity.class, new Intent()
                    .putExtra("title", "呼吸系统练习").putExtra("outlineId", "12").putExtra("paperTypeId", "23").putExtra("paperId", "34")).setup().get();
            loaded(done);
            done.findViewById(R.id.everyDayPracticeTv).performClick();
            assertFalse(done.isFinishing());
        }, "adailyPracticeEnd");
    }

    /** A paper screen as the paper list opens it, built with the given page size. */
    private static <T extends Activity> T withPageSize(Class<T> screen, int size, String title, String outlineId, String typeId, String paperId) {
        // Builds the screen without creating it yet.
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent().putExtra("title", title).putExtra("outlineId", outlineId)
                .putExtra("paperTypeId", typeId).putExtra("paperId", paperId).putExtra("progress", "0"));
        // The field is set after construction but before onCreate, so the first request already
        // uses this size.
        ReflectionHelpers.setField(controller.get(), "pagesize", size);
        return controller.setup().get();
    }

    /** The request body of this user with one more field. */
    private JSONObject user(String key, String value) {
        // Every body carries this user, region 1 and subject 1. A key that is already present, as
        // userId in lastAsked, is overwritten.
        return new JSONObject().fluentPut("userId", uid).fluentPut("regionId", "1").fluentPut("subjectId", "1").fluentPut(key, value);
    }

    /**
     * Lets the tests pass a JSONObject where the base class takes a JSON string.
     */
    private Object post(String path, JSONObject body) {
        return post(path, body.toJSONString());
    }

    private static List<String> ids(Object list) {
        // Expects a JSON array of objects; anything else throws ClassCastException.
        return ((JSONArray) list).stream().map(q -> ((JSONObject) q).getString("id")).collect(Collectors.toList());
    }

    /** Paper 31 as the paper list shows it: handed in, and the number answered. */
    private String paperState() {
        // Paper type 21 lists paper 31 first, and only that entry is read.
        JSONObject p = (JSONObject) ((JSONArray) post("questionbank/getPaperList", user("paperTypeId", "21"))).get(0);
        return p.getString("commitPaper") + " " + p.getString("userQuestionBankNum");
    }

    private String lastAsked() {
        // Only the first record is read, which is taken to be the latest.
        JSONObject q = (JSONObject) ((JSONArray) post("onlinequestion/questionRecordList", user("userId", uid))).get(0);
        return q.getString("title") + " " + q.getString("contextText");
    }

    private static SecondLevelListActivity papers(String title, String outlineId) {
        SecondLevelListActivity papers = Robolectric.buildActivity(SecondLevelListActivity.class,
                new Intent().putExtra("title", title).putExtra("outlineId", outlineId)).setup().get();
        ListView list = papers.findViewById(R.id.listView);
        // Waits for the rows, then settles so the tabs and row texts finish laying out.
        waitFor(() -> list.getAdapter().getCount() > 0);
        settle();
        return papers;
    }

    private static ViewPager pager(Activity activity, int id, int pages) {
        ViewPager pager = activity.findViewById(id);
        // Waits for an exact count, so pagination tests can wait for the pager to grow, for
        // example from 3 to 6.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
        return pager;
    }

    private static void settle() {
        // Advances the main looper clock by one second, running delayed tasks such as smooth
        // scrolls and delayed page changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page in view once the pager's scroll has run its course. */
    private static View page(ViewPager pager) {
        settle();
        // Applies any pending scroll step before positions are compared.
        pager.computeScroll();
        // The pager keeps neighbouring pages as children in no fixed order, so the page in view is
        // the one whose left edge equals scrollX.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached while a scroll is still in progress, or when no page is laid out.
        throw new AssertionError("no page in view");
    }

    /** Taps the options ("A,C") of the page in view; a multiple choice is then submitted. */
    private static void answer(ViewPager pager, String labels) {
        View page = page(pager);
        for (String label : labels.split(",")) {
            ((ListView) page.findViewById(R.id.answerListView)).performItemClick(null, label.charAt(0) - 'A', 0);
        }
        // Only comma-separated labels press commit. One tap on a multiple choice stays
        // unsubmitted.
        if (labels.contains(",")) {
            page.findViewById(R.id.answerCommintTv).performClick();
        }
    }

    /** The result screen's texts once practiceEnd has answered. */
    private static String loaded(Activity done) {
        // The loading view hides once practiceEnd has answered, and only then are the results
        // filled in.
        waitFor(() -> done.findViewById(R.id.loadingLin).getVisibility() == View.GONE);
        return texts(done.getWindow().getDecorView());
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    private static void back(Activity to, Activity finished) {
        // The check makes sure the screen closed itself before its result is passed on.
        assertTrue(finished.isFinishing());
        // The starting screen finds its request by the finished screen's intent.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The answer sheet's cells as the user sees them: o answered (right), x wrong, - not answered. */
    private static String marks(AnswerSheetActivity sheet) {
        GridView grid = sheet.findViewById(R.id.answerGridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        settle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            int id = shadowOf(grid.getChildAt(i).findViewById(R.id.answerTypeTv).getBackground()).getCreatedFromResId();
            out.append(id == R.drawable.f5_90dp_shape ? '-' : id == R.drawable.question_options_err_id_shape ? 'x' : 'o');
        }
        return out.toString();
    }

    private static PopupWindow popup() {
        // The latest popup may exist while not yet showing, so both are waited for.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
