/*
 * Drives the main screen and the activities it leads to under Robolectric, against a stub server
 * that each test starts, logs a device into and stops afterwards. Data is seeded before a screen
 * opens, either through the server's route helpers or through the app's own HTTP calls. Screens
 * are built with ActivityController and laid out by hand at 1080 pixels wide. Each test polls with
 * StubServerTesting.idleUntil until the replies reach the lists. Assertions read texts from the
 * view tree or the intent of the next started activity. Shared helpers find fragments through
 * nested managers, gather TextView texts recursively and repeat the search, banner and click
 * steps.
 */
package com.galbedex.sm.ui.views.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.presenter.PresenterManager;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.test.PayTestInputActivity;
import com.galbedex.sm.qmsm.view.HomeMainFragment;
import com.galbedex.sm.module.quesnews.test.FunTestDetailActivity;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.ui.views.myinfo.MasterInfoRvFragment;
import com.galbedex.sm.ui.views.myinfo.UserInfoActivity;
import com.galbedex.sm.qmsm.view.MyInfoFragment2;
import com.galbedex.sm.qmsm.view.Sm6MainSelectionFragment;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.QuesRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's jobs through the app's own screens, against the stub server: the tabs, the
 * home lists, the 命理专栏 rows, the search over all kinds, a master type's ranking, a comment's
 * detail, the appraisal list and the master application.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so no test sees data another test seeded.
     */
    private SmStubServer server;
    private Application app;
    /**
     * The logged-in account, also stored in UserDataManager; tests pass its id as author, follower
     * or reply writer.
     */
    private UserSystem user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test is a fresh start of the app: the process-wide presenters (and the lists they
        // keep in memory from an earlier test's server) and the time of the last unread check
        // (checks within 2 s of it skip the server) start over
        java.lang.reflect.Field presenters = PresenterManager.class.getDeclaredField("manager");
        presenters.setAccessible(true);
        presenters.set(null, null);
        // Zero puts the last check at the clock's start, so the first unread check in a test is
        // more than 2 s later and goes to the server.
        java.lang.reflect.Field unreadChecked = RongImManager.class.getDeclaredField("lastUnreadCheckTime");
        unreadChecked.setAccessible(true);
        unreadChecked.set(null, 0L);
        server = StubServerTesting.startAndPointApp();
        user = StubServerTesting.login("device-home-jobs");
        UserDataManager.getInstance().setUserSystem(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Exact 1080 by 6000 pixel measure and layout: tall enough that lists such as the home
     * sections bind many rows at once. Without it, a RecyclerView has no children for getChildAt
     * to return.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    @Test
    public void mainScreenOpensOnHomeAndSwitchesTabs() throws Exception {
        Intent intent = new Intent(app, MainFragmentActivity.class);
        intent.putExtra("type", "sm");
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        // A fresh main screen starts on tab 0, the home fragment.
        assertEquals(0, main.getCurrentTab());
        assertTrue(main.getTabFragment(0) instanceof HomeMainFragment);
        main.selectTab(3);
        assertEquals(3, main.getCurrentTab());
        assertTrue(main.getTabFragment(3) instanceof MainRankFragment);
        // Switching tabs hides the earlier fragment rather than removing it, so tab 0 still exists
        // and reports isHidden.
        assertTrue(main.getTabFragment(0).isHidden());
        // The count handed to onUnReadMessage is what getUnreadCount then reports: 2 in, 2 out.
        main.onUnReadMessage(2);
        assertEquals(2, main.getUnreadCount());
    }

    @Test
    public void homeTabLoadsItsSectionsAndOpensTheirItems() throws Exception {
        Intent intent = new Intent(app, MainFragmentActivity.class);
        // No type extra here, unlike mainScreen, so the activity runs with whatever default it has
        // for a missing type.
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        final HomeMainFragment home = (HomeMainFragment) main.getTabFragment(0);
        // banner, master types, masters, appraisals and hot tests
        StubServerTesting.idleUntil(() -> home.getRecyclerView().getAdapter() != null
                && home.getRecyclerView().getAdapter().getItemCount() >= 5);
        assertNotNull(main.getTestMasterTypeList(0));
        // Both counts come from the stub's fixtures: ten entries at index 0 and two at index 1.
        // Changing the fixtures changes these numbers.
        assertEquals(10, main.getTestMasterTypeList(0).size());
        assertEquals(2, main.getTestMasterTypeList(1).size());
        RecyclerView sections = home.getRecyclerView();
        layout(sections);
        // The child indexes rely on the section order of the home adapter: 1 master types, 2
        // masters, 3 appraisals, 4 hot tests. Sections 3 and 4 reuse the same list id. If the home
        // is reordered, every index here points at the wrong section.
        assertEquals(MasterRankingActivity.class.getName(), clickFirst(main, sections.getChildAt(1), R.id.main_home_test_rv));
        assertEquals(UserInfoActivity.class.getName(), clickFirst(main, sections.getChildAt(2), R.id.home_main_list_rv));
        assertEquals(CommentDetailsActivity.class.getName(), clickFirst(main, sections.getChildAt(3), R.id.home_main_evaluation_rv));
        assertEquals(PayTestInputActivity.class.getName(), clickFirst(main, sections.getChildAt(4), R.id.home_main_evaluation_rv));
    }

    @Test
    public void homeMasterOpensTheMastersPage() throws Exception {
        final MainFragmentActivity main = mainScreen("sm");
        final HomeMainFragment home = (HomeMainFragment) main.getTabFragment(0);
        StubServerTesting.idleUntil(() -> home.getRecyclerView().getAdapter() != null
                && home.getRecyclerView().getAdapter().getItemCount() >= 5);
        layout(home.getRecyclerView());
        // Child 2 is the masters section. Its inner list needs its own layout before it has rows
        // to tap.
        RecyclerView masters = home.getRecyclerView().getChildAt(2).findViewById(R.id.home_main_list_rv);
        layout(masters);
        // the first by total points
        masters.getChildAt(0).performClick();
        // Robolectric records the started intent without starting it, so the intent is fed into a
        // new UserInfoActivity by hand.
        final UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for both the master fragment in the content container and its name view, because
        // the fragment and its data arrive after setup.
        StubServerTesting.idleUntil(() -> page.getSupportFragmentManager().findFragmentById(R.id.user_info_content) instanceof MasterInfoRvFragment
                && page.findViewById(R.id.item_master_username_tv) != null);
        assertEquals("玄真子", ((TextView) page.findViewById(R.id.item_master_username_tv)).getText().toString());
    }

    /** lays the screen out as a display would, so that pagers add their pages and lists their rows */
    private static void show(Activity activity) {
        // Three rounds of layout and looper draining. Each pass can post work, such as a pager
        // adding pages or a list binding rows, that the next layout must pick up.
        for (int i = 0; i < 3; i++) {
            layout(activity.getWindow().getDecorView());
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** the fragments of that class under the manager, its pages' pages included */
    private static <T> List<T> fragments(FragmentManager manager, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
            // Recursion reaches pager pages nested inside tab fragments. A fragment that is not
            // added is skipped together with anything under it.
            if (f.isAdded()) {
                found.addAll(fragments(f.getChildFragmentManager(), type));
            }
        }
        return found;
    }

    /** the texts of the TextViews under view */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A TextView ends the descent, and so do its subclasses such as EditText and CheckBox.
        // Groups are walked depth first in child order, so get(0) is the first text on screen.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static MainFragmentActivity mainScreen(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class);
        // The type extra picks the screen variant; tests pass "sm" or TYPE_SM6.
        intent.putExtra("type", type);
        return Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void testTabShowsEachTitlesProducts() throws Exception {
        final MainFragmentActivity main = mainScreen("sm");
        main.selectTab(1);
        show(main);
        final List<MainSelectionFragment> selection = fragments(main.getSupportFragmentManager(), MainSelectionFragment.class);
        // The pager gets its adapter only after the server replies, hence the poll. The second
        // show then lets it add its pages.
        StubServerTesting.idleUntil(() -> selection.get(0).getVp().getAdapter() != null);
        show(main);
        ViewPager pages = selection.get(0).getVp();
        // The first text in the first grid is the product title on that page; page 1 is made
        // current without animation before it is read.
        assertEquals("八字精批", texts(productCells(main, pages, 0)).get(0));
        pages.setCurrentItem(1, false);
        show(main);
        assertEquals("大师一对一", texts(productCells(main, pages, 1)).get(0));
    }

    /** the first product row's grid on the product page, laid out with its cells */
    private static View productCells(Activity activity, ViewPager pages, int page) throws Exception {
        // The cast assumes every page of this pager is a MainProductionFragment.
        final MainProductionFragment products = (MainProductionFragment) pages.getAdapter().instantiateItem(pages, page);
        StubServerTesting.idleUntil(() -> products.getRecyclerView() != null && products.getRecyclerView().getAdapter() != null
                && products.getRecyclerView().getAdapter().getItemCount() > 0);
        show(activity);
        RecyclerView rows = products.getRecyclerView();
        layout(rows);
        // The first row of the product list must be a GridView; any other first row type fails
        // here with ClassCastException.
        GridView grid = (GridView) rows.getChildAt(0);
        layout(grid);
        return grid;
    }

    @Test
    public void meTabListsItsMenu() throws Exception {
        final MainFragmentActivity main = mainScreen("sm");
        main.selectTab(4);
        show(main);
        // The tab 4 fragment exists only after selectTab(4) and show. In
        // unreadNoticesShowOnTheMeTabFromTheStart it is still null.
        RecyclerView menu = ((MyInfoFragment2) main.getTabFragment(4)).getView().findViewById(R.id.my_info_rv);
        layout(menu);
        assertTrue(texts(menu).contains("我的消息"));
    }

    @Test
    public void rankingsLandInTheirOwnTabsAlsoOnASecondMainScreen() throws Exception {
        ActivityController<MainFragmentActivity> first = null;
        // The second round builds a new main screen while the first is alive, then destroys the
        // first before reading rankings. The second screen's list must therefore load on its own.
        for (int screen = 0; screen < 2; screen++) {
            ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                    new Intent(app, MainFragmentActivity.class)).setup();
            final MainFragmentActivity main = controller.get();
            main.selectTab(3);
            show(main);
            if (first != null) {
                // the first main screen closes, as after a login
                first.pause().stop().destroy();
            }
            first = controller;
            // fragments walks only the current screen's manager, so get(0) comes from the screen
            // being checked, never from the destroyed one.
            final RankingMainOrWeeklyListFragment income = fragments(main.getSupportFragmentManager(),
                    RankingMainOrWeeklyListFragment.class).get(0);
            StubServerTesting.idleUntil(() -> income.getRecyclerView().getAdapter() != null
                    && income.getRecyclerView().getAdapter().getItemCount() > 0);
            layout(income.getRecyclerView());
            // by this week's income: 玄真子 first
            assertTrue(texts(income.getRecyclerView().getChildAt(0)).contains("玄真子"));
        }
    }

    @Test
    @Config(qualifiers = "w412dp-h915dp-xxhdpi")
    public void freeTestsAndTheColumnShowTheirWholeListsAlsoOnASecondMainScreen() throws Exception {
        // Three column items are published before any screen opens, with kind 2 as in the other
        // column tests.
        List<String> titles = java.util.Arrays.asList("八字入门", "紫微入门", "六爻入门");
        for (String title : titles) {
            QuesRoutes.of(server).publishNews(user.getUserId(), 2, title, "天干地支", "upload/news/1.png", null);
        }
        ActivityController<MainFragmentActivity> first = null;
        for (int screen = 0; screen < 2; screen++) {
            ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class,
                    new Intent(app, MainFragmentActivity.class)).setup();
            MainFragmentActivity main = controller.get();
            if (first != null) {
                // the first main screen closes, as after a login
                first.pause().stop().destroy();
            }
            first = controller;
            // on the screen's own window: each list asks its next page once its rows all show
            main.selectTab(1);
            // Page 1 of the test tab's pager holds the free-test grid. Moving to it without smooth
            // scrolling makes it current at once.
            StubServerTesting.idleUntil(() -> main.getTabFragment(1).getView().findViewById(R.id.fragment_main_test_view_pager) != null);
            ((ViewPager) main.getTabFragment(1).getView().findViewById(R.id.fragment_main_test_view_pager)).setCurrentItem(1, false);
            StubServerTesting.idleUntil(() -> !fragments(main.getSupportFragmentManager(), com.galbedex.sm.module.quesnews.test.MainFreeTestFragment.class).isEmpty());
            RecyclerView grid = fragments(main.getSupportFragmentManager(), com.galbedex.sm.module.quesnews.test.MainFreeTestFragment.class).get(0).getRecyclerView();
            // There is no layout() call here: the grid takes its size from the window the Config
            // qualifiers give, 412 by 915 dp at xxhdpi.
            StubServerTesting.idleUntil(() -> texts(grid).containsAll(java.util.Arrays.asList("姓名测试", "观音灵签")));
            main.selectTab(2);
            StubServerTesting.idleUntil(() -> ((MainRelaxFragment) main.getTabFragment(2)).getMViewPager() != null);
            ((MainRelaxFragment) main.getTabFragment(2)).getMViewPager().setCurrentItem(1, false);
            StubServerTesting.idleUntil(() -> !fragments(main.getSupportFragmentManager(), MainRelaxInformationFragment.class).isEmpty());
            RecyclerView column = fragments(main.getSupportFragmentManager(), MainRelaxInformationFragment.class).get(0).getRecyclerView();
            // the three items fit: the next page brings none and the column ends under them
            StubServerTesting.idleUntil(() -> texts(column).containsAll(titles) && texts(column).contains("没有更多了"));
        }
    }

    @Test
    public void rankingCountsAMastersFansAndTakesInAnApprovedMaster() throws Exception {
        // Before any screen loads, the first 塔罗 master is followed as this user through the app's
        // HTTP layer. Each await blocks until its callback fires.
        Waits.List<List<TotalRank>> tarot = new Waits.List<>();
        HttpManager.getGetModeImpl().getMasterRankingData("塔罗", tarot);
        Waits.One<String> followed = new Waits.One<>();
        HttpManager.getPostModelImpl().makeFriend(user.getUserId(), tarot.await().value.get(0).getAppuserId(), followed);
        followed.await();
        // Approval goes through the stub's own route, so this user joins the ranking without any
        // screen being driven.
        MeRoutes.of(server).approveMaster(user.getUserId());
        final MainFragmentActivity main = mainScreen("sm");
        main.selectTab(3);
        show(main);
        final RecyclerView rows = fragments(main.getSupportFragmentManager(), RankingMainOrWeeklyListFragment.class).get(0).getRecyclerView();
        // the five masters, the approved one and the list's footer
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 7);
        layout(rows);
        List<String> fans = new ArrayList<>();
        // The last child is the footer, which has none of the name or income views, hence the loop
        // stops one short of getChildCount.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            // Each entry pairs the name with the tv_total_income text, which the assertion reads
            // as the fan count: the master followed once reads 1.
            fans.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText() + ":" + ((TextView) rows.getChildAt(i).findViewById(R.id.tv_total_income)).getText());
        }
        // fans.toString() is the failure message, so a mismatch prints every row that was read.
        assertTrue(fans.toString(), fans.contains("塔罗小月:1") && fans.contains("玄真子:0") && fans.contains(user.getUserName() + ":0"));
        // each number of a row has its caption
        assertTrue(texts(rows.getChildAt(0)).containsAll(java.util.Arrays.asList("排名", "粉丝", "好评率", "回答", "订单")));
    }

    @Test
    public void rankingSubTabsShowTheirOwnListsAlsoAfterSwitchingBack() throws Exception {
        // 明镜居士 gains a fan (recommendation 2), 清风道长 an answer (recommendation 1, answers 1)
        Waits.One<String> followed = new Waits.One<>();
        HttpManager.getPostModelImpl().makeFriend(user.getUserId(), masterOf("面相"), followed);
        followed.await();
        // publishNews returns the new item's id, which becomes the target of the reply below.
        int news = QuesRoutes.of(server).publishNews(user.getUserId(), 2, "本周运势", "财运上升。", null, null);
        Waits.One<com.galbedex.sm.db.entity.ReturnJson> replied = new Waits.One<>();
        HttpManager.getPostModelImpl().addStarsignTarotReply("说得好", masterOf("风水"), 0, "", news, user.getUserId(), replied);
        replied.await();
        MainFragmentActivity main = mainScreen("sm");
        main.selectTab(3);
        show(main);
        // Sub-tabs 0 to 3, then back to 1 and 0. A revisited tab must show its own order again,
        // not the rows of the tab shown last.
        rankingTabShows(main, 0, "玄真子", "紫微星君");
        rankingTabShows(main, 1, "明镜居士", "清风道长");
        rankingTabShows(main, 2, "清风道长", "玄真子");
        rankingTabShows(main, 1, "明镜居士", "清风道长");
        rankingTabShows(main, 3, "玄真子", "紫微星君");
        rankingTabShows(main, 0, "玄真子", "紫微星君");
    }

    /** the id of the first master of that type */
    private static long masterOf(String type) throws Exception {
        Waits.List<List<TotalRank>> ofType = new Waits.List<>();
        HttpManager.getGetModeImpl().getMasterRankingData(type, ofType);
        // Blocks on the callback and takes the first row's user id. An empty ranking for the type
        // throws IndexOutOfBoundsException.
        return ofType.await().value.get(0).getAppuserId();
    }

    /** taps the ranking sub-tab and waits until its page's rows start with those masters */
    private static void rankingTabShows(MainFragmentActivity main, int tab, String... first) throws Exception {
        ((TabLayout) main.findViewById(R.id.rank_tab_layout)).getTabAt(tab).select();
        // show runs inside the poll, so each retry lays out the pages the pager added since the
        // last try.
        StubServerTesting.idleUntil(() -> {
            show(main);
            for (RankingMainOrWeeklyListFragment page : fragments(main.getSupportFragmentManager(), RankingMainOrWeeklyListFragment.class)) {
                RecyclerView rows = page.getRecyclerView();
                // Pages are matched by their ranking-type argument equal to the tab index, not by
                // their place in the manager, because a pager keeps neighbouring pages alive too.
                if (page.getArguments().getInt(RankingMainOrWeeklyListFragment.RANKING_TYPE_EXTRAN_NAME) == tab
                        && rows != null && rows.getChildCount() > first.length) {
                    return texts(rows.getChildAt(0)).contains(first[0]) && texts(rows.getChildAt(1)).contains(first[1]);
                }
            }
            // false keeps idleUntil polling while no matching page has enough rows.
            return false;
        });
    }

    @Test
    public void sm6MainScreenShowsItsPages() throws Exception {
        final MainFragmentActivity main = mainScreen(MainFragmentActivity.TYPE_SM6);
        show(main);
        Sm6MainSelectionFragment selection = (Sm6MainSelectionFragment) main.getTabFragment(0);
        // The sm6 variant shows three pages in its selection pager, and exactly one
        // MainSelectionFragment sits anywhere in the screen's fragment tree.
        assertEquals(3, selection.getMViewPager().getAdapter().getCount());
        assertTrue(fragments(main.getSupportFragmentManager(), MainSelectionFragment.class).size() == 1);
        selection.getView().findViewById(R.id.fragment_main_test_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void discoverTabShowsTheCoursesTestsAndNews() throws Exception {
        long author = user.getUserId();
        QuesRoutes.of(server).publishExam(author, "恋爱性格测试", "两道题", new String[][]{{"周末做什么？", "出门", "在家"}},
                new String[]{"外向", "内向"});
        // The picture field holds two paths joined by '#'. The article row shows them as two
        // cells, which the count below checks.
        QuesRoutes.of(server).publishNews(author, 2, "本周星座运势", "白羊座本周财运上升。",
                "upload/news/1.png#upload/news/2.png", null);
        final MainFragmentActivity main = mainScreen("sm");
        main.selectTab(2);
        show(main);
        final NewMainFunTestListFragment funTests = fragments(main.getSupportFragmentManager(), NewMainFunTestListFragment.class).get(0);
        // getMHomeFunTestData becomes non-null once the fun-test reply is in. The next show and
        // layout bind the rows that are read.
        StubServerTesting.idleUntil(() -> funTests.getMHomeFunTestData() != null);
        show(main);
        layout(funTests.getRecyclerView());
        List<String> shown = texts(funTests.getRecyclerView());
        // 塔罗入门 comes from the stub's own data; 恋爱性格测试 is the exam published above.
        assertTrue(shown.toString(), shown.contains("塔罗入门") && shown.contains("恋爱性格测试"));

        ((MainRelaxFragment) main.getTabFragment(2)).getMViewPager().setCurrentItem(1, false);
        show(main);
        final MainRelaxInformationFragment news = fragments(main.getSupportFragmentManager(), MainRelaxInformationFragment.class).get(0);
        StubServerTesting.idleUntil(() -> news.getRecyclerView().getAdapter() != null
                && news.getRecyclerView().getAdapter().getItemCount() > 0);
        layout(news.getRecyclerView());
        // the article with two pictures: its title under its grid of both pictures
        View article = news.getRecyclerView().getChildAt(0);
        assertEquals("本周星座运势", ((TextView) article.findViewById(R.id.relax_video_text_title)).getText().toString());
        RecyclerView photos = article.findViewById(R.id.relax_video_text_rv);
        assertEquals(2, photos.getChildCount());
        // Tapping the second picture, not the whole row, must still open the article.
        photos.getChildAt(1).performClick();
        assertEquals(InformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadNoticesShowOnTheMeTabFromTheStart() throws Exception {
        // The message exists on the server before the main screen starts.
        MeRoutes.of(server).addHoroscopeMessage(user.getUserId(), "合盘结果", "horoscope/matchresult?id=1");
        final MainFragmentActivity main = mainScreen("sm");
        // Works only because setUp zeroed the last check time, so the screen's first unread check
        // reaches the server.
        StubServerTesting.idleUntil(() -> main.getUnreadCount() == 1);
        // The me tab's fragment has not been created yet, so the count of 1 is held by the
        // activity itself.
        assertEquals(null, main.getTabFragment(4));
    }

    @Test
    public void searchFindsAMasterByTypeAndByName() throws Exception {
        // Built without an intent, this search screen shows its results in SearchMasterFragment,
        // as searchedMaster expects.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The same screen is reused: the search by type runs first, then the search by name.
        assertTrue(searchedMaster(search, "风水").contains("清风道长"));
        List<String> found = searchedMaster(search, "塔罗小月");
        // no rating yet: the share of good ratings reads as the master's page shows it
        assertTrue(found.toString(), found.contains("塔罗小月") && found.contains("好评率 : 0%"));
    }

    @Test
    public void searchedMastersLoadTheirNextPagesOnScrolling() throws Exception {
        // Masters 星辰01 to 星辰42, from %02d. Every name contains the term, so the pages split 20, 20
        // and 2.
        for (int i = 1; i <= 42; i++) {
            server.home().addMaster(String.format("星辰%02d", i), "星座");
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // searched as searchedMaster does, on the screen's own size: a page of 20 rows overflows it
        ((EditText) search.findViewById(R.id.terms_search_edit)).setText("星辰");
        search.findViewById(R.id.terms_search_img).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final RecyclerView rows = ((SearchMasterFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.search_result_content)).getRecyclerView();
        // pages of 20 rows; scrolling to the end of one asks for the next: 20, 40, then the last 2
        for (int shown : new int[]{20, 40, 42}) {
            // Each round waits for the adapter's data to reach the next total. Round one needs no
            // scroll; each later round depends on the scroll at the end of the round before.
            StubServerTesting.idleUntil(() -> rows.getAdapter() != null && ((BaseRVAdapter<?>) rows.getAdapter()).getData().size() == shown);
            // A 1920-pixel frame rather than layout's 6000, so that 20 rows overflow it and there
            // is room left to scroll past the end.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            // An oversized scroll jumps to the last row, which is what asks for the next page.
            rows.scrollBy(0, 100000);
        }
    }

    /** types the term in the box, taps the search icon and reads the first master found */
    private static List<String> searchedMaster(SearchActivity search, String term) throws Exception {
        ((EditText) search.findViewById(R.id.terms_search_edit)).setText(term);
        search.findViewById(R.id.terms_search_img).performClick();
        // Idling runs the posted transaction that puts the result fragment in place, so
        // findFragmentById can find it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final SearchMasterFragment found = (SearchMasterFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.search_result_content);
        StubServerTesting.idleUntil(() -> found.getRecyclerView().getAdapter() != null
                && found.getRecyclerView().getAdapter().getItemCount() > 0);
        layout(found.getRecyclerView());
        // Only the first row's texts come back, so callers depend on the server ranking the sought
        // master first.
        return texts(found.getRecyclerView().getChildAt(0));
    }

    /** the home's banner strip, laid out, once the home's sections are there */
    private static ViewPager bannerPages(MainFragmentActivity main) throws Exception {
        final HomeMainFragment home = (HomeMainFragment) main.getTabFragment(0);
        StubServerTesting.idleUntil(() -> home.getRecyclerView().getAdapter() != null
                && home.getRecyclerView().getAdapter().getItemCount() >= 5);
        layout(home.getRecyclerView());
        // Child 0 of the home list is the banner section.
        ViewGroup banner = (ViewGroup) home.getRecyclerView().getChildAt(0);
        ViewPager bannerPages = null;
        // Scans the banner's direct children and keeps the last ViewPager found; the result stays
        // null if there is none.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                bannerPages = (ViewPager) banner.getChildAt(i);
            }
        }
        return bannerPages;
    }

    /** the colour in the middle of a banner page's picture, 0 before it has one */
    private static int colour(ViewPager pages, int page) {
        // The cast assumes this adapter's instantiateItem returns the page's ImageView itself.
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) pages.getAdapter().instantiateItem(pages, page)).getDrawable();
        if (!(shown instanceof android.graphics.drawable.BitmapDrawable)) {
            // 0 means no picture yet. This is why the caller demands both colours be nonzero
            // before comparing them.
            return 0;
        }
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) shown).getBitmap();
        // The middle pixel, for example (540, 300) on a 1080 by 600 bitmap.
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannersShowPicturesThatTellThemApart() throws Exception {
        final ViewPager pages = bannerPages(mainScreen("sm"));
        // Native graphics mode makes decoded bitmaps carry real pixels. The poll waits until both
        // pictures have loaded and their middle colours differ.
        StubServerTesting.idleUntil(() -> colour(pages, 0) != 0 && colour(pages, 1) != 0 && colour(pages, 0) != colour(pages, 1));
    }

    @Test
    public void secondBannerOpensItsPaidTest() throws Exception {
        final MainFragmentActivity main = mainScreen("sm");
        // bannerPages waits for the home and lays it out. Page 1 of the strip is the second
        // banner, whose view is tapped directly.
        ViewPager bannerPages = bannerPages(main);
        ((View) bannerPages.getAdapter().instantiateItem(bannerPages, 1)).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        final PayTestInputActivity input = Robolectric.buildActivity(PayTestInputActivity.class, opened).setup().get();
        final TextView title = input.findViewById(R.id.pay_test_input_title);
        // contentEquals compares the String with the CharSequence that getText returns.
        StubServerTesting.idleUntil(() -> "八字精批".contentEquals(title.getText()));
    }

    private static String clickFirst(Activity activity, View section, int listId) {
        RecyclerView list = section.findViewById(listId);
        layout(list);
        // Only the first row is tapped. The method returns the class name of the activity the tap
        // asked to start, without starting it.
        list.getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void relaxColumnShowsItsArticleAndVideoRows() throws Exception {
        QuesRoutes news = QuesRoutes.of(server);
        news.publishNews(user.getUserId(), 2, "八字入门", "天干地支", "upload/news/1.png", null);
        news.publishNews(user.getUserId(), QuesRoutes.KIND_VIDEO, "看手相", "掌纹", "upload/video/1.png", "upload/video/1.mp4");
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(app, MainFragmentActivity.class)).setup().get();
        main.selectTab(2);
        Fragment relax = main.getTabFragment(2);
        // Idling lets the relax tab build its view, so the pager lookup below finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((ViewPager) relax.getView().findViewById(R.id.fragment_relax_view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainRelaxInformationFragment column = null;
        // Searches only the relax fragment's child manager. column stays null if that page has not
        // been added.
        for (Fragment f : relax.getChildFragmentManager().getFragments()) {
            if (f instanceof MainRelaxInformationFragment) {
                column = (MainRelaxInformationFragment) f;
            }
        }
        final RecyclerView rows = column.getRecyclerView();
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        layout(rows);
        // newest first: the video, then the article with one picture
        View video = rows.getChildAt(0);
        assertEquals("看手相", ((TextView) video.findViewById(R.id.relax_video_title)).getText().toString());
        assertEquals(user.getUserName(), ((TextView) video.findViewById(R.id.relax_video_name)).getText().toString());
        // A newly published video has no plays, so the count reads 0 followed by its suffix.
        assertEquals("0次播放", ((TextView) video.findViewById(R.id.relax_video_play_count)).getText().toString());
        View article = rows.getChildAt(1);
        assertEquals("八字入门", ((TextView) article.findViewById(R.id.sub_test_title)).getText().toString());
        assertEquals("0", ((TextView) article.findViewById(R.id.sub_test_comment)).getText().toString());
        article.performClick();
        assertEquals(InformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private SearchActivity searchScreen() {
        // Unlike the screens in the master-search tests, this one gets a type extra, passed as the
        // string "2".
        return Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("type", "2")).setup().get();
    }

    /** the search screen's 全部 results for a term, once at least that many groups came, laid out */
    private RecyclerView searchAll(SearchActivity search, String term, int groupCount) throws Exception {
        ((EditText) search.findViewById(R.id.terms_search_edit)).setText(term);
        // Tapping the term bar opens a PopupWindow of kinds, read back as the application's latest
        // popup.
        search.findViewById(R.id.public_search_term_linear).performClick();
        PopupWindow terms = shadowOf(app).getLatestPopupWindow();
        ((ListView) terms.getContentView().findViewById(R.id.term_list)).performItemClick(null, 0, 0); // 全部
        // Idling runs the fragment change that picking a kind posts, so the 全部 fragment is in the
        // container.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchAllFragment all = (SearchAllFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_result_content);
        final RecyclerView groups = all.getRecyclerView();
        // groupCount is a lower bound: callers state how many result groups their term must
        // produce at least.
        StubServerTesting.idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() >= groupCount);
        layout(groups);
        return groups;
    }

    @Test
    public void searchOverAllKindsShowsEachKindsGroup() throws Exception {
        // The term 道 matches both a user account and a master, hence at least two groups.
        RecyclerView groups = searchAll(searchScreen(), "道", 2);
        // 清风道长's account has no signature: its user row shows the placeholder
        assertEquals("她太懒了，还没更新自己的状态！", ((TextView) groups.getChildAt(0).findViewById(R.id.item_pro_item_txt)).getText().toString());
        // after the users (清风道长's account matches too)
        View masters = groups.getChildAt(1);
        assertEquals("大师排行", ((TextView) masters.findViewById(R.id.overall_type_txt)).getText().toString());
        assertEquals("清风道长", ((TextView) masters.findViewById(R.id.item_rankname_item_txt)).getText().toString());
        // The rank label of the only master matched, as the group shows it.
        assertEquals("NO.1", ((TextView) masters.findViewById(R.id.item_no_item_txt)).getText().toString());
    }

    @Test
    public void searchedMasterOpensTheMastersProfile() throws Exception {
        // addMaster returns the new user, whose id the profile intent must carry.
        long master = server.home().addMaster("问心居士", "测字").getUserId();
        SearchActivity search = searchScreen();
        // no user's name holds the type: the masters' group comes alone
        View masters = searchAll(search, "测字", 1).getChildAt(0);
        assertEquals("大师排行", ((TextView) masters.findViewById(R.id.overall_type_txt)).getText().toString());
        ((ViewGroup) masters.findViewById(R.id.public_infos_linear)).getChildAt(0).performClick();
        // The profile is opened with the master's id as the string extra idstr.
        assertEquals(String.valueOf(master), shadowOf(search).getNextStartedActivity().getStringExtra("idstr"));
    }

    @Test
    public void searchedTestOpensItsDetail() throws Exception {
        QuesRoutes.of(server).publishExam(user.getUserId(), "恋爱性格测试", "两道题", new String[][]{{"周末做什么？", "出门", "在家"}},
                new String[]{"外向", "内向"});
        SearchActivity search = searchScreen();
        View tests = searchAll(search, "恋爱", 1).getChildAt(0);
        // The group heading is compared with the inner spaces the screen shows.
        assertEquals("自        测", ((TextView) tests.findViewById(R.id.overall_type_txt)).getText().toString());
        ((ViewGroup) tests.findViewById(R.id.public_infos_linear)).getChildAt(0).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(FunTestDetailActivity.class.getName(), started.getComponent().getClassName());
        // the detail inflates the layout of the test's kind and shows the test
        FunTestDetailActivity detail = Robolectric.buildActivity(FunTestDetailActivity.class, started).setup().get();
        final View page = detail.getWindow().getDecorView();
        // layout runs inside the poll, because the detail's views fill in only after its data
        // arrives.
        StubServerTesting.idleUntil(() -> {
            layout(page);
            return texts(page).toString().contains("周末做什么？");
        });
    }

    @Test
    public void masterTypeRankingListsItsMasters() throws Exception {
        Intent intent = new Intent(app, MasterRankingActivity.class);
        // The type extra selects the masters ranked; 八字 has at least one in the stub.
        intent.putExtra("type", "八字");
        final MasterRankingActivity activity = Robolectric.buildActivity(MasterRankingActivity.class, intent).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.activity_master_ranking_list);
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1);
        layout(rv);
        assertTrue(rv.getChildCount() >= 1);
    }

    @Test
    public void commentDetailShowsTheMaster() throws Exception {
        Intent intent = new Intent(app, CommentDetailsActivity.class);
        intent.putExtra("content", "回答很耐心，推荐");
        Waits.List<List<TotalRank>> ziwei = new Waits.List<>();
        HttpManager.getGetModeImpl().getMasterRankingData("紫微", ziwei);
        // The id is narrowed to int for the mid extra. The master's name on screen must match the
        // first 紫微 master, while content comes straight from the intent.
        intent.putExtra("mid", (int) ziwei.await().value.get(0).getAppuserId());
        intent.putExtra("name", "阿月");
        final CommentDetailsActivity activity = Robolectric.buildActivity(CommentDetailsActivity.class, intent).setup().get();
        final TextView name = activity.findViewById(R.id.tv_name);
        StubServerTesting.idleUntil(() -> "紫微星君".contentEquals(name.getText()));
        assertEquals("回答很耐心，推荐", ((TextView) activity.findViewById(R.id.activity_comment_content)).getText().toString());
    }

    @Test
    public void appraisalListShowsTheServersAppraisals() throws Exception {
        final UserInfoListActivity activity = Robolectric.buildActivity(UserInfoListActivity.class).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.activity_user_info_rv);
        // The stub holds at least three appraisals; the newest is expected first.
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 3);
        layout(rv);
        // newest first
        assertEquals("塔罗牌解读清楚", ((TextView) rv.getChildAt(0).findViewById(R.id.user_info_content)).getText().toString());
    }

    @Test
    public void masterApplicationIsSentAndWaitsForReview() throws Exception {
        final ApplyToBeMasterActivity activity = Robolectric.buildActivity(ApplyToBeMasterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("李四");
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText("13900002222");
        ((EditText) activity.findViewById(R.id.qq_edit)).setText("12345678");
        ((EditText) activity.findViewById(R.id.idNumber)).setText("110101199001011237");
        ((EditText) activity.findViewById(R.id.contactAddress)).setText("北京");
        ((EditText) activity.findViewById(R.id.applyReson)).setText("研习八字十年，擅长事业运势");
        // the box shows the agreement the form starts with
        assertTrue(((CheckBox) activity.findViewById(R.id.agree)).isChecked());
        // The tap submits the form. The result is read back from the server, not from the screen.
        activity.findViewById(R.id.apply).performClick();
        StubServerTesting.idleUntil(() -> {
            Waits.One<UserSystem> read = new Waits.One<>();
            HttpManager.getGetModeImpl().getUserById(user.getUserId(), read);
            // Each poll fetches the user again through the app's HTTP layer and passes once the
            // appraise type reads 2.
            return read.await().value.getAppraiseType() == 2;
        });
        // A final idle drains what the submission posted to the main looper before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
