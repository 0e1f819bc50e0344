/*
 * Runs the question-asking screens against a stub server started for each test, with a user from
 * loginOne whose JSON reply is parsed and stored in UserDataManager. Tests open activities with
 * the intents and bundle keys the app uses. They wait on StubServerTesting.idleUntil for server
 * replies, then check the screen, the started intents or the server's own data. The local reward
 * table outlives a test, so the test that fills it empties it first.
 */
package com.galbedex.sm.module.quesnews.ques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.common.GsonSingleton;
import com.google.gson.reflect.TypeToken;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.AmountDescription;
import com.galbedex.sm.db.entity.MainAskTypeJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Asking a question: the asker's profile and type are chosen, the text is typed and the reward
 * picked from the server's list (the dialog marks the step the page shows); a reward the gold
 * balance does not cover answers unpaid (the pay screen opens, nothing is posted). The ask-type
 * picker lists the types the login's service stored and opens the ask page with the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class QuesAskJobTest {

    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        StubServerTesting.Result<String> r = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().loginOne("device-ask-job", r);
        r.await();
        // The login reply is a raw JSON string that is parsed into the stored user.
        UserDataManager.getInstance().setUserSystem(GsonSingleton.getInstance().fromJson(r.value, UserSystem.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** the ask page opened on a question passed in, which starts at the second step */
    private static QuesAskActivity openAtTheSecondStep() {
        // A draft with the asker's profile set; its type is itself a JSON string holding an id and
        // a name.
        SmAskQuestionJson draft = new SmAskQuestionJson();
        draft.setAskUserName("张三");
        draft.setAskUserSex("1");
        draft.setAskUserRq("1990-05-20 13:30");
        draft.setCity("北京");
        draft.setSmAskTypeDescription("{\"smaskquestiontypeid\":1,\"smaskquestiontypename\":\"事业财运\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuesAskActivity.class);
        Bundle bundle = new Bundle();
        // The draft goes into the bundle under SmAskQuestionJson, and the bundle goes into the
        // intent under sm_bundle.
        bundle.putSerializable("SmAskQuestionJson", draft);
        intent.putExtra("sm_bundle", bundle);
        return Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();
    }

    @Test
    public void paidRewardBeyondTheBalanceAnswersUnpaid() throws Exception {
        final QuesAskActivity activity = openAtTheSecondStep();

        // a question passed in opens at the second step, with its type and profile shown
        StubServerTesting.idleUntil(() -> activity.findViewById(R.id.ques_ask_type_tv) != null
                && "事业财运".equals(((TextView) activity.findViewById(R.id.ques_ask_type_tv)).getText().toString()));
        // the reward list comes from the server and a step is preselected
        StubServerTesting.idleUntil(() -> ((TextView) activity.findViewById(R.id.ask_pay_money)).getText().toString().endsWith("金币"));
        String reward = ((TextView) activity.findViewById(R.id.ask_pay_money)).getText().toString();
        // The preselected reward is not a zero step.
        assertTrue(reward, !reward.startsWith("0"));
        // the reward dialog marks the step the page shows, and that one alone
        activity.findViewById(R.id.money_select_layout).performClick();
        final RecyclerView steps = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ques_ask_rv);
        // Wait for at least the six steps that are checked below.
        StubServerTesting.idleUntil(() -> steps.getAdapter().getItemCount() >= 6);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            final int position = i;
            // Only rows on screen are bound, so each step is scrolled into view before it is read.
            steps.scrollToPosition(position);
            StubServerTesting.idleUntil(() -> steps.findViewHolderForAdapterPosition(position) != null);
            View step = steps.findViewHolderForAdapterPosition(position).itemView;
            // A plain ColorDrawable background means an unmarked row; any other background counts
            // as the mark.
            if (!(step.findViewById(R.id.item_ques_bg).getBackground() instanceof ColorDrawable)) {
                marked.add(((TextView) step.findViewById(R.id.item_ques_money_gold)).getText().toString());
            }
        }
        // Exactly one step is marked, and its label equals the page's reward text.
        assertEquals(Collections.singletonList(reward), marked);
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.et_desc)).setText("明年换工作合适吗？");
        activity.findViewById(R.id.ask_ok_btn).performClick();
        StubServerTesting.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(pay), pay != null);

        StubServerTesting.Result<String> mine = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getMyAsks(UserDataManager.getInstance().getUserSystem().getUserId(), 0, 1, mine);
        mine.await();
        // The user's ask list comes back as an empty JSON array, so no question reached the
        // server.
        assertEquals("[]", mine.value);
    }

    @Test
    public void twoRewardStepsKeptFromBeforePreselectTheSecond() throws Exception {
        DBCommonSession<AmountDescription> kept = new DBCommonSession<>(RuntimeEnvironment.getApplication(), AmountDescription.class);
        kept.deleteAll();
        // Two steps, 10 and 20, are stored locally before the page opens.
        kept.insertList(GsonSingleton.getInstance().<List<AmountDescription>>fromJson("[{\"money\":10},{\"money\":20}]",
                new TypeToken<List<AmountDescription>>() {
                }.getType()));
        kept.releaseHelper();
        // the server's own steps come later
        CountDownLatch release = new CountDownLatch(1);
        // Hold every rewardlist request until the latch opens, so the page can show only the
        // stored steps.
        StubServerTesting.holdBack(server, "common/rewardlist", request -> true, release);
        QuesAskActivity activity = openAtTheSecondStep();
        // Of the stored steps 10 and 20, the second one, 20, is preselected.
        assertEquals("20金币", ((TextView) activity.findViewById(R.id.ask_pay_money)).getText().toString());
        // Let the held request finish before tearDown stops the server.
        release.countDown();
    }

    @Test
    public void theAskTypePickerListsTheServersTypesAfterLoginAndOpensTheAskPage() throws Exception {
        // the service the login starts (UserDataManager.init) stores the ask types
        Application app = RuntimeEnvironment.getApplication();
        // init starts a service; Robolectric only records started services, so the intent is
        // captured and run by hand.
        UserDataManager.init(app);
        Intent service = shadowOf(app).getNextStartedService();
        // The service class comes from resolving the intent through the package manager; it is
        // then created and given one start command.
        Robolectric.buildService(Class.forName(app.getPackageManager().resolveService(service, 0).serviceInfo.name)
                .asSubclass(Service.class), service).create().startCommand(0, 1);
        final Object[] stored = new Object[1];
        StubServerTesting.idleUntil(() -> {
            // null means no read is pending: start one, and mark it with a string so later polls
            // don't start another.
            if (stored[0] == null) {
                stored[0] = "reading";
                UserDataManager.getInstance().getAskTypeJsons(new UserDataManager.OnFromFileCallback<List<MainAskTypeJson>>() {
                    @Override
                    public void onSuccess(List<MainAskTypeJson> data) {
                        // An empty or failed read resets to null so the next poll retries it.
                        stored[0] = data == null || data.isEmpty() ? null : data;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        stored[0] = null;
                    }
                });
            }
            return stored[0] instanceof List;
        });

        QuesAskTypeSelectActivity picker = Robolectric.buildActivity(QuesAskTypeSelectActivity.class,
                ActivityRouter.getIntent(app, ActivityRouterConfig.ACTIVITY_QUES_ASK_TYPE)).setup().get();
        final RecyclerView types = picker.findViewById(R.id.dialog_ques_ask_type_rv);
        // Wait until six type rows are laid out.
        StubServerTesting.idleUntil(() -> types.getChildCount() == 6);
        View career = null;
        for (int i = 0; i < types.getChildCount(); i++) {
            // Pick the bound row labelled 事业财运.
            if ("事业财运".equals(((TextView) types.getChildAt(i).findViewById(R.id.select_type_item_tv)).getText().toString())) {
                career = types.getChildAt(i);
            }
        }
        career.performClick();
        Intent ask = shadowOf(picker).getNextStartedActivity();
        assertEquals(QuesAskActivity.class.getName(), ask.getComponent().getClassName());
        // The chosen type travels in sm_bundle under the key ask_type.
        MainAskTypeJson chosen = (MainAskTypeJson) ask.getBundleExtra("sm_bundle").getSerializable("ask_type");
        assertEquals("事业财运", chosen.getSmaskquestiontypename());
    }
}
