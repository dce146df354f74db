/*
 * Robolectric tests that drive the main screen, its question-bank and knowledge lists, the
 * daily-goal overlay and the search screens against the backend that post() reaches. Where they
 * can, the tests take their expected values from the same backend request the screen makes,
 * through found() and post(), instead of hard-coding lists. State the screens read at setup is
 * written first: answers through answer() posts, and flags and ids through MMKV. Lists fill
 * asynchronously, so each check polls with waitFor before it reads a view. Failure paths run
 * inside unreachable for a named endpoint, as the expected failure toasts show. The same action is
 * then repeated while that endpoint works.
 */
package com.melnono.think;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnono.WebViewKnowledgeActivity;
import com.melnono.think.entity.SearchResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MainAndSearchTest extends AppTestBase {

    /** The main screen once its question-bank tab has loaded its outline and knowledge lists. */
    private static MainActivity main() {
        // setup() runs create, start and resume, but both lists fill from network callbacks. The
        // wait lets callers click rows without racing the load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(main, R.id.knowledgeListView).getCount() > 0 && list(main, R.id.secondLevelListView).getCount() > 0);
        return main;
    }

    private static AdapterView<?> list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Reads the whole decor view, so text in the overlay and in the tab pages counts as well as
     * the visible content.
     */
    private static String text(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * The shadow reports the resource id the drawable was inflated from, so tests compare it with
     * R.mipmap or R.drawable constants. With background false the view must be an ImageView, or
     * the cast throws ClassCastException.
     */
    private static int res(View v, boolean background) {
        return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * getChildAt counts only laid-out children, so position must be a row that is on screen. The
     * id passed along is the position too.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Answers the first n of the user's distinct answer slots today: daily 101..124 with "A", then paper 33. */
    private static void answer(String uid, int n) {
        // Slots 0 to 23 are daily questions 101 to 124, and later slots are OUTLINE answers on
        // paper 33 from 101 upward. For example n = 26 sends daily 101 to 124, then outline 101
        // and 102. Every answer is "A", and a second call sends the same ids again from slot 0.
        for (int i = 0; i < n; i++) {
            boolean day = i < 24;
            post("questionbank/answerQuestions", new JSONObject().fluentPut("questionBankId", String.valueOf(101 + (day ? i : i - 24)))
                    .fluentPut("questionsContent", "A").fluentPut("type", day ? "DAY" : "OUTLINE").fluentPut("paperId", "33")
                    .fluentPut("subjectId", "1").fluentPut("userId", uid).toJSONString());
        }
    }

    /**
     * Opens a "more" list with the keyword in the "kw" extra, the extra the screen reads for its
     * query.
     */
    private static <T extends Activity> T more(Class<T> screen, String kw) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("kw", kw)).setup().get();
    }

    /** The names (questions), titles (knowledge) or words (history) a search list holds. */
    private static List<String> rows(AdapterView<?> list) {
        // Reads adapter items, not child views, so rows scrolled off screen are included.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Questions give their name and knowledge items their title. Any other item is cast to
            // String, which throws for a different type.
            Object o = list.getAdapter().getItem(i);
            out.add(o instanceof SearchResult.QuestionBanks ? ((SearchResult.QuestionBanks) o).getName()
                    : o instanceof SearchResult.Knowledges ? ((SearchResult.Knowledges) o).getTitle() : (String) o);
        }
        return out;
    }

    /** Everything the server finds for the keyword, of one kind, in its order. */
    private static List<String> found(String kw, boolean questions) {
        // size 100 from start 0 fetches the whole result in one request, so the list can be
        // compared with a paged screen.
        JSONObject data = (JSONObject) post("search/searchQuestionAndknowledge", new JSONObject().fluentPut("kw", kw).fluentPut("size", 100)
                .fluentPut("start", 0).fluentPut("type", questions ? "question" : "knowledge").toJSONString());
        // The array key and the field read both follow the type, for example "questionBanks" and
        // "name" for questions.
        return data.getJSONArray(questions ? "questionBanks" : "knowledges").stream()
                .map(o -> ((JSONObject) o).getString(questions ? "name" : "title")).collect(Collectors.toList());
    }

    private static void search(SearchActivity search, String kw) {
        EditText box = search.findViewById(R.id.searchEt);
        box.setText(kw);
        // Runs the same handler as the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword must become the first history entry. Appending "," to both sides stops "护理"
        // from matching a longer first word that only begins with it.
        waitFor(() -> (history(search) + ",").startsWith(kw + ","));
    }

    private static String history(SearchActivity search) {
        // Newest entry first, comma-joined. An empty history gives "".
        return String.join(",", rows(list(search, R.id.historyGridView)));
    }

    @Test
    public void mainScreenSwitchesTabsAndShowsTheDailyGoal() {
        newUser();
        MainActivity main = main();
        View overlay = main.findViewById(R.id.everyDayLin);
        // The overlay appears only after its data arrives, so the test waits for it.
        waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        String shown = text(main);
        // The shown text is passed as the message, so a failure prints what the screen held.
        assertTrue(shown, shown.contains("今日目标：30题，正确率达80%") && shown.contains("今日领取人数：1268人"));
        // A tap on the overlay dismisses it.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        ViewPager pager = main.findViewById(R.id.myViewPager);
        // Each bottom tab selects its pager page. The chosen tab gets its "sel" icon and the
        // main_menu_selet background, and the others fall back to "nor" and main_menu_no.
        main.findViewById(R.id.bookLin).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_book_sel, res(main.findViewById(R.id.bookImg), false));
        assertEquals(R.mipmap.main_menu_selet, res(main.findViewById(R.id.bookLin), true));
        assertEquals(R.mipmap.icon_light_nor, res(main.findViewById(R.id.lightImg), false));
        assertEquals(R.mipmap.main_menu_no, res(main.findViewById(R.id.lightLin), true));
        waitFor(() -> list(main, R.id.bbkGridView).getCount() > 0);
        // The book page is checked only after its grid has filled, since the subject name arrives
        // with it.
        assertEquals("护理学", ((TextView) main.findViewById(R.id.subNameTv)).getText().toString());

        main.findViewById(R.id.userLin).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_user_sel, res(main.findViewById(R.id.userImg), false));
        assertEquals(R.mipmap.icon_book_nor, res(main.findViewById(R.id.bookImg), false));
        // The expected name comes from the server for the userId stored in MMKV, so no user name
        // is hard-coded.
        String name = ((JSONObject) post("user/userInfo", "{\"userId\":\"" + MMKV.defaultMMKV().decodeString("userId") + "\"}")).getString("username");
        waitFor(() -> name.equals(((TextView) main.findViewById(R.id.userNameTv)).getText().toString()));

        main.findViewById(R.id.lightLin).performClick();
        // Returning to the first tab resets the icon of the tab left, as the last assertion shows.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_light_sel, res(main.findViewById(R.id.lightImg), false));
        assertEquals(R.mipmap.icon_user_nor, res(main.findViewById(R.id.userImg), false));
    }

    @Test
    public void questionBankTabShowsSubjectsOutlinesKnowledgeAndDailyStats() {
        // The answers are posted before the screen is built, so its daily stats include them.
        answer(newUser(), 8);
        MainActivity main = main();
        Spinner spinner = main.findViewById(R.id.spinner);
        assertEquals("1", MMKV.defaultMMKV().decodeString("regionId"));
        // Two subjects are offered, and the first is shown selected.
        assertEquals(2, spinner.getCount());
        assertEquals("护理学", texts(spinner).trim());
        String outline = texts(main.findViewById(R.id.secondLevelListView)), books = texts(main.findViewById(R.id.knowledgeListView));
        // Outline rows show a name and then answered/total, for example 0/15.
        assertTrue(outline, outline.contains("基础护理学\n") && outline.contains("0/15") && outline.contains("内科护理学\n") && outline.contains("0/9"));
        assertTrue(books, books.contains("护理学考试重点：生命体征") && books.contains("阅读：128") && books.contains("护理资格考试报名须知"));
        // 3 right of 8 answered today: 37.5% shows as 37%
        assertEquals("1天 8题 37%", ((TextView) main.findViewById(R.id.insistTextView)).getText() + " "
                + ((TextView) main.findViewById(R.id.questionDayTv)).getText() + " " + ((TextView) main.findViewById(R.id.accuracyTv)).getText());

        // Choosing the second subject reloads both lists and stores its id and name in MMKV.
        // Accuracy shows 0% because the 8 answers were for subject 1.
        spinner.setSelection(1);
        waitFor(() -> texts(main.findViewById(R.id.knowledgeListView)).contains("药理学考试重点：抗菌药物") && texts(main.findViewById(R.id.secondLevelListView)).contains("药理学"));
        assertEquals("2", MMKV.defaultMMKV().decodeString("subjectId"));
        assertEquals("药学", MMKV.defaultMMKV().decodeString("subjectName"));
        assertEquals("0%", ((TextView) main.findViewById(R.id.accuracyTv)).getText().toString());
    }

    @Test
    public void questionBankTabOnFailedRequests() {
        answer(newUser(), 8);
        // A screen built while the region list fails must report the failure with a toast.
        unreachable(() -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        }, "getRegionList");
        MainActivity main = main();
        // With the outline request failing, a subject change still updates accuracy. The outline
        // list keeps its earlier rows, so row 0 still opens with its old title.
        unreachable(() -> {
            ((Spinner) main.findViewById(R.id.spinner)).setSelection(1);
            waitFor(() -> ((TextView) main.findViewById(R.id.accuracyTv)).getText().toString().equals("0%"));
            click(list(main, R.id.secondLevelListView), 0);
            assertEquals("基础护理学", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        }, "getbbkdList");
    }

    @Test
    public void mainLeftBeforeTheOutlineRefreshArrives() {
        newUser();
        // Keeps the daily overlay from covering the lists.
        MMKV.defaultMMKV().encode("everyDayMessage", false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> list(screen.get(), R.id.knowledgeListView).getCount() > 0 && list(screen.get(), R.id.secondLevelListView).getCount() > 0);
        click(list(screen.get(), R.id.secondLevelListView), 0);
        // An OK result from the outline screen makes main ask for fresh outline data. The screen
        // is destroyed before that reply can arrive.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        screen.pause().stop().destroy();
        // Two seconds of waiting let the late reply run against the destroyed screen. The test
        // passes if nothing throws.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void knowledgePagesOpenNativeOrWebAndTheBannerLinkOpensItsPage() {
        newUser();
        MainActivity main = main();
        // Row 0 opens a native knowledge page, while row 2 opens in a WebView, loaded as HTML data
        // with a base URL.
        click(list(main, R.id.knowledgeListView), 0);
        String page = text(next(main, KnowledgeInfoActivity.class));
        assertTrue(page, page.contains("护理学考试重点：生命体征") && page.contains("阅读：128") && page.contains("体温、脉搏、呼吸、血压合称生命体征，是护理评估的基础。"));
        click(list(main, R.id.knowledgeListView), 2);
        WebViewKnowledgeActivity web = next(main, WebViewKnowledgeActivity.class);
        assertTrue(text(web).contains("护理资格考试报名须知"));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<h3>报名须知</h3>"));

        click(list(main, R.id.secondLevelListView), 0);
        SecondLevelListActivity papers = next(main, SecondLevelListActivity.class);
        // The banner is shown only once its data has loaded.
        waitFor(() -> papers.findViewById(R.id.advLin).getVisibility() == View.VISIBLE);
        papers.findViewById(R.id.advNameTv).performClick();
        web = next(papers, WebViewKnowledgeActivity.class);
        assertTrue(text(web).contains("护士资格考试报名即将开始，点击查看"));
        // The banner link is loaded as a URL on the backend set by the think.backend property.
        assertEquals(System.getProperty("think.backend") + "static/notice1.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void searchShowsResultsHistoryDetailsAndMore() {
        String uid = newUser();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.searchEt);
        // A blank keyword is refused with a toast before any search runs.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search(search, "护理");
        search(search, "患者");
        // History lists the newest keyword first.
        assertEquals("患者,护理", history(search));
        // The question list shows only the first 20 server results, while the knowledge list shows
        // all of them.
        assertEquals(found("患者", true).subList(0, 20), rows(list(search, R.id.questionsListView)));
        assertEquals(found("患者", false), rows(list(search, R.id.knowledgeListView)));

        click(list(search, R.id.questionsListView), 0);
        // This request sends no size or start, and only its first question is used.
        JSONObject q = (JSONObject) ((JSONObject) post("search/searchQuestionAndknowledge", "{\"kw\":\"患者\",\"type\":\"question\"}")).getJSONArray("questionBanks").get(0);
        QuestionInfoActivity info = next(search, QuestionInfoActivity.class);
        String page = text(info);
        assertTrue(page, page.contains(q.getString("name")) && page.contains(q.getString("parsing")) && page.contains("对应考点：" + q.getJSONObject("knContext").getString("title")));
        ViewGroup options = info.findViewById(R.id.optionListView);
        String painted = "";
        // Collects the letter of each option painted with the correct-answer background, for
        // example "C" when only the third option is.
        for (int i = 0; i < options.getChildCount(); i++) {
            painted += res(options.getChildAt(i).findViewById(R.id.optionsLin), true) == R.drawable.question_options_correct_shape ? (char) ('A' + i) : "";
        }
        assertEquals("C", q.getString("correctAnswer"));
        assertEquals("only the right answer is painted", "C", painted);
        click(list(search, R.id.knowledgeListView), 0);
        SearchResult.Knowledges k = (SearchResult.Knowledges) list(search, R.id.knowledgeListView).getAdapter().getItem(0);
        page = text(next(search, KnowledgesActivity.class));
        assertTrue(page, page.contains(k.getTitle()) && page.contains(k.getContext()));

        search.findViewById(R.id.questionOpenLin).performClick();
        MoreQuestionListActivity moreQ = next(search, MoreQuestionListActivity.class);
        // The more screen's first page holds 10 rows, and a row opens the question the server has
        // at that index.
        waitFor(() -> list(moreQ, R.id.moreListView).getCount() == 10);
        click(list(moreQ, R.id.moreListView), 1);
        assertTrue(text(next(moreQ, QuestionInfoActivity.class)).contains(found("患者", true).get(1)));
        search.findViewById(R.id.knowledgeOpenLin).performClick();
        MoreKnowledgesListActivity moreK = next(search, MoreKnowledgesListActivity.class);
        waitFor(() -> list(moreK, R.id.moreListView).getCount() == 3);
        click(list(moreK, R.id.moreListView), 2);
        assertTrue(text(next(moreK, KnowledgesActivity.class)).contains(found("患者", false).get(2)));

        // A tap on a history word searches it again. That moves it to the front and puts it in the
        // box.
        click(list(search, R.id.historyGridView), 1);
        waitFor(() -> history(search).equals("护理,患者"));
        assertEquals("护理", box.getText().toString());
        // The grid re-lays out after each change, so the test waits for the child count before it
        // clicks a delete icon.
        waitFor(() -> list(search, R.id.historyGridView).getChildCount() == 2);
        list(search, R.id.historyGridView).getChildAt(1).findViewById(R.id.deleteImg).performClick();
        waitFor(() -> history(search).equals("护理"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list(search, R.id.historyGridView).getChildCount() == 1);
        list(search, R.id.historyGridView).getChildAt(0).findViewById(R.id.deleteImg).performClick();
        waitFor(() -> history(search).isEmpty());
        // Deleting in the grid also removes the history on the server.
        assertEquals(0, ((JSONArray) post("search/userSearchHistoryList", "{\"userId\":\"" + uid + "\"}")).size());
    }

    /** A pull-up whose request fails ends, and the next pull asks for the same page again. */
    private static void failedPullIsRetried(SmartRefreshLayout pull) {
        // autoLoadMore returns true because a load starts, and that load fails.
        unreachable(() -> assertTrue(pull.autoLoadMore()), "searchQuestionAndknowledge");
        // Polls until a new pull-up is accepted, which happens once the failed one has ended. The
        // accepted pull fetches the missing page.
        waitFor(pull::autoLoadMore);
    }

    @Test
    public void moreListsPageByOffsetsOfTenUntilTheEnd() {
        newUser();
        MoreQuestionListActivity questions = more(MoreQuestionListActivity.class, "患者");
        SmartRefreshLayout pull = questions.findViewById(R.id.refreshLayout);
        AdapterView<?> rows = list(questions, R.id.moreListView);
        // 29 results arrive as 10, 20 and 29 rows. Each pull after the first fails once before it
        // succeeds.
        for (int n : new int[] {10, 20, 29}) {
            if (n > 10) failedPullIsRetried(pull);
            waitFor(() -> rows.getCount() == n);
        }
        // The rows(rows) call passes the local AdapterView to the helper method; Java keeps
        // variable and method names apart.
        assertEquals(found("患者", true), rows(rows));

        MoreKnowledgesListActivity knowledge = more(MoreKnowledgesListActivity.class, "护理");
        SmartRefreshLayout pullK = knowledge.findViewById(R.id.refreshLayout);
        waitFor(() -> list(knowledge, R.id.moreListView).getCount() == 10);
        failedPullIsRetried(pullK);
        // "护理" finds 12 knowledge items: 10, then a failed pull, then 2 more.
        waitFor(() -> list(knowledge, R.id.moreListView).getCount() == 12);
        assertEquals(found("护理", false), rows(list(knowledge, R.id.moreListView)));

        // fewer than 10 rows: the first pull-up turns load-more off for good
        MoreKnowledgesListActivity few = more(MoreKnowledgesListActivity.class, "患者");
        SmartRefreshLayout pullF = few.findViewById(R.id.refreshLayout);
        waitFor(() -> list(few, R.id.moreListView).getCount() == 3);
        // The first pull is accepted, and it ends with load-more switched off. A second pull is
        // refused and adds no rows.
        assertTrue(pullF.autoLoadMore());
        assertFalse(pullF.autoLoadMore());
        assertEquals(3, list(few, R.id.moreListView).getCount());
    }

    @Test
    public void dailyGoalShowsWhatIsLeftOfTheTargetAndCanBeTurnedOff() {
        String uid = newUser();
        // 12 of the 30-question goal answered leaves 30 − 12 = 18.
        answer(uid, 12);
        // The exam date and the days left come from the same popup request the screen makes.
        JSONObject pop = (JSONObject) post("appInfo/getPopup", "{\"subjectId\":\"1\",\"userId\":\"" + uid + "\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.everyDayLin).getVisibility() == View.VISIBLE);
        String shown = text(main);
        assertTrue(shown, shown.contains("距离" + pop.getString("testTime") + "考试，还有\n" + pop.getString("days") + "\n") && shown.contains("剩余18题"));
        ProgressBar bar = main.findViewById(R.id.everyDayLin).findViewById(R.id.progress); // rows of the outline list have a "progress" too
        assertEquals(30, bar.getMax());
        assertEquals(12, bar.getProgress());
        // The overlay's image row holds three children.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.imageLin)).getChildCount());

        // After 35 slots are answered, the goal is past: the screen shows 0 left, not a negative
        // count, and the bar stays at its maximum of 30.
        answer(uid, 35);
        MainActivity over = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> over.findViewById(R.id.everyDayLin).getVisibility() == View.VISIBLE);
        assertTrue(text(over).contains("剩余0题"));
        assertEquals(30, ((ProgressBar) over.findViewById(R.id.everyDayLin).findViewById(R.id.progress)).getProgress());

        // With the flag off, a fresh main screen never shows the overlay.
        MMKV.defaultMMKV().encode("everyDayMessage", false);
        assertEquals(View.GONE, main().findViewById(R.id.everyDayLin).getVisibility());
    }
}
