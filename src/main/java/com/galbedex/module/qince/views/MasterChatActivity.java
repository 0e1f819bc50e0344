/*
 * Runs a three-step flow for booking a chat with a master, with each step shown as a fragment in a
 * pager that cannot be swiped. On start it works out the master, the preselected service type and
 * the master's uid, first from a nested bundle extra and then from router-injected strings. It
 * fetches the master from the server when only a uid is known, and it finishes unless a user is
 * logged in. A shared MasterQuestion is filled here and by the fragments. Fragments move the flow
 * forward through onFragmentChanged, which also redraws the step indicator, and onBackPressed
 * steps back or asks before leaving.
 */
package com.galbedex.module.qince.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.base.views.widget.dialog.CheckDepositExitDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.module.qince.R;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;

public class MasterChatActivity extends BaseActivity{
    /**
     * Key of a nested bundle holding the serializable master, an int type id, a long uid and a
     * name; its values take priority over the injected string extras.
     */
    public static final String EXTRA_NAME_BUNDLE = "sm_bundle";
    public static final String EXTRA_NAME_JSON = "master";

    public static final String EXTRA_NAME_SELECT_TYPE = "selectedtype";

    public static final String EXTRA_NAME_UID = "uid";

    public static final String EXTRA_NAME_NAME = "name";


    NoScrollViewPager viewpager;
    FragmentPagerAdapter mPagerAdapter;
    /**
     * Progress line whose width is stretched to reach the centre of the current step's point.
     */
    ImageView masterLine;
    ImageView masterPoint1;
    ImageView masterPoint2;
    ImageView masterPoint3;

    /**
     * Order draft shared with the fragments through getMasterQuestion; this activity sets the
     * master and user ids, and the first fragment adds service type, price and image.
     */
    private MasterQuestion masterQuestion = new MasterQuestion();

    @InjectParam(key = EXTRA_NAME_SELECT_TYPE)
    String selectedTypeIdStr;

    /**
     * -1 means not yet resolved; after the string fallback, -11111 is the marker the first
     * fragment reads as "no preselected type".
     */
    private int selectedTypeId = -1;

    @InjectParam(key = EXTRA_NAME_NAME)
    String name;


    SmMasterType masterType;
    private SmProgressDialog loadingDialog;

    UserSystem me;

    private UserSystem masterUser;

    @InjectParam(key = EXTRA_NAME_UID)
    String uidStr;
    /**
     * -1 means no uid has been found in either source.
     */
    private long masterUid = -1l;
    @Override
    public int getLayoutId() {
        return R.layout.acticity_chat_with_master;
    }

