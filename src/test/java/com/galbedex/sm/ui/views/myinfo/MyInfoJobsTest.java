/*
 * Exercises the user's own pages under Robolectric against a stub server started for each test. A
 * test logs in one or more device accounts, the last login becoming the app's current user, and
 * seeds the server through HttpManager calls awaited on Waits or through the QuesRoutes and
 * MeRoutes helpers. It then opens the real screen, often by the route or action the app itself
 * uses, and polls with idleUntil until rows, labels or server records show the job done.
 * ratedMaster supplies an accepted and rated reply to the two master tests, platformMessages opens
 * the message page by type, and shows, pageList and endsUnderTwoRows inspect views laid out
 * without a window. Drafts come from the local database rather than the server.
 */
package com.galbedex.sm.ui.views.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.entity.SmSystemSetting;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.common.GsonSingleton;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.sm.R;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.ui.adapter.AskReplyAdapter;
import com.galbedex.sm.ui.adapter.MasterEvaluationAdapter;
import com.galbedex.sm.db.entity.Account;
import com.galbedex.sm.db.entity.CashOrderTemp;
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmAskReplyJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.QuesRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Call;

/** The user's own pages against the stub server, each job through its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoJobsTest {
    private SmStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // setUp neither clears stored data nor sets a current user; each test logs in what it
        // needs.
        server = StubServerTesting.startAndPointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** logs in a new device account and makes it the app's user */
    private UserSystem login(String device) throws Exception {
        // Whichever account logs in last is the current user, which is why tests log in the acting
        // user last.
        UserSystem user = StubServerTesting.login(device);
        UserDataManager.getInstance().setUserSystem(user);
        return user;
    }

    /**
     * Lays out a pager of list pages that is never attached to a window and returns page i's list.
     * Attached, a page's pull-to-refresh animation re-posts itself while Robolectric's clock stands
     * still, so the looper never idles; the pages' first load is their own 100 ms delayed message.
     */
    static ListView pageList(ViewPager pager, int i) {
        // Measures and lays out at a fixed 480 by 800, so the pager has a size to give its pages
        // without a window.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        pager.setCurrentItem(i);
        // instantiateItem is wrapped in startUpdate and finishUpdate as the PagerAdapter contract
        // requires; a fragment-based adapter commits the page's fragment when the update finishes,
        // so its view exists afterwards.
        pager.getAdapter().startUpdate(pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        pager.getAdapter().finishUpdate(pager);
        // Advancing the clock by 100 ms fires the page's delayed first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page.getView().findViewById(R.id.news_list);
    }

    @Test
    public void userPageFollowsAndListsFollowsAndFans() throws Exception {
        // other logs in first and me last, so me is the current user who visits and follows other.
        UserSystem other = login("device-myinfo-other");
        UserSystem me = login("device-myinfo-me");
        // The router's own intent is captured from the started activities rather than built by
        // hand.
        ActivityRouter.startUserInfoActivity(app, other.getUserId());
        Intent intent = shadowOf(app).getNextStartedActivity();
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // the page's header is put in place when the user's data arrives: look it up each time
        StubServerTesting.idleUntil(() -> {
            TextView shown = page.findViewById(R.id.item_master_follow_btn);
            return shown != null && "关注".contentEquals(shown.getText());
        });
        TextView follow = page.findViewById(R.id.item_master_follow_btn);
        assertEquals(other.getUserName(), ((TextView) page.findViewById(R.id.item_master_username_tv)).getText().toString());
        // Following turns the button to 已关注 and raises the shown follower count to 1.
        follow.performClick();
        StubServerTesting.idleUntil(() -> "已关注".contentEquals(follow.getText()));
        assertEquals("1", ((TextView) page.findViewById(R.id.item_master_follow_tv)).getText().toString());
        // Both words must appear somewhere under the header; shows searches every child.
        assertTrue(shows(page.findViewById(R.id.header_layout), "粉丝") && shows(page.findViewById(R.id.header_layout), "提问"));

        Bundle bundle = new Bundle();
        bundle.putSerializable(FollowAndFansActivity.EXTRA_NAME_US, other);
        // create().start().resume() stops short of making the activity visible, so it is never
        // attached to a window, as pageList needs.
        FollowAndFansActivity lists = Robolectric.buildActivity(FollowAndFansActivity.class,
                new Intent(app, FollowAndFansActivity.class).putExtra(FollowAndFansActivity.EXTRA_NAME_BUNDLE, bundle)).create().start().resume().get();
        // Page 1 is expected to list other's fans, where me now appears as the first row.
        ListView rows = pageList(lists.findViewById(R.id.viewpager), 1);
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // The row view is built straight from the adapter, with no view to reuse, since the list
        // is not laid out on a screen.
        assertEquals(me.getUserName(), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.public_text)).getText().toString());
    }

    /** the user keeps the item as a favourite, as its page's 收藏 does */
    private void keepFavourite(UserSystem me, int id) throws Exception {
        Waits.One<String> kept = new Waits.One<>();
        // The id is kept through the favourites manager; the response callback feeds the Waits.One
        // and completes it so await returns.
        HttpManager.getMyFavoriteManager().addStarsignTarotFavorite(app, me.getUserId(), id, 1, new OkHttpUICallBack<String>() {
            @Override
            public void _onResponse(Call call, String response) {
                kept.onNext(response);
                kept.onComplete();
            }
        });
        kept.await();
    }

    @Test
    public void favouritesAndFootprintsListWhatTheUserKeptAndOpened() throws Exception {
        UserSystem me = login("device-myinfo-favourites");
        // Publishes one item of kind 2 and one tarot test, both by me.
        int news = QuesRoutes.of(server).publishNews(me.getUserId(), 2, "本周运势", "正文", null, null);
        int test = QuesRoutes.of(server).publishNews(me.getUserId(), QuesRoutes.KIND_TAROT_THREE, "塔罗测试", "正文", null, null);
        Waits.One<SmAskQuestionJson> opened = new Waits.One<>();
        // Opening the first item's detail once is what puts it into the footprints, so the
        // footprint list must hold just that item.
        HttpManager.getGetModeImpl().getStarsignTarotDetailAndReply(me.getUserId(), news, opened);
        opened.await();
        for (int id : new int[]{news, test}) {
            keepFavourite(me, id);
        }

        MyFootActivity foot = Robolectric.buildActivity(MyFootActivity.class).setup().get();
        // Polls until the footprint adapter holds exactly one row, then checks it is the opened
        // item.
        StubServerTesting.idleUntil(() -> foot.getDataAdapter().getValue().getData().size() == 1);
        assertEquals(news, (int) foot.getDataAdapter().getValue().getData().get(0).getSmAskQuestionId());

        // as the 我的 menu opens it: no uid
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, new Intent(app, FavoriteActivity.class)).setup().get();
        // Tabs are expected at index 2 for items of kind 2, 1 for tests and 0 for questions; the
        // question tab must stay empty, as no question was kept.
        ViewPager pager = favourites.findViewById(R.id.favorite_vp);
        FavoriteFragment newsPage = (FavoriteFragment) pager.getAdapter().instantiateItem(pager, 2);
        FavoriteFragment testPage = (FavoriteFragment) pager.getAdapter().instantiateItem(pager, 1);
        FavoriteFragment questionPage = (FavoriteFragment) pager.getAdapter().instantiateItem(pager, 0);
        StubServerTesting.idleUntil(() -> newsPage.getMAdapter().getValue().getData().size() == 1
                && testPage.getMAdapter().getValue().getData().size() == 1);
        assertEquals(news, (int) newsPage.getMAdapter().getValue().getData().get(0).getSmAskQuestionId());
        assertEquals(test, (int) testPage.getMAdapter().getValue().getData().get(0).getSmAskQuestionId());
        assertEquals(0, questionPage.getMAdapter().getValue().getData().size());
        // Runs pending main-looper work so the RecyclerView has bound its rows before child 0 is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = newsPage.getView().findViewById(R.id.recycler_view);
        // Today's date as yyyy-MM-dd in the China locale, the form the row shows for an item kept
        // just now.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        assertEquals(today, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_favorite_date)).getText().toString());
    }

    @Test
    public void favouritesOfEachKindShowTheirRowsAndEndAlsoWhenOpenedAgain() throws Exception {
        UserSystem me = login("device-myinfo-favourite-kinds");
        // Two favourites of each of three kinds, so each of the three tabs should end with exactly
        // two rows.
        for (int kind : new int[]{QuesRoutes.KIND_QUESTION, 2, QuesRoutes.KIND_TAROT_THREE}) {
            for (int n = 0; n < 2; n++) {
                keepFavourite(me, QuesRoutes.of(server).publishNews(me.getUserId(), kind, "收藏" + kind + "-" + n, "正文", null, null));
            }
        }
        // the second time, each page shows the rows the first one kept while it loads its page
        for (int open = 0; open < 2; open++) {
            // A fresh activity each round; in both rounds every tab must settle on two rows and
            // the end footer.
            FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class, new Intent(app, FavoriteActivity.class)).setup().get();
            ViewPager pager = favourites.findViewById(R.id.favorite_vp);
            for (int tab = 0; tab < 3; tab++) {
                FavoriteFragment page = (FavoriteFragment) pager.getAdapter().instantiateItem(pager, tab);
                // Each tab is instantiated first so its view exists, then waited on in turn.
                StubServerTesting.idleUntil(() -> page.getView() != null && endsUnderTwoRows(page.getView().findViewById(R.id.recycler_view)));
            }
            // Ten rounds of a real 20 ms sleep followed by idling the looper give late network
            // answers time to post back; the tabs are then checked again, so a late load that
            // changed the rows would fail.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int tab = 0; tab < 3; tab++) {
                FavoriteFragment page = (FavoriteFragment) pager.getAdapter().instantiateItem(pager, tab);
                assertTrue(endsUnderTwoRows(page.getView().findViewById(R.id.recycler_view)));
            }
        }
    }

    /** the laid-out list shows two rows over 没有更多了 */
    private static boolean endsUnderTwoRows(RecyclerView rows) {
        // A fixed 1080 by 1920 layout gives the list room for all its rows without a window.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Exactly three children means two item rows plus the footer, which must carry the end
        // text; one row, three or more rows, or a footer with other text all give false.
        TextView words = rows.getChildCount() == 3 ? rows.getChildAt(2).findViewById(R.id.footview_text) : null;
        return words != null && "没有更多了".equals(words.getText().toString());
    }

    @Test
    public void draftBoxShowsAndDeletesQuestionDraftsSavedOnTheDevice() throws Exception {
        SmAskQuestionJson draft = new SmAskQuestionJson();
        // Kind -1 is the value the cleanup check below selects on.
        draft.setKind(-1);
        draft.setQueDes("今年事业如何");
        DBCommonSession<SmAskQuestionJson> drafts = new DBCommonSession<>(app, SmAskQuestionJson.class);
        // Saved straight into the local database; no server is involved.
        drafts.insertOrUpdate(draft);

        MyDraftBoxActivity box = Robolectric.buildActivity(MyDraftBoxActivity.class).setup().get();
        // The pager's first child holds the question drafts list.
        RecyclerView rows = ((ViewPager) box.findViewById(R.id.vp_draft)).getChildAt(0).findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今年事业如何", ((TextView) rows.getChildAt(0).findViewById(R.id.save_content_txt)).getText().toString());

        // The toolbar's right control switches the list into selecting; the row's draft_delete_img
        // is then ticked and draft_delete plus the dialog's positive button removes it.
        box.findViewById(R.id.toolbar_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).findViewById(R.id.draft_delete_img).performClick();
        box.findViewById(R.id.draft_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // The draft must be gone from the database, not just from the list.
        assertEquals(0, drafts.selectAndSort("kind", "-1", "_id desc").size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the rows a phone shows at once
    public void draftBoxDeletesJustTheTickedDraftsEachTimeOnBothTabs() throws Exception {
        DBCommonSession<SmAskQuestionJson> asks = new DBCommonSession<>(app, SmAskQuestionJson.class);
        DBCommonSession<ReplyTempBean> replies = new DBCommonSession<>(app, ReplyTempBean.class);
        Set<String> all = new TreeSet<>();
        // 30 question drafts and 30 reply drafts with the same texts, 草稿1号 to 草稿30号; all collects
        // every text.
        for (int n = 1; n <= 30; n++) {
            SmAskQuestionJson ask = new SmAskQuestionJson();
            ask.setKind(-1);
            ask.setQueDes("草稿" + n + "号");
            asks.insertOrUpdate(ask);
            ReplyTempBean reply = new ReplyTempBean();
            reply.setContent("草稿" + n + "号");
            replies.insertOrUpdate(reply);
            all.add("草稿" + n + "号");
        }
        MyDraftBoxActivity box = Robolectric.buildActivity(MyDraftBoxActivity.class, new Intent(app, MyDraftBoxActivity.class)).setup().get();
        ViewPager pager = box.findViewById(R.id.vp_draft);
        // 提问草稿 lists the newest first, 回复草稿 the oldest: the 7th ticked, then the top one, then the top two
        String[][] ticked = {{"草稿24号", "草稿30号", "草稿29号", "草稿28号"}, {"草稿7号", "草稿1号", "草稿2号", "草稿3号"}};
        for (int tab = 0; tab < 2; tab++) {
            ((TabLayout) box.findViewById(R.id.draft_tab_layout)).getTabAt(tab).select();
            // The tab is selected first so the toolbar's actions act on it; its list comes from
            // the fragment the adapter holds.
            RecyclerView rows = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.recycler_view);
            // More than seven children means position 6 has a laid-out holder to tick.
            StubServerTesting.idleUntil(() -> rows.getChildCount() > 7);
            // Three delete rounds: one tick at position 6, then at 0, then at 0 and 1; each
            // round's positions are read after the previous deletion has shifted the list.
            for (int[] tick : new int[][]{{6}, {0}, {0, 1}}) {
                box.findViewById(R.id.toolbar_right_tv).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                for (int pos : tick) {
                    rows.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.draft_delete_img).performClick();
                }
                box.findViewById(R.id.draft_delete).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the drafts drawn while the list is dragged to its end
            Set<String> drawn = new TreeSet<>();
            // Each poll records every visible draft text, then scrolls 300 px; it ends once the
            // list cannot scroll further down and has no pending layout, so every row passes
            // through the screen.
            StubServerTesting.idleUntil(() -> {
                for (int c = 0; c < rows.getChildCount(); c++) {
                    TextView words = rows.getChildAt(c).findViewById(R.id.save_content_txt);
                    if (words != null && words.isShown()) {
                        drawn.add(words.getText().toString());
                    }
                }
                boolean end = !rows.canScrollVertically(1) && !rows.isLayoutRequested();
                rows.scrollBy(0, 300);
                return end;
            });
            Set<String> left = new TreeSet<>(all);
            left.removeAll(Arrays.asList(ticked[tab]));
            // Equality proves both sides: exactly the four ticked drafts are gone and every other
            // draft is still listed.
            assertEquals(left, drawn);
        }
    }

    @Test
    public void cashAccountIsAddedThenEdited() throws Exception {
        UserSystem me = login("device-myinfo-cash");
        AddAccountActivity add = Robolectric.buildActivity(AddAccountActivity.class).setup().get();
        Spinner banks = add.findViewById(R.id.account_bank_spinner);
        // The bank list comes from the server, so selection waits for the spinner's adapter.
        StubServerTesting.idleUntil(() -> banks.getAdapter() != null);
        // Entry 1 of the served list is expected to be 中国农业银行, as asserted after saving.
        banks.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.account_name_edit)).setText("张三");
        ((EditText) add.findViewById(R.id.account_phone_edit)).setText("13800000000");
        ((EditText) add.findViewById(R.id.account_card_edit)).setText("6222020200112233446");
        // The name, phone and card number were typed above; saving posts the new account.
        add.findViewById(R.id.account_save_btn).performClick();
        StubServerTesting.idleUntil(add::isFinishing);
        assertEquals("添加账户成功！", ShadowToast.getTextOfLatestToast());

        Waits.One<String> saved = new Waits.One<>();
        HttpManager.getGetModeImpl().getCashAccount(me.getUserId(), saved);
        // The accounts come back as a JSON array parsed with Gson; the first entry is the one just
        // added.
        Account account = GsonSingleton.getInstance().<List<Account>>fromJson(saved.await().value, new TypeToken<List<Account>>() {}.getType()).get(0);
        assertEquals("中国农业银行", account.getBankTypeName());
        Bundle bundle = new Bundle();
        // Passing the account under EDIT_DATA opens the screen filled from it for editing.
        bundle.putSerializable(AddAccountActivity.EDIT_DATA, account);
        AddAccountActivity edit = Robolectric.buildActivity(AddAccountActivity.class, new Intent(app, AddAccountActivity.class)
                .putExtra(AddAccountActivity.EXTRA_NAME_BUNDLE, bundle)).setup().get();
        assertEquals("6222020200112233446", ((EditText) edit.findViewById(R.id.account_card_edit)).getText().toString());
        Spinner editBanks = edit.findViewById(R.id.account_bank_spinner);
        StubServerTesting.idleUntil(() -> editBanks.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved bank must be selected again once the list arrives.
        assertEquals("中国农业银行", editBanks.getSelectedItem());
        ((RadioButton) edit.findViewById(R.id.alipay_radio)).setChecked(true);
        ((EditText) edit.findViewById(R.id.account_card_edit)).setText("zhangsan@example.com");
        // With the alipay_radio option checked, the card field carries an email address; saving
        // sends the changed account.
        edit.findViewById(R.id.account_save_btn).performClick();
        StubServerTesting.idleUntil(edit::isFinishing);
        Waits.One<String> edited = new Waits.One<>();
        HttpManager.getGetModeImpl().getCashAccount(me.getUserId(), edited);
        // The second read must show the account type changed to 2 with its name.
        assertTrue(edited.await().value.contains("\"accountType\":2,\"accountTypeName\":\"支付宝\""));
    }

    @Test
    public void platformMessagesListTheServersNotices() throws Exception {
        UserSystem me = login("device-myinfo-messages");
        // The credit puts an income notice in the user's own feed; the sign-in puts a notice on
        // the system page, which TYPE 0 shows first.
        MeRoutes.of(server).credit(me.getUserId(), 130, "推广佣金");
        Waits.One<String> signed = new Waits.One<>();
        HttpManager.getGetModeImpl().signIn(me.getUserId(), signed);
        signed.await();
        // Opens the page through the router with TYPE 0 and builds it from the intent the router
        // started.
        ActivityRouter.startActivity(app, ActivityRouterConfig.ACTIVITY_MY_PRATFORM_MESSAGE, Collections.singletonMap("TYPE", "0"), true, 0);
        MyPlatFormMessageActivity messages = Robolectric.buildActivity(MyPlatFormMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = messages.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("签到通知", ((TextView) rows.getChildAt(0).findViewById(R.id.message_type_tv)).getText().toString());

        // 全部已读: the server marks them read and answers the rows that replace the list
        messages.findViewById(R.id.toolbar_right_tv).performClick();
        // Polls the server until the first system message is marked read, status 1.
        StubServerTesting.idleUntil(() -> {
            Waits.One<List<com.galbedex.sm.db.entity.SmMessage>> read = new Waits.One<>();
            HttpManager.getGetModeImpl().getSystemMessage(me.getUserId(), 0, read);
            return read.await().value.get(0).getStatus() == 1;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The list must not be empty after the reload.
        assertTrue(rows.getAdapter().getItemCount() > 0);
        // the user's own feed (收入通知) is not the system page's
        Waits.List<List<com.galbedex.sm.db.entity.SmMessage>> mine = new Waits.List<>();
        HttpManager.getGetModeImpl().getMyMessage(me.getUserId(), 0, mine);
        // The feed's first message must still be unread, status 0, so reading all on the system
        // page left it alone.
        assertEquals(0, mine.await().value.get(0).getStatus());
    }

    @Test
    public void myMessagesAndHoroscopeMessagesListTheirOwnRows() throws Exception {
        UserSystem me = login("device-myinfo-my-messages");
        // The credit gives the user's feed its income notice, and the horoscope match below gives
        // the horoscope page its row.
        MeRoutes.of(server).credit(me.getUserId(), 130, "推广佣金");
        Waits.One<ReturnJson> matched = new Waits.One<>();
        QuesNewsRouter.getService().testHoroscope(me.getUserId(), 1, "王五", 1, "1990-05-20", "12", 0, 1, "1991-06-01", "8", "赵六", matched);
        matched.await();
        // TYPE 1 opens the user's own feed, TYPE 2 the horoscope messages.
        RecyclerView mine = platformMessages("1");
        assertEquals("收入通知", ((TextView) mine.getChildAt(0).findViewById(R.id.message_type_tv)).getText().toString());
        // The page's read-all control, found through the list's root view.
        mine.getRootView().findViewById(R.id.toolbar_right_tv).performClick();
        // Polls until the feed's first message is read.
        StubServerTesting.idleUntil(() -> {
            Waits.List<List<com.galbedex.sm.db.entity.SmMessage>> read = new Waits.List<>();
            HttpManager.getGetModeImpl().getMyMessage(me.getUserId(), 0, read);
            return read.await().value.get(0).getStatus() == 1;
        });

        RecyclerView horoscope = platformMessages("2");
        assertEquals("八字合盘", ((TextView) horoscope.getChildAt(0).findViewById(R.id.message_type_tv)).getText().toString());
    }

    /** opens the platform messages of that TYPE as the app's route does and waits for its rows */
    private RecyclerView platformMessages(String type) throws Exception {
        // The same route and wait as in the system-message test, for any TYPE.
        ActivityRouter.startActivity(app, ActivityRouterConfig.ACTIVITY_MY_PRATFORM_MESSAGE, Collections.singletonMap("TYPE", type), true, 0);
        MyPlatFormMessageActivity messages = Robolectric.buildActivity(MyPlatFormMessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = messages.findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void myRepliesListTheRepliesToNewsUnderTheirTab() throws Exception {
        UserSystem me = login("device-myinfo-replies");
        // A news item of kind 2, published by me and then replied to by me.
        int news = QuesRoutes.of(server).publishNews(me.getUserId(), 2, "本周运势", "正文", null, null);
        Waits.One<ReturnJson> replied = new Waits.One<>();
        HttpManager.getPostModelImpl().addStarsignTarotReply("说得准", me.getUserId(), 0, "", news, me.getUserId(), replied);
        replied.await();
        // Opened through the router with uid, as the app's own link would.
        ActivityRouter.startActivity(app, ActivityRouterConfig.ACTIVITY_MY_REPLY, Collections.singletonMap("uid", "" + me.getUserId()), true, 0);
        MyReplyActivity replies = Robolectric.buildActivity(MyReplyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = replies.findViewById(R.id.vp_ask);
        // Pager child 0 holds replies to questions, child 1 replies to news.
        RecyclerView questionRows = pager.getChildAt(0).findViewById(R.id.rv);
        RecyclerView newsRows = pager.getChildAt(1).findViewById(R.id.rv);
        StubServerTesting.idleUntil(() -> newsRows.getAdapter() != null && questionRows.getAdapter() != null);
        // The news tab must hold the reply; the question tab stays empty, checked at the end.
        assertEquals("说得准", ((AskReplyAdapter) newsRows.getAdapter()).getData().get(0).getReplyDes());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.findViewById(R.id.toolbar_left_ib).isShown() && replies.findViewById(R.id.tv_topbar_title).isShown());
        assertEquals("我的回复", ((TextView) replies.findViewById(R.id.tv_topbar_title)).getText().toString());
        // the bar's 返回 stands beside the back control, not on it
        View root = replies.getWindow().getDecorView();
        // Lays out the whole window at 1080 by 1920 so the toolbar's child positions are real.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewGroup bar = replies.findViewById(R.id.base_activity_toolbar);
        View back = replies.findViewById(R.id.toolbar_left_ib);
        // Any TextView in the toolbar reading 返回 must start at or right of the back control's
        // right edge.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && "返回".contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                assertTrue(bar.getChildAt(i).getLeft() >= back.getRight());
            }
        }
        // The row puts its kind label in front of the news title.
        assertEquals("资讯回复：本周运势", ((TextView) newsRows.getChildAt(0).findViewById(R.id.ques_content_txt)).getText().toString());
        assertEquals(0, ((AskReplyAdapter) questionRows.getAdapter()).getData().size());
    }

    /** a master whose reply to the asker's question was accepted and rated 5 with "很准"; the asker is logged in */
    private UserSystem[] ratedMaster() throws Exception {
        // master logs in first and asker last, so asker is the current user when the method
        // returns.
        UserSystem master = login("device-myinfo-master");
        UserSystem asker = login("device-myinfo-asker");
        Waits.One<ReturnJson> step = new Waits.One<>();
        // The asker posts a question; its id is then read back as the first of the asker's asks.
        HttpManager.getPostModelImpl().addQuesAsk("今年事业如何", asker.getUserId(), "张三", "1990-01-01 08:00", "1", "北京",
                null, "default/questionDefault.jpg", null, 0, "事业", 1, null, 2, 0, step);
        step.await();
        Waits.One<String> asks = new Waits.One<>();
        HttpManager.getGetModeImpl().getMyAsks(asker.getUserId(), 0, 1, asks);
        int question = GsonSingleton.getInstance().<List<SmAskQuestionJson>>fromJson(asks.await().value,
                new TypeToken<List<SmAskQuestionJson>>() {}.getType()).get(0).getSmAskQuestionId();
        Waits.One<ReturnJson> answered = new Waits.One<>();
        // The master replies; the reply's id is then read from the question's replies.
        HttpManager.getPostModelImpl().addStarsignTarotReply("事业平稳", master.getUserId(), 0, "", question, asker.getUserId(), answered);
        answered.await();
        Waits.One<List<SmAskReplyJson>> replies = new Waits.One<>();
        HttpManager.getGetModeImpl().getStarsignTarotReplys(asker.getUserId(), question, 0, replies);
        int reply = replies.await().value.get(0).getSmAskReplyId();
        Waits.One<String> accepted = new Waits.One<>();
        // The asker accepts the reply, and only then rates it 5 with 很准; the server answers "1"
        // for a stored rating.
        HttpManager.getGetModeImpl().acceptReply("" + question, reply, asker, accepted);
        accepted.await();
        Waits.One<String> rated = new Waits.One<>();
        HttpManager.getPostModelImpl().addMasterAppraise(5, "很准", question, master.getUserId(), reply, asker.getUserId(), 1, rated);
        assertEquals("1", rated.await().value);
        return new UserSystem[]{master, asker};
    }

    @Test
    public void evaluationsListTheRatingsOfAcceptedReplies() throws Exception {
        UserSystem[] rated = ratedMaster();
        UserSystem master = rated[0];
        UserSystem asker = rated[1];
        Waits.One<UserSystem> shown = new Waits.One<>();
        // The master's profile as the asker sees it, passed to the page in the bundle.
        HttpManager.getGetModeImpl().getOtherUserById(master.getUserId(), asker.getUserId(), shown);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", shown.await().value);
        // The page is opened by its implicit action, with the bundle under sm_bundle, and built
        // from the intent that was started.
        Intent intent = new Intent(SmApplication.ACTION_HEADER + ".EvaluationActivity").putExtra("sm_bundle", bundle);
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        EvaluationActivity evaluations = Robolectric.buildActivity(EvaluationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TabLayout tabs = evaluations.findViewById(R.id.activity_evalution_tab);
        // Tab 1 counts the positive ratings; the single 5-star rating gives (1).
        assertEquals("好评  (1)", tabs.getTabAt(1).getText().toString());
        RecyclerView rows = ((ViewPager) evaluations.findViewById(R.id.activity_evalution_vp)).getChildAt(0).findViewById(R.id.recycler_view);
        StubServerTesting.idleUntil(() -> rows.getAdapter() != null && ((MasterEvaluationAdapter) rows.getAdapter()).getData().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("很准", ((TextView) rows.getChildAt(0).findViewById(R.id.eval_content_txt)).getText().toString());
        RatingBar stars = rows.getChildAt(0).findViewById(R.id.ratingBar);
        assertEquals(5, stars.getNumStars());
        // The row's bar has five stars and all five are filled.
        assertEquals(5f, stars.getRating(), 0f);
    }

    @Test
    public void mastersPageListsItsRatingsAndCounts() throws Exception {
        UserSystem master = ratedMaster()[0];
        MeRoutes.of(server).approveMaster(master.getUserId());
        Intent intent = new Intent(SmApplication.ACTION_HEADER + ".UserInfoActivity").putExtra("otherUserId", master.getUserId());
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // After approval the page is expected to show MasterInfoRvFragment in user_info_content,
        // and the wait also needs the accept count view to exist.
        StubServerTesting.idleUntil(() -> page.getSupportFragmentManager().findFragmentById(R.id.user_info_content) instanceof MasterInfoRvFragment
                && page.findViewById(R.id.item_master_accept_count_tv) != null);
        assertEquals("1", ((TextView) page.findViewById(R.id.item_master_accept_count_tv)).getText().toString());
        assertTrue(shows(page.findViewById(R.id.user_info_rv), "粉丝") && shows(page.findViewById(R.id.user_info_rv), "订单"));
        RecyclerView sections = page.findViewById(R.id.user_info_rv);
        boolean rating = false;
        // Sections are scrolled into view one at a time, since off-screen ones are not laid out,
        // and the loop stops at the first that shows the rating text.
        for (int i = 0; i < sections.getAdapter().getItemCount() && !rating; i++) {
            sections.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            rating = shows(sections, "很准");
        }
        // the rating's row names the type of the question rated
        assertTrue(rating && shows(sections, "事业财运"));
    }

    @Test
    public void withdrawalIsRequestedAndShowsInTheRecords() throws Exception {
        UserSystem me = login("device-myinfo-withdraw");
        Waits.One<String> added = new Waits.One<>();
        // A first account is added directly, so the page has one to list.
        HttpManager.getPostModelImpl().addCashAccount(me.getUserId(), 2, 0, "zhangsan@example.com", "张三", 1, "13800000000", "", added);
        added.await();
        // 300 gold for a 200 withdrawal; the spending page below then shows 100 left.
        StubServerTesting.giveGold(server, me.getUserId(), 300);
        // Logging the same device in again makes the app's current user the server's copy read
        // after the gold was given.
        login("device-myinfo-withdraw");
        MentionActivity mention = Robolectric.buildActivity(MentionActivity.class).setup().get();
        RecyclerView accounts = mention.findViewById(R.id.account_list);
        StubServerTesting.idleUntil(() -> accounts.getAdapter().getItemCount() > 0);
        // a second account added from the page: the list reloads with both
        mention.findViewById(R.id.add_account_btn).performClick();
        // The add-account screen is started for a result; the second account is added directly,
        // and then the result is delivered with code 1, after which the page reloads its list.
        Intent adding = shadowOf(mention).getNextStartedActivityForResult().intent;
        Waits.One<String> second = new Waits.One<>();
        HttpManager.getPostModelImpl().addCashAccount(me.getUserId(), 3, 0, "zhangsan_wx", "张三", 0, "13800000000", "", second);
        second.await();
        shadowOf(mention).receiveResult(adding, 1, new Intent());
        // Waits until the list stops holding just one account, then requires exactly two.
        StubServerTesting.idleUntil(() -> ((BaseRVAdapter<?>) accounts.getAdapter()).getData().size() != 1);
        assertEquals(2, ((BaseRVAdapter<?>) accounts.getAdapter()).getData().size());
        ((EditText) mention.findViewById(R.id.normal_gold_edit)).setText("200");
        mention.findViewById(R.id.confirm_mention_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm dialog being replaced by another dialog marks the server's answer.
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);

        MentionRecordActivity records = Robolectric.buildActivity(MentionRecordActivity.class).setup().get();
        TextView sums = records.findViewById(R.id.record_txt);
        // One withdrawal of 200 is both the total and this month's sum.
        StubServerTesting.idleUntil(() -> "累计提现 : 200金币，本月提现 : 200金币".contentEquals(sums.getText()));
        RecyclerView recordRows = records.findViewById(R.id.record_list);
        StubServerTesting.idleUntil(() -> ((BaseRVAdapter<?>) recordRows.getAdapter()).getData().size() == 1);
        CashOrderTemp row = (CashOrderTemp) ((BaseRVAdapter<?>) recordRows.getAdapter()).getData().get(0);
        assertEquals(200, row.getConsumegold());
        // The record pairs the 200 gold withdrawn with 20 cash.
        assertEquals(20, row.getCashmoney());

        Map<String, String> query = new HashMap<>();
        // type -1 with a title opens the spending records through the router.
        query.put("type", "-1");
        query.put("titleName", "消费记录");
        ActivityRouter.startActivity(app, ActivityRouterConfig.ACTIVITY_MY_PUBLIC_RECORD, query, true, 0);
        MyPublicRecordActivity record = Robolectric.buildActivity(MyPublicRecordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = record.findViewById(R.id.record_rv);
        StubServerTesting.idleUntil(() -> ((BaseRVAdapter<?>) rows.getAdapter()).getData().size() == 1);
        // 300 given minus 200 withdrawn leaves 100.
        StubServerTesting.idleUntil(() -> "100".contentEquals(((TextView) record.findViewById(R.id.total_gold_tv)).getText()));
        shadowOf(Looper.getMainLooper()).idle();
        // The withdrawal is listed as -200金币.
        assertEquals("-200金币", ((TextView) rows.getChildAt(0).findViewById(R.id.record_item_gold)).getText().toString());
    }

    @Test
    public void mastersPageShowsTheMasterAndFollows() throws Exception {
        // Both log in, the master is approved and offers a service, and then visitor becomes the
        // current user again to view the master's page.
        UserSystem visitor = login("device-myinfo-visitor");
        UserSystem master = login("device-myinfo-master-page");
        MeRoutes.of(server).approveMaster(master.getUserId());
        Waits.One<ReturnJson> offered = new Waits.One<>();
        HttpManager.getPostModelImpl().addMyService("1", master.getUserId(), 1, offered);
        offered.await();
        UserDataManager.getInstance().setUserSystem(visitor);
        Intent intent = new Intent(SmApplication.ACTION_HEADER + ".UserInfoActivity").putExtra("otherUserId", master.getUserId());
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> page.getSupportFragmentManager().findFragmentById(R.id.user_info_content) instanceof MasterInfoRvFragment);
        TextView follow = page.findViewById(R.id.master_follow_btn);
        StubServerTesting.idleUntil(() -> "关注".contentEquals(follow.getText()));
        RecyclerView sections = page.findViewById(R.id.user_info_rv);
        // The last section is scrolled in so it is laid out; it must show the offered service's
        // name.
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(sections, "八字详批"));
        follow.performClick();
        StubServerTesting.idleUntil(() -> "已关注".contentEquals(follow.getText()));
    }

    /** whether view or one of its children shows text */
    static boolean shows(View view, String text) {
        // contentEquals compares the characters, so styled text matches as well as a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first through every child; a view that is neither a matching TextView nor a group
        // ends its branch with false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mingShuFormIsFilledAndSent() throws Exception {
        login("device-myinfo-mingshu");
        MingShuActivity form = Robolectric.buildActivity(MingShuActivity.class).setup().get();
        View send = form.findViewById(R.id.cmmit_btn);
        // The send control must have some part inside the visible window rather than sit off
        // screen.
        assertTrue(send.getGlobalVisibleRect(new android.graphics.Rect()));
        ((EditText) form.findViewById(R.id.username)).setText("张三");
        ((TextView) form.findViewById(R.id.user_birthday)).setText("1990-05-20 08:00");
        ((TextView) form.findViewById(R.id.user_place)).setText("北京");
        ((EditText) form.findViewById(R.id.user_phone)).setText("13800000000");
        ((EditText) form.findViewById(R.id.address)).setText("北京市朝阳区");
        // The date and place were set as plain text above, skipping their pickers, before sending.
        send.performClick();
        StubServerTesting.idleUntil(form::isFinishing);
        // The screen finishing and its success toast mark the server's acceptance.
        assertEquals("提交成功,请耐心等待工作人员联系!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSettingIsKeptOnTheDevice() {
        SettingImageShowActivity setting = Robolectric.buildActivity(SettingImageShowActivity.class).setup().get();
        setting.findViewById(R.id.setting_image_show_no).performClick();
        assertTrue(((CheckBox) setting.findViewById(R.id.setting_image_show_no_cb)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.setting_image_show_always_cb)).isChecked());
        // A freshly made SmSystemSetting reads 2, so the choice was stored on the device rather
        // than held by the screen.
        assertEquals(2, new SmSystemSetting().getImageShow());
    }
}
