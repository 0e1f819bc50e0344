package com.galbedex.sm.module.quesnews.ques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.common.GsonSingleton;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Asking a question: the asker's profile and type are chosen, the text is typed and the reward
 * picked from the server's list; a reward the gold balance does not cover answers unpaid (the pay
 * screen opens, nothing is posted).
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
        UserDataManager.getInstance().setUserSystem(GsonSingleton.getInstance().fromJson(r.value, UserSystem.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paidRewardBeyondTheBalanceAnswersUnpaid() throws Exception {
        SmAskQuestionJson draft = new SmAskQuestionJson();
        draft.setAskUserName("张三");
        draft.setAskUserSex("1");
        draft.setAskUserRq("1990-05-20 13:30");
        draft.setCity("北京");
        draft.setSmAskTypeDescription("{\"smaskquestiontypeid\":1,\"smaskquestiontypename\":\"事业财运\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuesAskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SmAskQuestionJson", draft);
        intent.putExtra("sm_bundle", bundle);
        final QuesAskActivity activity = Robolectric.buildActivity(QuesAskActivity.class, intent).setup().get();

        // a question passed in opens at the second step, with its type and profile shown
        StubServerTesting.idleUntil(() -> activity.findViewById(R.id.ques_ask_type_tv) != null
                && "事业财运".equals(((TextView) activity.findViewById(R.id.ques_ask_type_tv)).getText().toString()));
        // the reward list comes from the server and a step is preselected
        StubServerTesting.idleUntil(() -> ((TextView) activity.findViewById(R.id.ask_pay_money)).getText().toString().endsWith("金币"));
        String reward = ((TextView) activity.findViewById(R.id.ask_pay_money)).getText().toString();
        assertTrue(reward, !reward.startsWith("0"));

        ((EditText) activity.findViewById(R.id.et_desc)).setText("明年换工作合适吗？");
        activity.findViewById(R.id.ask_ok_btn).performClick();
        StubServerTesting.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(pay), pay != null);

        StubServerTesting.Result<String> mine = new StubServerTesting.Result<>();
        HttpManager.getGetModeImpl().getMyAsks(UserDataManager.getInstance().getUserSystem().getUserId(), 0, 1, mine);
        mine.await();
        assertEquals("[]", mine.value);
    }
}
