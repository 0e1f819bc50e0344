package com.galbedex.sm.module.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.sm.R;
import com.galbedex.module.qince.masterapi.QinceManagerImpl;
import com.galbedex.module.qince.views.MasterMyOrderListActivity;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.activity.MyConversationFragment;
import com.galbedex.sm.module.im.activity.RongIMConversationActivity;
import com.galbedex.sm.module.im.activity.SmPictureSelectorActivity;
import com.galbedex.sm.module.im.activity.SmConversationListFragment;
import com.galbedex.sm.module.im.activity.SmIMVideoPlayer;
import com.galbedex.sm.module.im.activity.SmVideoPreviewActivity;
import com.galbedex.sm.module.im.chatroom.ChatRepository;
import com.galbedex.sm.module.im.itemprovider.message.SmRewardMessage;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;
import com.galbedex.sm.module.im.plugin.CustomerServicePlugin;
import com.galbedex.sm.module.im.plugin.ImagePickerPlugin;
import com.galbedex.sm.module.im.plugin.OrderDetailPlugin;
import com.galbedex.sm.module.im.plugin.OrderListPlugin;
import com.galbedex.sm.module.im.plugin.RewardPlugin;
import com.galbedex.sm.module.im.plugin.UpgradePlugin;
import com.galbedex.sm.module.im.plugin.VideoPlugin;
import com.galbedex.sm.module.me.view.message.MyGlobalMessageActivity;
import com.galbedex.sm.module.me.view.system.OtherSettingsActivity;
import com.jalvatra.videosdk.recorder.VideoRecorderActivity;
import com.galbedex.stub.server.MeRoutes;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Chat through the app's screens on the IM stand-in and the stub server: the conversation list;
 * text, image, voice and video messages and rewards sent in a private conversation, which come back
 * into its list and are recorded on the server, from where syncing the history reads them again;
 * the order and customer-service plug-ins; the upgrade plug-in on an order.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    /**
     * Robolectric's application, used as context for the IM manager, the intents and the cache
     * files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SmStubServer server;
    private UserSystem customer;
    private UserSystem master;
    /**
     * openConversation sends this as the URI's mid query parameter; the upgrade test changes it
     * before opening.
     */
    private String mid = "7";

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        customer = StubServerTesting.login("device-customer-1");
        master = StubServerTesting.login("device-master-2");
        // Only the customer becomes the current user; the master is logged in so that it exists on
        // the server as the chat target.
        UserDataManager.getInstance().setUserSystem(customer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the order's chat with the master, as RongImManager.startConversation opens it */
    private MyConversationFragment openConversation() throws Exception {
        // init comes before the activity is built, so the IM client is ready when the screen
        // connects.
        RongImManager.getInstance().init(app);
        // The query carries the master's id as targetId, a fixed title, the mid field and isAssess
        // set to 1; the text test's getMid check shows that mid reaches the fragment.
        Uri uri = Uri.parse("rong://" + app.getPackageName()).buildUpon().appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", String.valueOf(master.getUserId()))
                .appendQueryParameter("title", "大师").appendQueryParameter("mid", mid)
                .appendQueryParameter("isAssess", "1").build();
        Intent intent = new Intent(app, RongIMConversationActivity.class);
        intent.setData(uri);
        final RongIMConversationActivity activity = Robolectric.buildActivity(RongIMConversationActivity.class, intent).setup().get();
        // Three conditions in order: the IM connection is up, the fragment tagged conversation
        // exists, and its view has been created; the cast and getView calls that follow rely on
        // all three.
        StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected()
                && activity.getSupportFragmentManager().findFragmentByTag("conversation") != null
                && activity.getSupportFragmentManager().findFragmentByTag("conversation").getView() != null);
        return (MyConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("conversation");
    }

    /** taps the plug-in of that type on the conversation's extension board */
    private static void click(MyConversationFragment fragment, Class<? extends IPluginModule> type) {
        // Plug-ins are matched with isInstance, so a subclass of type also matches; only the first
        // match is clicked.
        for (IPluginModule plugin : fragment.getRongExtension().getPluginModules()) {
            if (type.isInstance(plugin)) {
                plugin.onClick(fragment, fragment.getRongExtension());
                return;
            }
        }
        // Failing here separates a plug-in missing from the board from a click that did nothing.
        throw new AssertionError(type + " is not on the board");
    }

    private static MessageContent lastShown(MyConversationFragment fragment) {
        // Returns null on an empty list, so instanceof checks on the result stay false until
        // something is shown.
        int count = fragment.getMessageAdapter().getCount();
        return count == 0 ? null : fragment.getMessageAdapter().getItem(count - 1).getMessage().getContent();
    }

    /** the last message of the server's history between the two users, once it has one */
    @SuppressWarnings("unchecked")
    private MessageContent lastRecorded() throws Exception {
        // The one-element array lets the anonymous callback hand its list back to the polling
        // lambda.
        final Object[] history = new Object[1];
        StubServerTesting.idleUntil(() -> {
            // Cleared on every poll, so a list from an earlier attempt is not mistaken for a fresh
            // answer.
            history[0] = null;
            // Asks ChatRepository for the history between customer and master, starting at 0, with
            // an empty first argument.
            ChatRepository.getInstance().loadChatHistory("", customer.getUserId(), String.valueOf(master.getUserId()), 0,
                    new IHistoryDataResultCallback<List<Message>>() {
                        @Override
                        public void onResult(List<Message> data) {
                            history[0] = data;
                        }

                        @Override
                        public void onError() {
                        }
                    });
            // Idles the main looper up to 50 times, 20 ms apart (about one second per attempt),
            // for the callback to run; onError leaves the slot null, and the outer wait tries
            // again.
            for (int i = 0; i < 50 && history[0] == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The wait ends only on a non-empty history, so the get below never meets an empty
            // list.
            return history[0] != null && !((List<?>) history[0]).isEmpty();
        });
        List<Message> messages = (List<Message>) history[0];
        // The last element is taken as the latest message.
        return messages.get(messages.size() - 1).getContent();
    }

    @Test
    public void textSentInAConversationComesBackAndIsRecorded() throws Exception {
        final MyConversationFragment fragment = openConversation();
        // The URI's mid of 7 has reached the fragment.
        assertEquals("7", fragment.getMid());

        // The text is put into the input as typed, then the send callback is called with the same
        // text.
        fragment.getRongExtension().getInputEditText().setText("大师您好，想问问事业");
        fragment.onSendToggleClick(null, "大师您好，想问问事业");
        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof TextMessage);
        assertEquals("大师您好，想问问事业", ((TextMessage) lastShown(fragment)).getContent());
        // The same text must also come back from the server's history, not only from the local
        // list.
        assertEquals("大师您好，想问问事业", ((TextMessage) lastRecorded()).getContent());
    }

    @Test
    public void myMessagesChatPageShowsTheChatWithTheMastersNameAndLastMessage() throws Exception {
        // Connects directly instead of through openConversation, then sends through RongIM with
        // null push fields and no callback.
        RongImManager.getInstance().connect(app);
        StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected());
        RongIM.getInstance().sendMessage(Message.obtain(String.valueOf(master.getUserId()), Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("明天有空吗")), null, null, (IRongCallback.ISendMessageCallback) null);
        // The master's row in the chat list shows the message just sent as its content.
        assertEquals("明天有空吗", ((TextView) chatRow(master.getUserName()).findViewById(R.id.sm_conversation_content)).getText().toString());
    }

    /** 我的消息 opened on its chat page, as a new message's "查看" opens it: the row titled title */
    private View chatRow(String title) throws Exception {
        // A blank activity only supplies a starting context whose shadow records the intent that
        // opens the message centre.
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        // Requests page 2, and the next assertions check that the pager opens there.
        RongImManager.getInstance().openConversationList(shown, 2, false);
        MyGlobalMessageActivity activity = Robolectric.buildActivity(MyGlobalMessageActivity.class,
                shadowOf(shown).getNextStartedActivity()).setup().get();
        assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.my_global_message_vp)).getCurrentItem());
        // If several conversation list fragments exist, the loop keeps the last one.
        SmConversationListFragment page = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmConversationListFragment) {
                page = (SmConversationListFragment) f;
            }
        }
        // The list is taken to be the first child of the fragment's root view.
        final ListView list = (ListView) ((ViewGroup) page.getView()).getChildAt(0);
        final View[] row = new View[1];
        StubServerTesting.idleUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Each row is rendered fresh from the adapter with no recycled view, so every poll
                // reflects current data; row keeps the matching row once found.
                row[0] = list.getAdapter().getView(i, null, list);
                if (title.equals(((TextView) row[0].findViewById(R.id.sm_conversation_title)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void customerServiceChatIsListedUnderTheServicesName() throws Exception {
        RongImManager.getInstance().connect(app);
        StubServerTesting.idleUntil(() -> RongImManager.getInstance().isConnected());
        // The settings screen's service entry opens a dialog whose list offers the contact
        // choices.
        OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        settings.findViewById(R.id.service_about).performClick();
        // 应用内客服
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The chat is built from the intent the settings screen started.
        final RongIMConversationActivity chat = Robolectric.buildActivity(RongIMConversationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        StubServerTesting.idleUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("conversation") != null
                && chat.getSupportFragmentManager().findFragmentByTag("conversation").getView() != null);
        ((MyConversationFragment) chat.getSupportFragmentManager().findFragmentByTag("conversation")).onSendToggleClick(null, "你好，请问怎么充值");
        // The chat is listed under 客服, with the message just sent as its content.
        assertEquals("你好，请问怎么充值", ((TextView) chatRow("客服").findViewById(R.id.sm_conversation_content)).getText().toString());
    }

    @Test
    public void imagePickedInAConversationComesBackAndIsRecorded() throws Exception {
        // Robolectric reports ungranted permissions as denied, so read access is granted before
        // the plug-in is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MyConversationFragment fragment = openConversation();
        // A real 40 by 30 PNG in the cache directory is the picture handed back as picked.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(fragment, ImagePickerPlugin.class);
        ShadowActivity host = shadowOf(fragment.getActivity());
        // The plug-in starts the picker for a result; its intent is kept so the answer can be
        // routed back to the same request.
        Intent toPicker = host.getNextStartedActivityForResult().intent;
        SmPictureSelectorActivity picker = Robolectric.buildActivity(SmPictureSelectorActivity.class, toPicker).setup().get();
        // The picker starts its own activity; answering that with the file's URI lets the picker
        // set its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The picker's result code and data are delivered to the conversation host as the answer
        // to the original request.
        host.receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof ImageMessage);
        assertTrue(lastRecorded() instanceof ImageMessage);
    }

    @Test
    public void voiceRecordedInAConversationComesBackAndIsRecorded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final MyConversationFragment fragment = openConversation();
        // A fresh button serves as the touched view for both the press and the release.
        Button talk = new Button(fragment.getActivity());
        // The press starts a recording whose file appears under the cache's rong_voice directory.
        fragment.onVoiceInputToggleTouch(talk, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // what the microphone hears goes into the record's file
        File[] records = new File(app.getCacheDir(), "rong_voice").listFiles();
        // The content begins with the AMR header text; these exact bytes are compared later with
        // the file the sent message points to.
        byte[] heard = "#!AMR\n大师您好".getBytes("UTF-8");
        // Uses the first file listed in that directory as the recording's file.
        Files.write(records[0].toPath(), heard);
        // Over a second of wall time passes between press and release.
        Thread.sleep(1100);
        fragment.onVoiceInputToggleTouch(talk, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof VoiceMessage);
        VoiceMessage recorded = (VoiceMessage) lastRecorded();
        // The server-recorded voice message's file must hold exactly the bytes written during
        // recording.
        assertArrayEquals(heard, Files.readAllBytes(new File(recorded.getUri().getPath()).toPath()));
    }

    @Test
    public void videoRecordedInAConversationComesBackAndIsRecorded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MyConversationFragment fragment = openConversation();
        click(fragment, VideoPlugin.class);
        ShadowActivity host = shadowOf(fragment.getActivity());
        Intent toRecorder = host.getNextStartedActivityForResult().intent;
        // The plug-in must start the SDK's VideoRecorderActivity.
        assertEquals(VideoRecorderActivity.class.getName(), toRecorder.getComponent().getClassName());
        // the recorder's answer: the video and its thumbnail
        File video = new File(app.getCacheDir(), "clip.mp4");
        // A few fixed bytes form the video file; the upload check below compares against them.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File thumb = new File(app.getCacheDir(), "clip.jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The host receives the recorder's result code, with the video and thumbnail paths under
        // sm_video and sm_video_thumb.
        host.receiveResult(toRecorder, VideoRecorderActivity.RESULT_VIDEO,
                new Intent().putExtra("sm_video", video.getPath()).putExtra("sm_video_thumb", thumb.getPath()));
        // not on WIFI: sending is confirmed first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();

        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof SmVideoMessage);
        assertTrue(lastRecorded() instanceof SmVideoMessage);
        // the video itself went up: the message's address serves its bytes
        String remote = String.valueOf(((SmVideoMessage) lastShown(fragment)).getRemoteUri());
        // Stripping the server base URL and media/ from the remote URI gives the upload's key; the
        // stored upload must equal the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.uploads().file(remote.replace(server.getBaseUrl() + "media/", "")));

        // tapping it opens the player on the video
        UserDataManager.getInstance().getUserSetting().setHasNotifyIMDownloadVideoWithWifi(true);
        int last = fragment.getMessageAdapter().getCount() - 1;
        // The last row is rendered through the adapter; its ViewHolder tag gives the content view,
        // whose first child receives the click.
        View row = fragment.getMessageAdapter().getView(last, null, (ViewGroup) fragment.getView());
        ((io.rong.imkit.widget.adapter.MessageListAdapter.ViewHolder) row.getTag()).contentView.getChildAt(0).performClick();
        Intent toPlayer = host.getNextStartedActivity();
        assertEquals(SmVideoPreviewActivity.class.getName(), toPlayer.getComponent().getClassName());
        SmVideoPreviewActivity preview = Robolectric.buildActivity(SmVideoPreviewActivity.class, toPlayer).setup().get();
        // The preview's player url must equal the encoded path of the message's local URI.
        assertEquals(((SmVideoMessage) lastShown(fragment)).getLocalUri().getEncodedPath(),
                ((SmIMVideoPlayer) preview.findViewById(R.id.im_video_player)).url);
    }

    @Test
    public void rewardFromTheBalanceComesBackAndIsRecorded() throws Exception {
        // 30 gold is given on the server, then the customer logs in again, so the stored user
        // carries the new balance.
        StubServerTesting.giveGold(server, customer.getUserId(), 30);
        UserDataManager.getInstance().setUserSystem(StubServerTesting.login("device-customer-1"));
        // The master's gold before the reward, kept for the difference checked at the end.
        long masterGold = server.accounts().user(master.getUserId()).getUserPoints();
        final MyConversationFragment fragment = openConversation();
        click(fragment, RewardPlugin.class);
        // the preset amount, 20
        ShadowDialog.getLatestDialog().findViewById(R.id.ques_exceptional_submit).performClick();

        StubServerTesting.idleUntil(() -> lastShown(fragment) instanceof SmRewardMessage);
        assertTrue(lastRecorded() instanceof SmRewardMessage);
        // The master ends with the earlier amount plus the preset 20.
        assertEquals(masterGold + 20, server.accounts().user(master.getUserId()).getUserPoints());
    }

    @Test
    public void orderDetailAndCustomerServicePluginsOpenTheirScreens() throws Exception {
        MyConversationFragment fragment = openConversation();
        click(fragment, OrderDetailPlugin.class);
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The expected class is whatever the router maps ACTIVITY_QINCE_DETAIL to, so the check
        // follows the routing table.
        assertEquals(ActivityRouter.getInstance().getRouterMap().get(ActivityRouterConfig.ACTIVITY_QINCE_DETAIL).getName(),
                detail.getComponent().getClassName());
        // The order id passed on is the conversation's mid, 7.
        assertEquals("7", detail.getStringExtra("qince_mid"));

        click(fragment, CustomerServicePlugin.class);
        // The customer-service plug-in answers with a message dialog, whose text is checked.
        assertEquals("您需要先下载手机QQ客户端，才可以联系客服QQ",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void orderListPluginOpensMyOrdersWithTheQuestionTypes() throws Exception {
        MyConversationFragment fragment = openConversation();
        click(fragment, OrderListPlugin.class);
        final ShadowActivity host = shadowOf(fragment.getActivity());
        // The start happens asynchronously; peek checks without consuming it, and the get below
        // then takes it.
        StubServerTesting.idleUntil(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult orders = host.getNextStartedActivityForResult();
        // Started from a fragment, the request code carries the fragment's index in its upper 16
        // bits; masking with 0xffff recovers the plug-in's own 1010.
        assertEquals(1010, orders.requestCode & 0xffff);
        // The question types handed to the order list in the data extra.
        List<?> types = orders.intent.getParcelableArrayListExtra("data");
        assertEquals(MasterMyOrderListActivity.class.getName(), orders.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MasterMyOrderListActivity.class, orders.intent).setup().get();
        final android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) screen.findViewById(R.id.order_tab_layout);
        StubServerTesting.idleUntil(() -> tabs.getTabCount() > 0);
        // One tab per type handed in.
        assertEquals(types.size(), tabs.getTabCount());
    }

    @Test
    public void upgradePluginUpgradesTheOrderAtTheServicesPrice() throws Exception {
        // The master is approved and then given service 1 through the app's post model; that call
        // is awaited before going on.
        MeRoutes.of(server).approveMaster(master.getUserId());
        Waits.One<ReturnJson> added = new Waits.One<>();
        HttpManager.getPostModelImpl().addMyService("1", master.getUserId(), 1, added);
        added.await();
        MasterQuestion question = new MasterQuestion();
        question.setUserid(customer.getUserId());
        question.setmUserid(master.getUserId());
        question.setStid(1);
        question.setContent("今年的事业运如何？");
        // The latch counts down only on a response; if the submit fails, it stays at 1 and the
        // wait below keeps polling.
        CountDownLatch placed = new CountDownLatch(1);
        new QinceManagerImpl().submitQuestion(question, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                placed.countDown();
            }
        });
        StubServerTesting.idleUntil(() -> placed.getCount() == 0);
        // 60 gold, exactly the price the upgrade dialog names, so paying leaves 0; the new login
        // refreshes the stored user.
        StubServerTesting.giveGold(server, customer.getUserId(), 60);
        UserDataManager.getInstance().setUserSystem(StubServerTesting.login("device-customer-1"));
        // openConversation reads this field, so this conversation carries mid 1.
        mid = "1";
        final MyConversationFragment fragment = openConversation();
        // The fragment's order data is loaded before the plug-in is tapped.
        StubServerTesting.idleUntil(() -> fragment.getQinceData() != null);

        click(fragment, UpgradePlugin.class);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_content)).getText().toString()
                .startsWith("升级成为完全的亲测服务(60元)"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_positive).performClick();
        // Hiding the extension board marks that the upgrade has finished.
        StubServerTesting.idleUntil(() -> fragment.getRongExtension().getVisibility() == View.GONE);
        // paid from the gold
        assertEquals(0, server.accounts().user(customer.getUserId()).getUserPoints());
        // The last dialog reports the upgrade and that the trial order has ended.
        assertEquals("已为您升级服务，请在[我的订单]中获取新订单信息。本试测订单已结束。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sm_content)).getText().toString());
    }
}
