/*
 * Lets the user pick or enter the person a question is about, as the first step of the ask flow
 * hosted by QuesAskActivity. On creation it draws the logged-in user's test users from the local
 * database, then fetches the server list. A background task replaces the local rows with that
 * list, and the screen is redrawn from the database. With no stored test users the screen shows
 * one profile form; otherwise it shows a selectable list plus an add link that opens a second form
 * below it. The main button either copies the chosen or entered profile into the activity's shared
 * question object and moves to the next fragment, or, while the add form is open, saves a new test
 * user to the server and the database.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.jalvatra.datapicker.view.CityPickerDialogBuilder;
import com.jalvatra.datapicker.view.DataPickerDialog;
import com.jalvatra.datapicker.view.DateTimePickerDialog;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.adapter.BeTestedUserAdapter;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import okhttp3.Call;

public class QuesAskFirstFragment extends BaseFragment implements View.OnClickListener {
    Button btnFirst;
    LinearLayout llContainer1;
    TextView tvAddTestUser;
    LinearLayout warmPromptLayout;
    LinearLayout llContainer2;
    ScrollView svParent;
    PtrFrameLayout srlTestUser;

    private RecyclerView lvBeTestedUser;

    private SmProgressDialog customProgressDialog;
    private UserSystem loginUser;
    /**
     * etName, tvBirthDate and tvBirthPlace point into whichever form createFormView built last, so
     * while the list is shown they refer to the add form in llContainer2.
     */
    private EditText etName;
    private TextView tvBirthDate;
    private TextView tvBirthPlace;
    /**
     * 1 means the male radio button and 2 the female one; it is set by the form's radio group and
     * by prefill, and validForm sends it as a string.
     */
    private int gender = 1;
    /**
     * birthDate and birthPlace stay null or empty until a picker or prefill supplies a value, and
     * validForm rejects the form while either is empty.
     */
    private String birthDate;
    private String birthPlace;
    private SmAskQuestionJson smAskQuestionJson;
    private BeTestedUserAdapter listAdapter;

    /**
     * Opened lazily by getDataFromDB and reopened there once released; both save callbacks write
     * through it, so they need getDataFromDB to have run first.
     */
    DBCommonSession<TestUser> dbCommonSession = null;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_que_ask_first;
    }


    @Override
    protected void initViewsAndEvents(View view) {
        btnFirst = (Button) view.findViewById(R.id.btn_first);
        llContainer1 = (LinearLayout) view.findViewById(R.id.ll_container1);
        tvAddTestUser = (TextView)view.findViewById(R.id.tv_add_test_user);
        warmPromptLayout = (LinearLayout)view.findViewById(R.id.layout_warm_prompt);
        llContainer2 = (LinearLayout) view.findViewById(R.id.ll_container2);
        svParent = (ScrollView)view.findViewById(R.id.sv_parent);
        srlTestUser = (PtrFrameLayout) view.findViewById(R.id.srl_test_user);
        // A pull-to-refresh runs startLoadData(true), which redraws even when the server list is
        // empty.
        initRefreshLayout(srlTestUser);
        btnFirst.setOnClickListener(this);

        loginUser = UserDataManager.getInstance().getUserSystem();
        // Passing true draws cached rows from the database first and then starts the server sync,
        // so stored test users appear before the network answers.
        getDataFromDB(true);
    }

    private void initRefreshLayout(PtrFrameLayout ptrFrameLayout) {
        CommentUISetUtil.initPtrFrameLayout(ptrFrameLayout, new Runnable() {
            @Override
            public void run() {
                startLoadData(true);
            }
        });
    }

    /**
     * Fetches the server's test users for the logged-in user and hands them to the background task
     * that rewrites the local table; update tells the completion listener whether a redraw is
     * needed for an empty result.
     */
    private void startLoadData(final boolean update){
        // The field may still be null if nobody was logged in at creation, so it is re-read before
        // giving up silently.
        if(loginUser == null){
            loginUser = getLoginUser();
        }
        if(loginUser == null)return;

        HttpManager.getGetModeImpl().getTestUserList(loginUser.getUserId(),1, new ResultUICallback<List<TestUser>>(this){
            @Override
            public void onNext(final List<TestUser> data) {
                super.onNext(data);
                // A null list starts no sync, so the local rows and the current screen stay as
                // they are.
                if(data != null){
                    ServerTestUserDataProcessingTask2 dataProcessingTask = new ServerTestUserDataProcessingTask2(QuesAskFirstFragment.this, data);
                    dataProcessingTask.setLoadDataCompleteListener(new ServerTestUserDataProcessingTask2.OnLoadDataCompleteListener() {
                        @Override
                        public void onResult(List<TestUser> testUsers) {
                            // A pull-to-refresh (update true) always redraws after the sync. The
                            // first load already drew from the database before syncing, so a sync
                            // with update false redraws only when the server returned test users.
                            if(testUsers!=null && (update || !testUsers.isEmpty())) {
                                getDataFromDB(false);
                            }
                        }
                    });
                    dataProcessingTask.execute();
                }

            }

            @Override
            public void onComplete() {
                super.onComplete();
                if(srlTestUser!= null){
                    srlTestUser.refreshComplete();
                }
            }
        }.unShowDefaultMessage());
    }

    /**
     * Background job that mirrors a server list into the local TestUser table and then reports the
     * list to a listener on the result side.
     */
    public static class ServerTestUserDataProcessingTask2 extends RxAsyncHandler<List<TestUser>> {
        private List<TestUser> mData;
        private DBCommonSession<TestUser> session;
        private BaseActivity activity;
        private BaseFragment fragment;

        public interface OnLoadDataCompleteListener{
            void onResult(List<TestUser> testUsers);
        }

        private OnLoadDataCompleteListener loadDataCompleteListener;

        public ServerTestUserDataProcessingTask2(BaseFragment fragment, List<TestUser> data){
            super(fragment);
            mData = data;
           this.fragment = fragment;
        }


        @Override
        public List<TestUser> doSomethingBackground() {
            UserSystem userSystem ;

            try{
                session = new DBCommonSession<>(fragment.getContext(), TestUser.class);

                if(fragment != null){
                    userSystem = fragment.getLoginUser();
                }else if(activity != null){
                    userSystem = activity.getLoginUser();
                }else{
                    return null;
                }
                // The user id is turned into a string because the session selects by column name
                // and value.
                List<TestUser> localTestUserList = session.select("appuserid", "" + userSystem.getUserId());
                if(localTestUserList != null){
                    for(TestUser l:localTestUserList){
                        session.delete(l);
                        Logger.d("本地被测对象删除成功:"+l.getId());
                    }
                }
                if(mData != null){
                    for (TestUser test : mData) {
                        session.insertOrUpdate(test);
                        Logger.d("添加档案到本地成功");
                    }
                }
            }catch(SQLException e){
                e.printStackTrace();
            }finally{
                if(session != null){
                    session.releaseHelper();
                }
            }
            // The server list is returned even after an SQLException, so the listener still fires
            // and redraws from whatever the table now holds.
            return mData;
        }

        public void setLoadDataCompleteListener(OnLoadDataCompleteListener loadDataCompleteListener) {
            this.loadDataCompleteListener = loadDataCompleteListener;
        }
        @Override
        public void onNext(List<TestUser> data) {
            Logger.d("test","test对象已保存本地（可能网络数据为空）");
            if(loadDataCompleteListener != null){
                loadDataCompleteListener.onResult(data);
            }
        }
    }

    /**
     * Redraws the screen from the local table and, when net is true, then starts the server sync.
     */
    private void getDataFromDB(boolean net){
        if(loginUser != null){
            try {
                // onDestroyView releases this session, so a recreated view opens a fresh one here
                // instead of using the released one.
                if(dbCommonSession == null || dbCommonSession.isRelease()){
                    dbCommonSession = new DBCommonSession<>(getContext(), TestUser.class);
                }
                List<TestUser> list = dbCommonSession.select("appuserid", "" + loginUser.getUserId());
                if (list == null || list.isEmpty()) {
                    llContainer1.removeAllViews();
                    if(llContainer2 != null){
                        llContainer2.removeAllViews();
                    }
                    tvAddTestUser.setVisibility(View.GONE);
                    // 8 is View.GONE, so the form's cancel link is hidden and createFormView
                    // prefills the fields from the activity's question object.
                    llContainer1.addView(createFormView(8));
                    //没有被测对象时禁止下拉刷新
                    srlTestUser.setEnabled(false);
                } else {
                    // With at least one stored test user the list replaces whatever llContainer1
                    // held, including a single form.
                    setupTestList(list);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The sync runs even when loginUser is null here; startLoadData then retries the login
        // lookup itself.
        if(net){
            startLoadData(false);
        }
    }

    private void setupTestList(List<TestUser> list) {
        // Ends any spinner left running by a refresh and turns pull-to-refresh back on, which the
        // empty branch switches off.
        srlTestUser.refreshComplete();
        srlTestUser.setEnabled(true);
        int selectPos = 0;
        // The last entry whose isdefault is 1 wins the selection. For example, values 0, 1, 1 give
        // position 2, and a list with no default keeps position 0.
        for(int i=0;i<list.size();i++){
            TestUser u = list.get(i);
            if(u.getIsdefault() != null && 1 == u.getIsdefault()){
                selectPos = i;
            }
        }
        llContainer1.removeAllViews();
        llContainer1.addView(createListView(list, selectPos));
        tvAddTestUser.setVisibility(View.VISIBLE);
        tvAddTestUser.setOnClickListener(this);
    }

    private View createListView(List<TestUser> list, int selectPos) {
        lvBeTestedUser = new RecyclerView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list fills the width and grows to
        // its content inside the ScrollView.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1,-2);
        lvBeTestedUser.setLayoutParams(lp);
        lvBeTestedUser.setLayoutManager(new LinearLayoutManager(getContext()));
        lvBeTestedUser.setHasFixedSize(true);
        // Scrolling is left to the surrounding ScrollView, which lets the list scroll together
        // with the add form under it.
        lvBeTestedUser.setNestedScrollingEnabled(false);
        // A new adapter is built on every redraw, and listAdapter always points to the one
        // currently shown.
        listAdapter = new BeTestedUserAdapter(getContext(), getLoginUser());
        listAdapter.addDataList(list);
        listAdapter.setSelectedPosition(selectPos);
        listAdapter.setListener(new BeTestedUserAdapter.OnNowSelectedListener() {
            @Override
            public void onNowSelected(int pos) {
                // The callback acts only once the adapter's data is empty, for example after its
                // last entry is removed, and then swaps the list for the single form and closes
                // any open add form.
                if(listAdapter.getData().size() == 0) {
                    llContainer1.removeAllViews();
                    llContainer1.addView(createFormView(8));
                    if(llContainer2 != null){
                        llContainer2.removeAllViews();
                    }
                    tvAddTestUser.setVisibility(View.GONE);
                }
            }
        });
        lvBeTestedUser.setAdapter(listAdapter);

        return lvBeTestedUser;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the fragment's button and add link as well as the date, place and
        // cancel views of every form built by createFormView, so the views are told apart by id.
        if (v.getId() == R.id.tv_birthdate) {
            DateTimePickerDialog.Builder builder = new DateTimePickerDialog.Builder(getContext())
                .cancelFromOutside(true)
                .setOnTimeListener(new DateTimePickerDialog.OnTimeSelectListener() {
                    @Override
                    public void onTime(int[] ints, String tag, boolean selected) {
                        // The picked date parts and the selected flag are formatted into the
                        // string that is stored and sent later as the birth time.
                        birthDate = SMTextUtils.getDataStringFromIntArray(ints, selected);
                        tvBirthDate.setText(birthDate);
                    }
                });
            builder.create().show();
        } else if (v.getId() == R.id.tv_birthplace) {
            new CityPickerDialogBuilder(getContext())
                    .setOnCitySelectListener(new DataPickerDialog.OnDataSelectListener() {
                @Override
                public void onSelected(String tag, int... position) {
                    // An empty selection is ignored, so a place chosen earlier stays in effect.
                    if (!TextUtils.isEmpty(tag)) {
                        birthPlace = tag;
                            tvBirthPlace.setText(tag);
                    }
                }
            }).create().show();
        } else if (v.getId() == R.id.btn_first) {
            // The login user is needed because validForm copies its id into each new test user.
            if (loginUser == null) {
                loginUser = UserDataManager.getInstance().getUserSystem();
                if (loginUser == null) {
                    Toast.makeText(getContext(), "登陆后即可提问", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            nextStepOrSave();
        } else if (v.getId() == R.id.tv_add_test_user) {
            // Allows at most 10 test users; from the tenth on, the add link only shows a message.
            if(listAdapter.getData().size()<10) {
                // Only one add form can be open; tapping the link again while it is open does
                // nothing.
                if (llContainer2.getChildCount()==0) {
                    warmPromptLayout.setVisibility(View.GONE);
                    llContainer2.addView(createFormView(View.VISIBLE));
                    // Posting the scroll delays it until the new form has been laid out, so the
                    // scroll can reach the real bottom.
                    svParent.post(new Runnable() {
                        @Override
                        public void run() {
                            svParent.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    btnFirst.setText("保存");
                }
            }else{
                ToastUtils.show(getActivity(),"被测对象数目过多,请先左滑列表项删除某个用户");
            }
        } else if (v.getId() == R.id.tv_cancel_add) {
            // Closing the add form returns the button to its next-step label, so the next press
            // follows the list path again.
            llContainer2.removeAllViews();
            warmPromptLayout.setVisibility(View.VISIBLE);
            svParent.post(new Runnable() {
                @Override
                public void run() {
                    svParent.fullScroll(ScrollView.FOCUS_UP);
                }
            });
            btnFirst.setText("下一步");
        }
    }

    private void nextStepOrSave(){
        // An empty llContainer2 means no add form is open, so the button acts as next step rather
        // than save.
        if(llContainer2.getChildCount() == 0) {
            if(listAdapter != null && listAdapter.getData().size() != 0) {
                int selectedPosition = listAdapter.getSelectedPosition();
                // A negative position means no entry is selected; the user must pick one before
                // continuing.
                if(selectedPosition >= 0) {
                    if(listAdapter.getData().size() > 0){
                        TestUser value = listAdapter.getData().get(selectedPosition);
                        nextStep(value);
                    }else{
                        Toast.makeText(getContext(), "请添加被测试对象信息", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    ToastUtils.show(getActivity(), "请选择被测对象");
                    return;
                }
            }else{
                // With no list the single form is in use: the new test user is uploaded in the
                // background and the flow moves on at once without waiting for the server, so
                // nextStep gets a value with no server id.
                TestUser value = validForm();
                if(value != null){
                    uploadRecordAndSave2DB(value);
                    nextStep(value);
                }
            }

        }else{

            // The add-form path waits for the server answer behind a progress dialog before
            // updating the list.
            TestUser value = validForm();
            if(value == null)return;
            customProgressDialog = new SmProgressDialog.Builder(getContext()).setMessage("正在保存，请稍等...").show();
            HttpManager.getTestUserManager().addTestUser(getContext(), value.getAppuserid(), value.getRealname(), value.getSex(),
                    value.getBirthtime(), value.getBirthaddress(), 1, new OkHttpUICallBack<String>(this) {
                        @Override
                        public void _onResponse(Call request, String response) throws IOException {
                            if(customProgressDialog != null){
                                customProgressDialog.dismiss();
                            }
                            if(!TextUtils.isEmpty(response)){
                                // This response is treated as the server refusing more test users.
                                if("out_of".equals(response)){
                                    ToastUtils.show(getActivity(),"被测对象数目过多,请先长按列表项删除某个用户");
                                }else {
                                    TestUser testUser = GsonSingleton.getInstance().fromJson(response, TestUser.class);
                                    if(testUser != null){
                                        try {
                                            dbCommonSession.insertOrUpdate(testUser);
                                        } catch (SQLException e1) {
                                            e1.printStackTrace();
                                        }
                                        if(listAdapter != null){
                                            listAdapter.addData(testUser);
                                            // The new entry goes to the end and becomes the
                                            // selection; with 3 entries afterwards, position 2 is
                                            // selected.
                                            listAdapter.setSelectedPosition(listAdapter.getData().size() - 1);
                                            listAdapter.notifyDataSetChanged();
                                            lvBeTestedUser.requestLayout();
                                            // Removing the form empties llContainer2, so the next
                                            // button press takes the next-step path with the new
                                            // entry selected.
                                            llContainer2.removeAllViews();
                                            warmPromptLayout.setVisibility(View.VISIBLE);
                                            btnFirst.setText("下一步");
                                        }


                                    }else{
                                        ToastUtils.show(getActivity(),"被测对象添加失败,请重试!");
                                    }
                                }
                            }

                        }
                    });
        }
    }

    private void nextStep(TestUser value){
        // Copies name, sex, birth time and birth place into the activity's shared question object
        // and asks the activity to show fragment 1.
        MobclickAgent.onEvent(getContext().getApplicationContext(), "ask_seconed_from_first");
        smAskQuestionJson = ((QuesAskActivity) getActivity()).getAskQuestionJson();
        smAskQuestionJson.setAskUserName(value.getRealname());
        smAskQuestionJson.setAskUserSex(value.getSex());
        smAskQuestionJson.setAskUserRq(value.getBirthtime());
        smAskQuestionJson.setCity(value.getBirthaddress());
        // A test user id of 0 is treated as not yet known, as for a form-only user whose upload is
        // still running, so the question object keeps its earlier id.
        if(value.getTestuserid() != 0L) {
            smAskQuestionJson.setTestuserid(value.getTestuserid());
        }
        ((QuesAskActivity) getActivity()).onFragmentChanged(1);
    }

    private TestUser validForm() {
        // Builds a TestUser from the form, or returns null after a message, checking name, then
        // birth date, then birth place.
        String etNameText = etName.getText().toString();
        if (TextUtils.isEmpty(etNameText)) {
            //设置空名字设置为默认值
            String[] pr = etName.getHint().toString().split("#");
            // An empty name falls back to the hint's text after the first '#'. A hint of "a#b"
            // yields "b"; a hint without '#' leaves the name empty, and the name check below then
            // handles it.
            if(pr.length > 1){
                etNameText = pr[1];
            }
        }
        // The name must pass the nickname check with bounds 2 and 10; on failure the field is
        // cleared and the user must type it again.
        if (!StringUtil.nickNameRegExMatches(etNameText, 2, 10)) {
            etName.setText("");
            ToastUtils.show(getActivity(), "姓名填写有误,请重新输入!");
            etName.performClick();
            return null;
        }

        if (TextUtils.isEmpty(birthDate)) {
            // Each missing field triggers its own click, so the matching picker opens next to the
            // message.
            tvBirthDate.performClick();
            ToastUtils.show(getActivity(), "请选择出生时间!");
            return null;
        }
        if (TextUtils.isEmpty(birthPlace)) {
            tvBirthPlace.performClick();
            ToastUtils.show(getActivity(), "请选择出生地点!");
            return null;
        }
        TestUser u = new TestUser();

        // loginUser must be non-null here; both callers reach this only after the login check in
        // onClick.
        u.setAppuserid(loginUser.getUserId());
        u.setRealname(etNameText);
        u.setSex(String.valueOf(gender));
        u.setBirthtime(birthDate);
        u.setBirthaddress(birthPlace);
        return u;
    }

    private void uploadRecordAndSave2DB(TestUser value) {
        HttpManager.getTestUserManager().addTestUser(getContext(), value.getAppuserid(), value.getRealname(), value.getSex(),
                value.getBirthtime(), value.getBirthaddress(), 1, new OkHttpUICallBack<String>() {
                    @Override
                    public void _onResponse(Call request, String response) throws IOException {
                        try {
                            TestUser testUser = GsonSingleton.getInstance().fromJson(response, TestUser.class);
                            if(testUser != null){
                                try {
                                    dbCommonSession.insertOrUpdate(testUser);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch(Throwable t){
                            t.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Inflates a profile form and points the shared form fields at it; a visibility of
     * View.VISIBLE (0) makes it the cancellable add form with empty fields, and any other value
     * makes the single form prefilled from the question object.
     */
    private View createFormView(int visibility){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_be_tested_person_profile_form, null);
        etName = (EditText) v.findViewById(R.id.et_name);
        RadioGroup rgGender = (RadioGroup) v.findViewById(R.id.rg_gender);
        // Only the gender field changes here; the choice is read when validForm builds the
        // TestUser.
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (R.id.rb_gender_male == checkedId) {
                    gender = 1;
                } else if (R.id.rb_gender_female == checkedId) {
                    gender = 2;
                }
            }
        });
        tvBirthDate = (TextView) v.findViewById(R.id.tv_birthdate);
        tvBirthDate.setOnClickListener(this);
        tvBirthPlace = (TextView) v.findViewById(R.id.tv_birthplace);
        tvBirthPlace.setOnClickListener(this);
        // Only the add form wires its cancel link, since the single form hides it.
        if(visibility == 0) {
            v.findViewById(R.id.tv_cancel_add).setOnClickListener(this);
        }
        v.findViewById(R.id.tv_cancel_add).setVisibility(visibility);
        // Clearing birthDate and birthPlace means a new entry never inherits the dates of the
        // previously shown form.
        if(visibility == 0){
            etName.setText("");
            birthDate = "";
            tvBirthDate.setText(birthDate);
            birthPlace = "";
            tvBirthPlace.setText(birthPlace);
        }else{
            smAskQuestionJson = ((QuesAskActivity)getActivity()).getAskQuestionJson();
            if(smAskQuestionJson != null){
                etName.setText(smAskQuestionJson.getAskUserName());
                // The stored sex may be the text label or the code "1"; anything else, including
                // null, selects female.
                if("男".equals(smAskQuestionJson.getAskUserSex()) || "1".equals(smAskQuestionJson.getAskUserSex())){
                    gender = 1;
                    ((RadioButton)v.findViewById(R.id.rb_gender_male)).setChecked(true);
                    ((RadioButton)v.findViewById(R.id.rb_gender_female)).setChecked(false);
                }else{
                    ((RadioButton)v.findViewById(R.id.rb_gender_female)).setChecked(true);
                    ((RadioButton)v.findViewById(R.id.rb_gender_male)).setChecked(false);
                    gender = 2;
                }
                birthDate = smAskQuestionJson.getAskUserRq();
                tvBirthDate.setText(birthDate);
                birthPlace = smAskQuestionJson.getCity();
                tvBirthPlace.setText(birthPlace);
            }
        }
        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(listAdapter != null){
            listAdapter.release();
        }
        if(dbCommonSession != null){
            dbCommonSession.releaseHelper();
        }
    }
}