    @Override
    protected void initViewsAndEvents() {
        setAnalyze(false);
        // Must run before the bundle handling below, because the fallbacks and the name check read
        // these injected fields.
        Router.injectParams(this);
        initViews();

        // Posting defers the read until after layout; before that, getWidth() returns 0. With a
        // point 120 px wide, the line starts at 60 px, the centre of step one.
        masterPoint1.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams =
                            masterLine.getLayoutParams();
                layoutParams.width = masterPoint1.getWidth() / 2;
                masterLine.setLayoutParams(layoutParams);
            }
        });
        setToolBarTitle("约聊大师");
         Bundle extras = getIntent().getBundleExtra(EXTRA_NAME_BUNDLE);
        if (extras != null){
            masterUser = (UserSystem) extras.getSerializable(EXTRA_NAME_JSON);
            // A missing key gives -1, so the injected "selectedtype" string is tried next.
            selectedTypeId = extras.getInt(EXTRA_NAME_SELECT_TYPE,-1);
            masterUid = extras.getLong(EXTRA_NAME_UID,-1);
            // An injected name wins; the bundle's name is used only when no name was injected.
            if (TextUtils.isEmpty(name))
                name = extras.getString(EXTRA_NAME_NAME);
        }
        if (selectedTypeId==-1)
            selectedTypeId = StringUtil.integerValueOf(selectedTypeIdStr,-11111);
        if (masterUid == -1)
            masterUid = StringUtil.integerValueOf(uidStr,-1);
        // The fetch is asynchronous and setup goes on without it, so the pager can be built while
        // masterUser is still null. A missing master and a missing uid together end the activity.
        if (masterUser==null&&masterUid!=-1){
            loadMaster(masterUid);
        }else if(masterUser==null){
            // 缺少大师信息
            Toast.makeText(this,"暂时约聊不到大师，请稍后再试",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // loadMaster returns early when nobody is logged in, so this check is what closes the
        // activity in that case.
        me = getLoginUser();
        if (me==null){
            Toast.makeText(this,"请您先登录",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Needs me to be non-null, so it has to come after the login check.
        setupMasterQuestion();
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                Bundle bundle = new Bundle();
                // Only the first page gets arguments: the preselected type and the master's uid,
                // taken from the loaded master when there is one.
                if (position == 0){
                    fragment = new MasterChatFirstFragment();
                    bundle.putInt("selectedType",selectedTypeId);
                    if (masterUser!=null)
                        bundle.putLong("uid",masterUser.getUserId());
                    else
                        bundle.putLong("uid",masterUid);
                }
                else if (position == 1)
                    fragment = new MasterChatSecondFragment();
                else
                    fragment = new MasterChatThirdFragment();
                // Pages 1 and 2 receive an empty bundle and read shared state from the activity.
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };

        // With swiping off, pages change only through onFragmentChanged and onBackPressed.
        viewpager.setNoScroll(true);
        viewpager.setAdapter(mPagerAdapter);
        // ViewPager raises a limit below 1 to 1, so the neighbouring page is still created.
        viewpager.setOffscreenPageLimit(0);
    }

    /**
     * Runs at start and again when loadMaster succeeds. A full master supplies head url, name and
     * id; otherwise only the uid and any injected name are set.
     */
    private void setupMasterQuestion(){
        if (masterUser!=null){
            masterQuestion.setMasterheadurl(masterUser.getUserHeadUrl());
            masterQuestion.setMastername(masterUser.getUserName());
            masterQuestion.setmUserid(masterUser.getUserId());
            masterQuestion.setUserid(me.getUserId());
        }else {
            masterQuestion.setmUserid(masterUid);
            masterQuestion.setUserid(me.getUserId());
            if (!TextUtils.isEmpty(name)){
                masterQuestion.setMastername(name);
            }
        }
    }

    private void loadMaster(long uid){
        me = getLoginUser();
        // 未登录时交由后面的登录检查处理
        if (me == null)
            return;
        // 去请求一下
        loadingDialog = new SmProgressDialog.Builder(this).setMessage("请稍等...").show();
        // On success the master is stored and the draft refilled. The pager is not rebuilt, so the
        // first fragment sees the master only when it next calls getMasterUser.
        HttpManager.getGetModeImpl().getOtherUserById(uid,me.getUserId(), new SimpleSubscriber<UserSystem>(this){
            @Override
            public void onNext(UserSystem systemUser) {
                masterUser = systemUser;
                setupMasterQuestion();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The error path must dismiss the dialog itself, or it would stay on screen.
                loadingDialog.dismiss();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The dialog is dismissed here, when the request completes, or when it fails.
                loadingDialog.dismiss();
            }
        });
    }

    private void initViews(){
        masterLine = findViewById(R.id.master_line);
        masterPoint1 = findViewById(R.id.master_point1);
        masterPoint2 = findViewById(R.id.master_point2);
        masterPoint3 = findViewById(R.id.master_point3);
        viewpager = findViewById(R.id.viewpager);
    }

    /**
     * Moves to step nextPosition (0 to 2). The line reaches the centre of that step's point: with
     * every point 100 px wide, step 0 gives 50, step 1 gives 100+50=150, and step 2 gives
     * 200+50=250. Step 2 counts point 1's width twice, so the points are assumed equal in width.
     * Any other position gives width 0 and leaves the icons unchanged.
     */
    public void onFragmentChanged(int nextPosition){
        masterPoint1.post(new Runnable() {
            @Override
            public void run() {
                int len =nextPosition==0?
                        masterPoint1.getWidth()/2:
                        nextPosition==1?
                                masterPoint1.getWidth()+masterPoint2.getWidth()/2:
                                nextPosition==2?
                                        masterPoint1.getWidth()*2+masterPoint3.getWidth()/2:0;
                ViewGroup.LayoutParams layoutParams =
                        masterLine.getLayoutParams();
                layoutParams.width = len;
                masterLine.setLayoutParams(layoutParams);
            }
        });
        viewpager.setCurrentItem(nextPosition);
        if (nextPosition==0){
            // Earlier steps show the finished icon, the current step the in-progress icon, and
            // later steps the not-done icon.
            masterPoint1.setImageResource(R.drawable.icon_master_appling);
            masterPoint2.setImageResource(R.drawable.icon_master_nodo);
            masterPoint3.setImageResource(R.drawable.icon_master_nodo);

        }else if (nextPosition==1){
            masterPoint1.setImageResource(R.drawable.icon_wancheng_normal);
            masterPoint2.setImageResource(R.drawable.icon_master_appling);
            masterPoint3.setImageResource(R.drawable.icon_master_nodo);
        }else if (nextPosition==2){
            masterPoint1.setImageResource(R.drawable.icon_wancheng_normal);
            masterPoint2.setImageResource(R.drawable.icon_wancheng_normal);
            masterPoint3.setImageResource(R.drawable.icon_master_appling);
        }
    }

    public MasterQuestion getMasterQuestion() {
        return masterQuestion;
    }

    public SmMasterType getMasterType() {
        return masterType;
    }

    @Override
    public void onBackPressed() {

        // Back from step 1 returns to step 0; from step 2 it says the order already exists; from
        // step 0 it asks before leaving.
        if (viewpager.getCurrentItem()==1){
            viewpager.setCurrentItem(0);
        }else if (viewpager.getCurrentItem()==2){
            // "Continue paying" only closes the dialog and keeps the user on step 2; "Got it"
            // finishes the activity.
            new SmDefaultDialog.Builder(this).setMessage("亲测订单已经生成.\n您可以在[我的订单]中查看相应的订单信息")
                    .setPositiveButton("继续支付", new SmDefaultDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton("知道了",  new SmDefaultDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            }).show();
        }
        else
            showExitDialog();
    }

    private void showExitDialog() {
        // Only the cancel button closes the activity; any other dismissal keeps it open.
        new CheckDepositExitDialog(this).setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    /**
     * Set by the first fragment when a service type is picked.
     */
    public void setMasterType(SmMasterType masterType) {
        this.masterType = masterType;
    }

    public UserSystem getMasterUser() {
        return masterUser;
    }
}
