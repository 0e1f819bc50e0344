/*
 * Drives the private ask-a-master flow end to end under Robolectric, against a server that
 * StubServerTesting starts and points the app at for each test. setUp leaves an approved master
 * with one service and an asker holding 100 gold, who is the app's current user. The helpers chain
 * screens by building each next activity from the intent its predecessor started. Because a helper
 * takes the next started intent, it has to run right after the click that started it. The network
 * and IM work is asynchronous, so every check waits with idleUntil, which polls until a condition
 * holds. Tests switch users by logging out of the IM and passing another UserSystem to
 * UserDataManager.
 */
package com.galbedex.module.qince;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.module.qince.views.MasterChatActivity;
import com.galbedex.module.qince.views.MasterChatThirdFragment;
import com.galbedex.module.qince.views.MasterMyOrderListActivity;
import com.galbedex.module.qince.views.MyMasterChatServiceActivity;
import com.galbedex.module.qince.views.MyOrderDetailActivity;
import com.galbedex.module.qince.views.dialog.AddServiceDialog;
import com.galbedex.net.NetLib;
import com.galbedex.net.loader.glide.ImageLoader;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.im.activity.MyConversationFragment;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.itemprovider.message.SmTipsMessage;
import com.galbedex.sm.module.im.plugin.OrderDetailPlugin;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking a master privately: the master's services, the order form, the order list, detail and delete. */
@RunWith(RobolectricTestRunner.class)
public class MasterAskJobsTest {

    /**
     * A new server starts in each setUp and stops in tearDown. Tests read its accounts to check
     * gold balances.
     */
    private SmStubServer server;
    /**
     * The asker, logged in last in setUp. Tests pass this same object back to UserDataManager when
     * they switch from the master to the asker.
     */
    private UserSystem me;
    /**
     * Logged in before approveMaster runs, so this object predates the approval. Tests that act as
     * the master fetch the user from the server again.
     */
    private UserSystem master;

    @Before
    public void setUp() throws Exception {
        // Every call on this ImageLoader proxy returns null and loads nothing, so rows can bind
        // their images without any loading taking place.
        NetLib.initImageLoader((ImageLoader) Proxy.newProxyInstance(ImageLoader.class.getClassLoader(),
                new Class<?>[]{ImageLoader.class}, (proxy, method, args) -> null));
        // Must come before any login or HttpManager call, because it points the app at this
        // server.
        server = StubServerTesting.startAndPointApp();
        master = StubServerTesting.login("device-master");
        // The master is approved before the service is added below. The order form later expects
        // exactly this one service.
        MeRoutes.of(server).approveMaster(master.getUserId());
        Waits.One<ReturnJson> added = new Waits.One<>();
        // Adds service type "1" for the master. Awaiting the callback ensures the service exists
        // before the asker opens the chat.
        HttpManager.getPostModelImpl().addMyService("1", master.getUserId(), 1, added);
        added.await();
        // This first login only provides the asker's user id for giveGold.
        me = StubServerTesting.login("device-asker");
        // 100 gold the asker earned, as the app reads it at login
        StubServerTesting.giveGold(server, me.getUserId(), 100);
        // Logs in again so the returned UserSystem carries the 100 gold that was just given.
        me = StubServerTesting.login("device-asker");
        // Birthday and city are set on the local object only and are not sent to the server. The
        // next line makes that object the app's current user.
        me.setBirthday("1990-01-01 08:00");
        me.setCity("北京");
        UserDataManager.getInstance().setUserSystem(me);
    }

    @After
    public void tearDown() {
        // Stops the per-test server so the next setUp can start a new one.
        server.stop();
    }

    /**
     * Measures the list and lays it out at 1080x1920 so that RecyclerView binds rows, then polls
     * until the holder at position exists. Only positions that fit within 1920 pixels get a
     * holder, because nothing here scrolls.
     */
    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) throws Exception {
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        StubServerTesting.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** the order form opened from the chat entry, filled and sent: the chat on its pay page */
    private MasterChatActivity submittedOrder() throws Exception {
        // with no paid order, the chat entry opens the order form
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The server answers whether the asker may chat with this master. With no paid order, the
        // answer starts MasterChatActivity on the order form.
        Qince.checkCanChatOrOrder(from, master.getUserId(), master.getUserName());
        // The start happens after a network reply. peek leaves the intent in place so that the
        // next line can take it.
        StubServerTesting.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent open = shadowOf(from).getNextStartedActivity();
        MasterChatActivity chat = Robolectric.buildActivity(MasterChatActivity.class, open).setup().get();
        // Lists the master's services on the chat's first page.
        RecyclerView services = (RecyclerView) chat.findViewById(R.id.master_rv);
        // Waits for both the single service from setUp and the master's user data, since both are
        // loaded from the server.
        StubServerTesting.idleUntil(() -> services.getAdapter().getItemCount() == 1 && chat.getMasterUser() != null);
        // Choosing the service moves the pager to page 1, the question form.
        row(services, 0).itemView.performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.viewpager);
        StubServerTesting.idleUntil(() -> pager.getCurrentItem() == 1);

        // the sex choice is one group: each button sets the question's sex (the detail shows it)
        chat.findViewById(R.id.master_sex_female).performClick();
        // Female and then male are clicked, so the later detail can only show 男 if the second
        // click replaced the first.
        chat.findViewById(R.id.master_sex_male).performClick();
        assertEquals("请详细描述您的问题", ((EditText) chat.findViewById(R.id.master_content_et)).getHint().toString());
        ((EditText) chat.findViewById(R.id.master_content_et)).setText("今年的事业运如何？");
        ((EditText) chat.findViewById(R.id.master_chat_phone_et)).setText("13800000000");
        // Submits the question. When the server replies, the pager moves to page 2, the pay page,
        // and the question holds an order id that starts with QC.
        chat.findViewById(R.id.master_ok_btn).performClick();
        StubServerTesting.idleUntil(() -> pager.getCurrentItem() == 2);
        assertTrue(chat.getMasterQuestion().getOrderid().startsWith("QC"));
        // The price in this title is 60 gold, which leaves 40 of the asker's 100 after paying.
        StubServerTesting.idleUntil(() -> "亲测服务-八字详批-60金币".equals(((TextView) chat.findViewById(R.id.deposit_title_tv)).getText().toString()));
        return chat;
    }

    /** 确认支付 on the chat's pay page: the receipt */
    private static Dialog paid(MasterChatActivity chat) throws Exception {
        // Searches the chat's fragments for the pay page and clicks the confirm button inside its
        // view. The form page uses the same button id, so a lookup across the whole activity could
        // reach a different button.
        for (android.support.v4.app.Fragment page : chat.getSupportFragmentManager().getFragments()) {
            if (page instanceof MasterChatThirdFragment) {
                page.getView().findViewById(R.id.master_ok_btn).performClick();
            }
        }
        // Any dialog is not enough: the poll waits until the latest dialog has the receipt's
        // order-number view.
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_order) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anOrderPaidWithGoldWaitsForTheMastersAnswer() throws Exception {
        MasterChatActivity chat = submittedOrder();
        Dialog receipt = paid(chat);
        assertEquals("支付成功", ((TextView) receipt.findViewById(R.id.dialog_pay_title)).getText().toString());
        assertEquals(chat.getMasterQuestion().getOrderid(), ((TextView) receipt.findViewById(R.id.dialog_pay_order)).getText().toString());
        // 100 − 60 = 40, read from the server's account rather than from the screen.
        assertEquals(40, server.accounts().user(me.getUserId()).getUserPoints());
        // paid while the IM was not connected: it connects, then the booking tip reaches the chat with the master
        final List<String> tips = new ArrayList<>();
        // Each poll asks the IM for up to 20 messages of the private chat with the master and
        // collects the texts of the booking tips. Clearing first stops earlier polls from adding
        // duplicates.
        StubServerTesting.idleUntil(() -> {
            tips.clear();
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, String.valueOf(master.getUserId()), -1, 20,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            for (Message message : messages) {
                                if (message.getContent() instanceof SmTipsMessage) {
                                    tips.add(((SmTipsMessage) message.getContent()).getContentToMe());
                                }
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            // Finishes once any tip arrived. onError leaves the list empty, so polling continues.
            return !tips.isEmpty();
        });
        // If the prefix differs, the assertion message prints the tip that actually arrived.
        assertTrue(tips.get(0), tips.get(0).startsWith("已为您预约到 " + chat.getMasterQuestion().getMastername() + " 大师"));

        // Opens a new order list and then the detail of its first row. The paid order is the
        // asker's only order at this point.
        MyOrderDetailActivity detail = orderDetail(chat);
        assertEquals("待解答", ((TextView) detail.findViewById(R.id.order_status)).getText().toString());

        // a second order, left unpaid: each status tab lists its own orders
        MasterQuestion second = new MasterQuestion();
        second.setUserid(me.getUserId());
        second.setmUserid(master.getUserId());
        second.setStid(1);
        second.setContent("婚姻如何");
        QinceJobsTest.Body submitted = new QinceJobsTest.Body();
        QinceManagerProvider.getQinceManager().submitQuestion(second, submitted);
        // The order id of the unpaid order, as the server returned it in the reply's content.
        String unpaid = submitted.await().getContent();
        MasterMyOrderListActivity orders = orderList(chat);
        // Tab 2 lists only the paid order. tabRows switches the pager to each index before reading
        // it.
        assertEquals(Arrays.asList("订单号： " + chat.getMasterQuestion().getOrderid()), tabRows(orders, 2));
        assertEquals(Arrays.asList("订单号： " + unpaid), tabRows(orders, 1));
    }

    /** the order's chat that open starts, once connected */
    private static MyConversationFragment conversation(Intent open) throws Exception {
        // Builds the chat from open and waits for three things: the IM connection, the fragment
        // tagged "conversation", and that fragment's view. The order data loads later, and callers
        // wait for it separately.
        RongIMConversationActivity activity = Robolectric.buildActivity(RongIMConversationActivity.class, open).setup().get();
        StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected()
                && activity.getSupportFragmentManager().findFragmentByTag("conversation") != null
                && activity.getSupportFragmentManager().findFragmentByTag("conversation").getView() != null);
        return (MyConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
    }

    @Test
    public void anOrderPaidIsChattedAnsweredAndRated() throws Exception {
        MasterChatActivity chat = submittedOrder();
        // Confirming the receipt starts the order's chat, which the next line takes.
        paid(chat).findViewById(R.id.dialog_pay_ok_btn).performClick();
        // the chat opened with the order's number has an input and the order's chat data
        MyConversationFragment asking = conversation(shadowOf(chat).getNextStartedActivity());
        // The input bar is visible, so the asker can write in an underway order's chat.
        assertEquals(View.VISIBLE, asking.getRongExtension().getVisibility());
        // OrderDetailPlugin needs the order data, so the test waits for it before clicking the
        // plugin.
        StubServerTesting.idleUntil(() -> asking.getQinceData() != null);
        // The plugin starts MyOrderDetailActivity for the chat's order from the chat's activity.
        // The next line takes that intent.
        new OrderDetailPlugin().onClick(asking, asking.getRongExtension());
        MyOrderDetailActivity fromChat = Robolectric.buildActivity(MyOrderDetailActivity.class, shadowOf(asking.getActivity()).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> fromChat.findViewById(R.id.order_id) != null);
        assertEquals(chat.getMasterQuestion().getOrderid(), ((TextView) fromChat.findViewById(R.id.order_id)).getText().toString());
        // Sends the asker's text into the chat, as the send button would.
        asking.onSendToggleClick(null, "大师您好，想问问事业");

        // the master answers from 我的订单's 立即解答
        RongImManager.getInstance().logout();
        StubServerTesting.Result<UserSystem> approved = new StubServerTesting.Result<>();
        // Fetches the master again because the master object from setUp was read before
        // approveMaster.
        HttpManager.getGetModeImpl().getUserById(master.getUserId(), approved);
        UserDataManager.getInstance().setUserSystem(approved.await().value);
        MasterMyOrderListActivity forMaster = orderList(chat);
        // The master's list holds exactly one row: the asker's paid order.
        StubServerTesting.idleUntil(() -> shownList(forMaster) != null && shownList(forMaster).getAdapter() != null
                && shownList(forMaster).getAdapter().getItemCount() == 1);
        // The row's green button starts the chat with the asker, which the conversation helper
        // takes next.
        TextView answer = (TextView) row(shownList(forMaster), 0).itemView.findViewById(R.id.item_order_green_btn);
        assertEquals("立即解答", answer.getText().toString());
        answer.performClick();
        MyConversationFragment answering = conversation(shadowOf(forMaster).getNextStartedActivity());
        // The master also gets an input bar, so the answer can be sent.
        assertEquals(View.VISIBLE, answering.getRongExtension().getVisibility());
        answering.onSendToggleClick(null, "今年事业平稳，下半年有升迁");

        // the asker rates with 评价结单, which closes the order
        RongImManager.getInstance().logout();
        // Makes the asker the current user again with the object kept from setUp.
        UserDataManager.getInstance().setUserSystem(me);
        // signed in again, the IM connects as after each sign-in
        RongImManager.getInstance().connect(chat);
        MyOrderDetailActivity detail = orderDetail(chat);
        TextView rate = (TextView) detail.findViewById(R.id.order_ok_btn);
        // The button label changes to 评价结单 once the detail knows the order was answered.
        StubServerTesting.idleUntil(() -> "评价结单".equals(rate.getText().toString()));
        // five stars each, sized to their stars on a screen
        View screen = detail.getWindow().getDecorView();
        // The layout is exact at 1080x1920, so the width checks below measure against a screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        for (int bar : new int[]{R.id.order_attitude_rb, R.id.order_accuracy_rb, R.id.order_respond_rb}) {
            RatingBar stars = (RatingBar) detail.findViewById(bar);
            assertEquals(5, stars.getNumStars());
            // The assertion message shows the bar's width in pixels if the width is not between 0
            // and 1080.
            assertTrue(stars.getWidth() + " px", stars.getWidth() > 0 && stars.getWidth() < 1080);
            stars.setRating(5);
        }
        ((EditText) detail.findViewById(R.id.order_comment_et)).setText("解答很详细，谢谢大师");
        // Rating sends a tip into the chat, so the IM has to be connected first.
        StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected());
        rate.performClick();
        // Confirms the prompt. The result dialog shown afterwards has the same content view that
        // the assertion below reads.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // 查看历史 replaces 评价结单 after the rating succeeded.
        StubServerTesting.idleUntil(() -> "查看历史".equals(rate.getText().toString()));
        // the rating's tip the asker sent to the chat brings no 您收到一条消息 over 评价成功
        assertEquals("评价成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_content)).getText().toString());
        assertEquals("已完成", ((TextView) detail.findViewById(R.id.order_status)).getText().toString());
        assertEquals("解答很详细，谢谢大师", ((TextView) detail.findViewById(R.id.order_comment_et)).getText().toString());
    }

    @Test
    public void anOrderPaidFromItsDetailMovesFromUnpaidToUnderwayInTheList() throws Exception {
        MasterChatActivity chat = submittedOrder();
        List<String> order = Arrays.asList("订单号： " + chat.getMasterQuestion().getOrderid());
        MasterMyOrderListActivity orders = orderList(chat);
        // Before payment, the order is only in tab 1 (unpaid).
        assertEquals(order, tabRows(orders, 1));
        assertEquals(new ArrayList<String>(), tabRows(orders, 2));
        MyOrderDetailActivity detail = orderDetail(orders);
        // 立即支付 on an unpaid detail, once confirmed, pays from the balance. The status then becomes
        // 待解答.
        detail.findViewById(R.id.order_ok_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        StubServerTesting.idleUntil(() -> "待解答".equals(((TextView) detail.findViewById(R.id.order_status)).getText().toString()));
        // Finishing fixes the detail's result code, which the next line hands to the list.
        detail.finish();

        // the detail closes with 1011: each tab shows the server's orders again
        shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // Waits until both tabs have reloaded from the server.
        StubServerTesting.idleUntil(() -> tabRows(orders, 1).isEmpty() && order.equals(tabRows(orders, 2)));
        assertEquals(order, tabRows(orders, 2));
    }

    /**
     * The screen size sets how many rows one layout draws, and that count decides which rows are
     * drawn and cancelled.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void myOrdersWithARowCancelledWhenPagedAndWhenEndedShowTheOthersOnceAndAskNoPageAgain() throws Exception {
        // Submits 45 unpaid orders, 第1单 to 第45单. Each submission is awaited, so the server holds
        // them in that order.
        for (int i = 1; i <= 45; i++) {
            MasterQuestion order = new MasterQuestion();
            order.setUserid(me.getUserId());
            order.setmUserid(master.getUserId());
            order.setStid(1);
            order.setContent("第" + i + "单");
            QinceJobsTest.Body submitted = new QinceJobsTest.Body();
            QinceManagerProvider.getQinceManager().submitQuestion(order, submitted);
            submitted.await();
        }
        // Requests arrive on network threads while the test thread reads the list, hence a
        // copy-on-write list.
        List<Integer> pages = new CopyOnWriteArrayList<>();
        // Records the page of each 全部 request (status −1). CopyOnWriteArrayList.add returns true,
        // so the predicate is false for every request. It only logs pages and never holds a
        // request back.
        StubServerTesting.holdBack(server, "masterques/datatype", request -> request.intParam("status", 0) == -1
                && !pages.add(request.intParam("page", -1)), new CountDownLatch(0));
        // Opened from a plain Activity. The 全部 tab shows page 0 first, which has 20 rows.
        MasterMyOrderListActivity orders = orderList(Robolectric.buildActivity(Activity.class).setup().get());
        StubServerTesting.idleUntil(() -> shownList(orders) != null && shownList(orders).getAdapter() != null
                && shownList(orders).getAdapter().getItemCount() == 20);
        // Keeps the list of the tab shown now, 全部.
        RecyclerView rv = shownList(orders);

        // 全部, newest first in pages of 20: dragged until page 1 came, 取消订单 → 删除 on a row drawn
        dragged(rv, () -> rv.getAdapter().getItemCount() == 40);
        // Cancels the lowest row drawn, which is one of the first 40.
        String paged = cancelled(rv);
        // the list stays at page 1: the next drag asks page 2, and the server's 4 left after the removal end it
        // (the server pages by offset: its removal moved 第5单 into page 1, which the list had read before)
        Map<Integer, String> shown = dragged(rv, atItsEnd(rv));
        // Expected titles: all 45 orders except the cancelled one and 第5单. Page 0 held 第45–26单 and
        // page 1 held 第25–6单. After the removal, 第5单 sits at offset 39, so page 2 (offset 40)
        // returns 第4–1单, giving 39 + 4 = 43 rows.
        Set<String> others = new HashSet<>();
        for (int i = 1; i <= 45; i++) {
            others.add("第" + i + "单");
        }
        others.removeAll(Arrays.asList(paged, "第5单"));
        // Exactly three requests: page 0 on opening, then 1 and 2 on the drags. A fourth would
        // mean the list asked again after the server ran out.
        assertEquals(Arrays.asList(0, 1, 2), pages);
        assertEquals(others, new HashSet<>(shown.values()));
        assertEquals(43, shown.size());

        // ended: a row cancelled again leaves the others, each once, and asks nothing
        others.remove(cancelled(rv));
        shown = dragged(rv, atItsEnd(rv));
        assertEquals(others, new HashSet<>(shown.values()));
        assertEquals(42, shown.size());
        // After the end, neither the cancellation nor the drag asks for another page.
        assertEquals(Arrays.asList(0, 1, 2), pages);
    }

    /** the words of the orders the list draws, by position, while it is dragged from its top until done */
    private static Map<Integer, String> dragged(RecyclerView rv, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // A TreeMap keyed by adapter position stores a row seen on several polls only once, in
        // list order.
        Map<Integer, String> shown = new TreeMap<>();
        // Scrolls far up first, so collecting starts from the first row.
        rv.scrollBy(0, -100000);
        StubServerTesting.idleUntil(() -> {
            // Records the title of each row drawn at this poll.
            for (int c = 0; c < rv.getChildCount(); c++) {
                shown.put(rv.getChildAdapterPosition(rv.getChildAt(c)),
                        ((TextView) rv.getChildAt(c).findViewById(R.id.item_order_title_tv)).getText().toString());
            }
            if (done.call()) {
                return true;
            }
            // Moves down 300 pixels per poll. idleUntil lets pending loads land between polls.
            rv.scrollBy(0, 300);
            return false;
        });
        return shown;
    }

    /** the list at its bottom, with the same rows for 200 drags */
    private static java.util.concurrent.Callable<Boolean> atItsEnd(RecyclerView rv) {
        // last[0] is the item count at the previous poll. last[1] counts the polls in a row that
        // saw the same count with no room to scroll down, and any change resets it to 0. The
        // initial −1 means the first poll never counts. After 200 such polls in a row the list
        // counts as ended, which gives a late page time to arrive.
        int[] last = {-1, 0};
        return () -> {
            int count = rv.getAdapter().getItemCount();
            last[1] = count == last[0] && !rv.canScrollVertically(1) ? last[1] + 1 : 0;
            last[0] = count;
            return last[1] >= 200;
        };
    }

    /** 取消订单 → 删除 on the last row drawn: its words, once the list has let it go */
    private static String cancelled(RecyclerView rv) throws Exception {
        // The last child is the lowest row the list draws.
        View row = rv.getChildAt(rv.getChildCount() - 1);
        String words = ((TextView) row.findViewById(R.id.item_order_title_tv)).getText().toString();
        // The count is taken before the click, so the wait below can check for exactly one row
        // fewer.
        int before = rv.getAdapter().getItemCount();
        TextView cancel = (TextView) row.findViewById(R.id.item_order_gray_btn);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // Waits for both the adapter losing one row and the 删除成功 toast.
        StubServerTesting.idleUntil(() -> rv.getAdapter().getItemCount() == before - 1 && ShadowToast.showedToast("删除成功"));
        return words;
    }

    @Test
    public void aDetailBackAfterASecondDetailFromTheChatIsRatedAndMovesTheOrder() throws Exception {
        MasterChatActivity chat = submittedOrder();
        // Closes the receipt without opening the chat, so the test can go through the list
        // instead.
        paid(chat).dismiss();
        List<String> order = Arrays.asList("订单号： " + chat.getMasterQuestion().getOrderid());
        MasterMyOrderListActivity orders = orderList(chat);
        // Kept as a controller so that the first detail can be paused, stopped and later resumed,
        // as when a user leaves it and comes back.
        ActivityController<MyOrderDetailActivity> first = firstRowDetail(orders);
        MyOrderDetailActivity detail = first.get();
        TextView talk = (TextView) detail.findViewById(R.id.order_cancel_btn);
        // For a paid order, the detail's cancel button becomes the chat button.
        StubServerTesting.idleUntil(() -> "立即与大师详聊".equals(talk.getText().toString()));
        talk.performClick();
        // The chat now covers the first detail, so it is paused and stopped.
        first.pause().stop();

        // the chat's 订单详情 opens a second detail of the order, which then closes
        MyConversationFragment asking = conversation(shadowOf(detail).getNextStartedActivity());
        StubServerTesting.idleUntil(() -> asking.getQinceData() != null);
        new OrderDetailPlugin().onClick(asking, asking.getRongExtension());
        // The second detail, opened by the chat's order-detail plugin for the same order.
        ActivityController<MyOrderDetailActivity> second = Robolectric.buildActivity(MyOrderDetailActivity.class, shadowOf(asking.getActivity()).getNextStartedActivity()).setup();
        StubServerTesting.idleUntil(() -> second.get().findViewById(R.id.order_status) != null);
        second.get().finish();
        // The second detail goes through its full teardown before the first comes back. The first
        // then has to rate correctly afterwards.
        second.pause().stop().destroy();
        first.restart().resume();

        // back on the first detail, 评价结单 gets its answer
        for (int bar : new int[]{R.id.order_attitude_rb, R.id.order_accuracy_rb, R.id.order_respond_rb}) {
            ((RatingBar) detail.findViewById(bar)).setRating(5);
        }
        ((EditText) detail.findViewById(R.id.order_comment_et)).setText("解答很详细，谢谢大师");
        // 评价结单 on the first detail, which has just been resumed.
        detail.findViewById(R.id.order_ok_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // Waits until the result dialog shows 评价成功, not just until any dialog appears.
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_content) != null
                && "评价成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_content)).getText().toString()));
        detail.finish();
        // Hands the detail's result to the list. The list reloads, and the order moves from tab 2
        // to tab 3.
        shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        StubServerTesting.idleUntil(() -> tabRows(orders, 2).isEmpty() && order.equals(tabRows(orders, 3)));
        assertEquals(order, tabRows(orders, 3));
    }

    @Test
    public void meShowsTheBalanceAfterEachPaymentWithGold() throws Exception {
        MasterChatActivity chat = submittedOrder();
        // Built with an explicit intent for MainFragmentActivity.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup().get();
        // Tab index 4 holds the gold count that this test reads.
        main.selectTab(4);
        TextView gold = (TextView) main.getTabFragment(4).getView().findViewById(R.id.myinfo_gold_count);
        // Shows the 100 gold from setUp.
        StubServerTesting.idleUntil(() -> "100".equals(gold.getText().toString()));
        // 60 paid on the chat's pay page
        paid(chat).dismiss();
        StubServerTesting.idleUntil(() -> "40".equals(gold.getText().toString()));

        // 70 more earned, then 60 paid from a second order's detail
        StubServerTesting.giveGold(server, me.getUserId(), 70);
        MasterQuestion second = new MasterQuestion();
        second.setUserid(me.getUserId());
        second.setmUserid(master.getUserId());
        second.setStid(1);
        second.setContent("婚姻如何");
        QinceJobsTest.Body submitted = new QinceJobsTest.Body();
        QinceManagerProvider.getQinceManager().submitQuestion(second, submitted);
        submitted.await();
        MasterMyOrderListActivity orders = orderList(chat);
        // Switches to tab 1 (unpaid), where the second order is the only row, because the first is
        // paid.
        tabRows(orders, 1);
        row(shownList(orders), 0).itemView.performClick();
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> detail.findViewById(R.id.order_status) != null);
        // the unread count was checked a moment ago: its next check within 2 s brings no balance
        java.lang.reflect.Field unreadChecked = RongImManager.class.getDeclaredField("lastUnreadCheckTime");
        unreadChecked.setAccessible(true);
        unreadChecked.set(null, System.currentTimeMillis());
        // 立即支付 on the second order's detail, confirmed on the next line.
        detail.findViewById(R.id.order_ok_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // The server and the gold view must both reach 110 − 60 = 50.
        StubServerTesting.idleUntil(() -> server.accounts().user(me.getUserId()).getUserPoints() == 50
                && "50".equals(gold.getText().toString()));
    }

    /** the order numbers that the list's tab at index shows */
    private static List<String> tabRows(MasterMyOrderListActivity orders, int index) throws Exception {
        // Waits until the pager has a page at index, shows it, and reads each row's order number.
        ViewPager pager = (ViewPager) orders.findViewById(R.id.order_vp);
        StubServerTesting.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index);
        StubServerTesting.idleUntil(() -> shownList(orders) != null && shownList(orders).getAdapter() != null);
        RecyclerView rv = shownList(orders);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // row lays out the list and waits for each position in turn. A position below 1920
            // pixels never binds.
            shown.add(((TextView) row(rv, i).itemView.findViewById(R.id.item_order_num_tv)).getText().toString());
        }
        return shown;
    }

    /**
     * Returns the first fragment that has a view and is marked visible to the user, which is the
     * page the pager shows now. It returns null while no page is ready, and callers poll for that.
     */
    private static RecyclerView shownList(MasterMyOrderListActivity orders) {
        for (android.support.v4.app.Fragment page : orders.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** the order list opened from the chat, and the detail of its first row */
    private static MyOrderDetailActivity orderDetail(Activity from) throws Exception {
        // Any activity works as the starting point, since only its shadow's started intents are
        // read.
        return orderDetail(orderList(from));
    }

    private static MasterMyOrderListActivity orderList(Activity from) {
        // The next started intent is read right after this call, so the list that opens is the one
        // this call started.
        Qince.openMasterMyOrderListActivity(from, new ArrayList<>(), -1);
        return Robolectric.buildActivity(MasterMyOrderListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** the detail opened by a tap on the list's first row */
    private static ActivityController<MyOrderDetailActivity> firstRowDetail(MasterMyOrderListActivity orders) throws Exception {
        // Waits for a list with an adapter, found through the activity's view lookup.
        StubServerTesting.idleUntil(() -> orders.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter() != null);
        row((RecyclerView) orders.findViewById(R.id.recycler_view), 0).itemView.performClick();
        // Returned as a controller after setup, so callers can drive the detail's later lifecycle.
        return Robolectric.buildActivity(MyOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup();
    }

    private static MyOrderDetailActivity orderDetail(MasterMyOrderListActivity orders) throws Exception {
        MyOrderDetailActivity detail = firstRowDetail(orders).get();
        // Waits until the detail's layout includes the status view before handing it back.
        StubServerTesting.idleUntil(() -> detail.findViewById(R.id.order_status) != null);
        return detail;
    }

    @Test
    public void askAMasterListTheOrderAndDeleteIt() throws Exception {
        MasterChatActivity chat = submittedOrder();
        MyOrderDetailActivity detail = orderDetail(chat);
        // The order was submitted but not paid, so it waits for payment.
        assertEquals("待支付", ((TextView) detail.findViewById(R.id.order_status)).getText().toString());
        assertEquals(chat.getMasterQuestion().getOrderid(), ((TextView) detail.findViewById(R.id.order_id)).getText().toString());
        // Male, because the second sex button clicked on the form was male.
        assertEquals("男", ((TextView) detail.findViewById(R.id.order_master_sex)).getText().toString());
        // the question and the price show: laid out on a screen, their sections have room
        View screen = detail.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(detail.findViewById(R.id.order_content).getWidth() > 0 && detail.findViewById(R.id.order_money).getWidth() > 0);
        assertEquals("立即支付", ((TextView) detail.findViewById(R.id.order_ok_btn)).getText().toString());

        // Cancelling an unpaid order deletes it once the prompt is confirmed.
        detail.findViewById(R.id.order_cancel_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        StubServerTesting.idleUntil(detail::isFinishing);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // The detail closes with 1011, the result code that sends the list back to the server for
        // its orders.
        assertEquals(1011, shadowOf(detail).getResultCode());
    }

    @Test
    public void aMasterAddsAServiceUnpublishedAndEditsItsPrice() throws Exception {
        StubServerTesting.Result<UserSystem> approved = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getUserById(master.getUserId(), approved);
        // Fetches the master again, since the setUp object predates the approval, and makes that
        // user current.
        UserDataManager.getInstance().setUserSystem(approved.await().value);
        MyMasterChatServiceActivity page = Robolectric.buildActivity(MyMasterChatServiceActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) page.findViewById(R.id.my_master_service_rv);
        // Shows the one service added in setUp.
        StubServerTesting.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);

        // Opens AddServiceDialog. Its first row is chosen and added, which creates a second
        // service.
        page.findViewById(R.id.my_master_service_add).performClick();
        StubServerTesting.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AddServiceDialog);
        Dialog add = ShadowDialog.getLatestDialog();
        row((RecyclerView) add.findViewById(R.id.dialog_add_service_rv), 0).itemView.performClick();
        add.findViewById(R.id.dialog_add_service_add).performClick();
        StubServerTesting.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        View added = row(rv, 1).itemView;
        assertEquals("未发布", ((TextView) added.findViewById(R.id.item_master_service_status)).getText().toString());

        // Tapping the service opens an AlertDialog list. Item 1, at position 1 with id 1, opens
        // the edit dialog.
        added.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit_service_money)).setText("88");
        ((EditText) edit.findViewById(R.id.dialog_edit_service_edit)).setText("两人八字合婚，细看感情");
        edit.findViewById(R.id.dialog_edit_service_submit).performClick();
        // Waits for the edit dialog to close after the submit.
        StubServerTesting.idleUntil(() -> !edit.isShowing());
        Waits.List<java.util.List<SmMasterType>> mine = new Waits.List<>();
        // Reads the master's services back from the server. The new service is at index 1, after
        // the one from setUp.
        HttpManager.getGetModeImpl().getMyMasterService(master.getUserId(), mine);
        assertEquals(Integer.valueOf(88), mine.await().value.get(1).getPrice());
        // The row shows the new price together with 金币/次.
        assertEquals("88金币/次", ((TextView) row(rv, 1).itemView.findViewById(R.id.item_master_service_price_tv)).getText().toString());
    }
}
