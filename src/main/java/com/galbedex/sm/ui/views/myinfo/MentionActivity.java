/*
 * Lets the logged-in user withdraw gold coins from one of two balances, the normal one or the
 * qince one, to a chosen cash account. On start it shows both balances from the login user,
 * fetches the user's cash accounts into a list whose first entry becomes the default, and wires
 * click and text-change listeners. Text watchers strip leading zeros from each amount field and
 * keep it at most 5000, while checkMentionGold applies the full rules to the field of the side
 * named by mentionType. The confirm button needs a valid amount and a selected account, asks for
 * confirmation in a dialog, then posts the order with the amount, account and type.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.Account;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.ui.adapter.AccountAdapter;
import com.galbedex.sm.ui.views.login.AgreementActivity;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Description:余额提现界面
 */

public class MentionActivity extends BaseActivity implements View.OnClickListener {

    /** 默认提现账号 */
    private int cashaccountId = -1;

    /**
     * Bound in findView, which initViewsAndEvents calls first because every later setup step
     * touches these views.
     */
    TextView qinceGoldTv;
    CheckBox qinceCheckBox;
    RelativeLayout qinceLayout;
    ImageView normalIcon;
    TextView normalGoldTv;
    CheckBox normalcheckBox;
    RelativeLayout normalLayout;
    Button addAccountBtn;
    RecyclerView accountList;
    TextView tipsTv;
    Button confirmMentionBtn;
    Button qinceGoldAllBtn;
    EditText qinceGoldEdit;
    RelativeLayout qinceGoldLayout;
    Button normalGoldAllBtn;
    EditText normalGoldEdit;
    RelativeLayout normalGoldLayout;

    /**
     * Login user cached by showGoldInfo and getAccountData; the all buttons, checkMentionGold and
     * the order request read it directly, so they assume a logged-in user.
     */
    private UserSystem user;
    /**
     * Spendable balances split from the user's totals in showGoldInfo; checkMentionGold compares
     * the entered amount with the one matching mentionType.
     */
    private int normalGold;
    private int qinceGold;
    /**
     * Accounts from the last successful fetch; the row click indexes this list by adapter
     * position, which lines up because the adapter is filled with this same list.
     */
    private List<Account> accounts;
    private AccountAdapter mAdapter;
    private int mentionType = 0;//0—普通金币,1—亲测金币.
    /**
     * Amount from the last check: checkMentionGold leaves the validated, possibly capped, value
     * here, or 0 when the balance is short, and the confirm button hands it to ShowDialog.
     */
    private int mentionCash;

    /**
     * Per-request limits in coins: below 100 is rejected, and above 5000 is cut to 5000 by both
     * the text watcher and checkMentionGold.
     */
    private static final int Min_MENTION_GOLD = 100;
    private static final int MAX_MENTION_GOLD = 5000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mention;
    }

    @Override
    protected void initViewsAndEvents() {
        findView();
        setToolBarTitle("我要提现");
        normalcheckBox.setChecked(true);
        qinceCheckBox.setChecked(false);
        qinceGoldLayout.setVisibility(View.GONE);
        setListener();
        initRecyclerView();
        showGoldInfo();
        getAccountData();
    }

    private void findView() {
        qinceGoldTv = (TextView) findViewById(R.id.qince_gold_tv);
        qinceCheckBox = (CheckBox) findViewById(R.id.qince_checkBox);
        qinceLayout = (RelativeLayout) findViewById(R.id.qince_layout);
        normalIcon = (ImageView) findViewById(R.id.normal_icon);
        normalGoldTv = (TextView) findViewById(R.id.normal_gold_tv);
        normalcheckBox = (CheckBox) findViewById(R.id.normalcheckBox);
        normalLayout = (RelativeLayout) findViewById(R.id.normal_layout);
        addAccountBtn = (Button) findViewById(R.id.add_account_btn);
        accountList = (RecyclerView) findViewById(R.id.account_list);
        tipsTv = (TextView) findViewById(R.id.tips_tv);
        confirmMentionBtn = (Button) findViewById(R.id.confirm_mention_btn);
        qinceGoldAllBtn = (Button) findViewById(R.id.qince_gold_all_btn);
        qinceGoldEdit = (EditText) findViewById(R.id.qince_gold_edit);
        qinceGoldLayout = (RelativeLayout) findViewById(R.id.qince_gold_layout);
        normalGoldAllBtn = (Button) findViewById(R.id.normal_gold_all_btn);
        normalGoldEdit = (EditText) findViewById(R.id.normal_gold_edit);
        normalGoldLayout = (RelativeLayout) findViewById(R.id.normal_gold_layout);
    }

    private void initRecyclerView() {
        mAdapter = new AccountAdapter(this, getLoginUser());
        accountList.setHasFixedSize(true);
        accountList.setNestedScrollingEnabled(false);
        mAdapter.unShowFooterView();
        // A row click records that account's id as the withdrawal target and moves the check mark;
        // notifyDataSetChanged rebinds every row against the new checked position.
        mAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                cashaccountId = accounts.get(position).getCashaccountId();
                mAdapter.setCheckedPosition(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        accountList.setLayoutManager(new LinearLayoutManager(this));
        accountList.setAdapter(mAdapter);
        accountList.setHasFixedSize(true);
    }

    private void showGoldInfo() {
        user = getLoginUser();
        if (user != null) {
            // Normal gold is total points minus the qince part: with 1500 points of which 300 are
            // qince, normal shows 1200 and qince 300. The cast truncates the difference to int.
            normalGold = (int) (user.getUserPoints() - user.getProgold());
            qinceGold = user.getProgold();
            qinceGoldTv.setText(qinceGold + "金币");
            normalGoldTv.setText(normalGold + "金币");
        }
    }

    /**
     * Shared by the first load and the reload after adding an account. A non-empty list resets the
     * default to the first account and replaces the adapter's rows; an empty parsed list changes
     * nothing, while null text or text that hasDatas rejects is reported through onError.
     */
    private ResultUICallback<String> callback = new ResultUICallback<String>(this) {
        @Override
        public void onNext(String data) {
            super.onNext(data);
            if (data != null && StringUtil.hasDatas(data)) {
                accounts = GsonSingleton.getInstance().fromJson(data, new TypeToken<List<Account>>() {
                }.getType());
                if (accounts != null && accounts.size() > 0) {
                    /** 设置默认提现账号 */
                    cashaccountId = accounts.get(0).getCashaccountId();
                    /** 设置界面默认账号 */
                    mAdapter.selectDefaultAccount();
                    // Old rows are dropped before adding, so a reload after adding an account does
                    // not duplicate entries.
                    mAdapter.clearData();
                    mAdapter.addDataList(accounts);
                }
            } else {
                onError(new ReturnJsonCodeException("获取提现帐号失败"));
            }
        }
    };


    private void getAccountData() {
        user = getLoginUser();
        if (user != null) {
            // unShowDefaultMessage is applied to the shared callback here; the reload in
            // onActivityResult passes the same callback object.
            HttpManager.getGetModeImpl().getCashAccount(user.getUserId(), callback.unShowDefaultMessage());
        }
    }


    private void setListener() {
        tipsTv.setOnClickListener(this);
        addAccountBtn.setOnClickListener(this);
        confirmMentionBtn.setOnClickListener(this);
        qinceLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        normalGoldAllBtn.setOnClickListener(this);
        qinceGoldAllBtn.setOnClickListener(this);
        // Each watcher first records which balance is being edited, so typing into a field also
        // switches mentionType to it. Setting text from code fires these watchers too.
        RxTextView.afterTextChangeEvents(normalGoldEdit).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                mentionType = 0;
                goldEditWatcher(textViewAfterTextChangeEvent, normalGoldEdit);
            }
        });
        RxTextView.afterTextChangeEvents(qinceGoldEdit).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) throws Exception {
                mentionType = 1;
                goldEditWatcher(textViewAfterTextChangeEvent, qinceGoldEdit);
            }
        });
    }

    /**
     * Cleans an amount field after each edit. Text of one or two characters is left alone, so '05'
     * stays. Longer text with leading zeros is stripped, e.g. '0075' becomes '75' with the cursor
     * at the end; that setText raises a new event, which this method sees with the shorter text.
     * Otherwise a value above 5000, e.g. '7000', is replaced by '5000' with a toast.
     */
    private void goldEditWatcher(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent, EditText editText) {
        if (textViewAfterTextChangeEvent == null) {
            return;
        }
        String str = textViewAfterTextChangeEvent.editable().toString();//获取文本框内容
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (str.length() <= 2) { //不做处理
            return;
        }
        if (str.startsWith("0")) {
            // 去掉开头的0
            editText.setText(str.replaceFirst("^0+", ""));
            editText.setSelection(editText.getText().length());
            return;
        }
        // integerValueOf gets Integer.MAX_VALUE as its second argument for digits-only text and 0
        // otherwise.
        int other = StringUtil.integerValueOf(str, TextUtils.isDigitsOnly(str) ? Integer.MAX_VALUE : 0);
        if (other > MAX_MENTION_GOLD) {
            str = String.valueOf(MAX_MENTION_GOLD);
            Toast.makeText(this, "本次最高可提现" + MAX_MENTION_GOLD + "金币", Toast.LENGTH_SHORT).show();
            editText.setText(str);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Validates the amount in the field of the active type and sets mentionCash; it returns true
     * only when mentionCash ends at 100 or more. isClick decides only whether the non-digit and
     * raised-minimum toasts appear. With 1200 normal gold, '50' fails with the minimum toast,
     * '800' passes with mentionCash 800, and '1500' fails the balance check.
     */
    public boolean checkMentionGold(boolean isClick) {
        String mentionGold = "";
        if (mentionType == 0) {//点击普通
            mentionGold = normalGoldEdit.getText().toString().trim();
        } else {
            mentionGold = qinceGoldEdit.getText().toString().trim();
        }
        if (TextUtils.isEmpty(mentionGold)) {
            Toast.makeText(MentionActivity.this, "您还没有输入提现金额！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 如果输入的内容不是数字
        if (!TextUtils.isDigitsOnly(mentionGold)) {
            if (isClick) {
                Toast.makeText(MentionActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        mentionCash = StringUtil.integerValueOf(mentionGold, Integer.MAX_VALUE);
        if (mentionCash == 0) {
            Toast.makeText(MentionActivity.this, "您还没有输入提现金额！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mentionCash < Min_MENTION_GOLD) {
            Toast.makeText(MentionActivity.this, "最低提现为" + Min_MENTION_GOLD + "金币", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(mentionGold)) {
            if (mentionCash > MAX_MENTION_GOLD) {
                mentionCash = MAX_MENTION_GOLD;
                Toast.makeText(MentionActivity.this, "本次最高可提现" + MAX_MENTION_GOLD + "金币", Toast.LENGTH_SHORT).show();
                if (mentionType == 0) {
                    normalGoldEdit.setText(mentionCash + "");
                } else {
                    qinceGoldEdit.setText(mentionCash + "");
                }
            } else if (mentionCash < Min_MENTION_GOLD
                    && (mentionType == 1 && user.getProgold() >= Min_MENTION_GOLD || mentionType == 0 && user.getUserPoints() - user.getProgold() >= Min_MENTION_GOLD)) {
                mentionCash = Min_MENTION_GOLD;
                if (isClick) {
                    Toast.makeText(MentionActivity.this, "最低需要提现" + Min_MENTION_GOLD + "金币", Toast.LENGTH_SHORT).show();
                }
            } else if ((mentionType == 1 && qinceGold < mentionCash) || (mentionType == 0 && normalGold < mentionCash)) {
                Toast.makeText(MentionActivity.this, "您的金币余额不足" + mentionCash, Toast.LENGTH_SHORT).show();
                mentionCash = 0;
                if (mentionType == 0) {
                    normalGoldEdit.setText("");
                } else {
                    qinceGoldEdit.setText("");
                }
            } else {
                mentionCash = Integer.parseInt(mentionGold);
            }
        } else {
            mentionCash = 0;
        }
        if (mentionCash >= Min_MENTION_GOLD) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_tv://申请提示
                startActivity(new Intent(this, AgreementActivity.class));
                break;

            case R.id.add_account_btn://添加提现帐号
                Intent intent = new Intent(this, AddAccountActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.confirm_mention_btn://确认提现
                if (checkMentionGold(true)) {
                    // cashaccountId stays -1 until a fetch returns accounts or a row is clicked;
                    // the toast asks the user to add an account when the list is empty and to pick
                    // one otherwise.
                    if (cashaccountId == -1) {
                        if (mAdapter.getData().isEmpty()) {
                            Toast.makeText(MentionActivity.this, "请添加提现帐号", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MentionActivity.this, "请选择提现帐号", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    ShowDialog(mentionCash);
                }
                break;

            case R.id.normal_gold_all_btn://普通金币全部提现
                // Fills the normal field with the whole normal balance and validates it at once; a
                // negative balance leaves everything untouched. Writing the text fires the
                // watcher, so a balance above 5000 shows as 5000 before the check runs.
                mentionCash = (int) (user.getUserPoints() - user.getProgold());
                if (mentionCash < 0) {
                    return;
                }
                mentionType = 0;
                normalGoldEdit.setText(mentionCash + "");
                checkMentionGold(true);
                break;

            case R.id.normal_layout:  //普通金币提现
                qinceCheckBox.setChecked(false);
                normalcheckBox.setChecked(true);
                qinceGoldLayout.setVisibility(View.GONE);
                normalGoldLayout.setVisibility(View.VISIBLE);
                // Clearing the qince field fires its watcher, which sets mentionType to 1, so
                // mentionType must be assigned after the clear.
                qinceGoldEdit.setText("");
                mentionType = 0;
                break;

            case R.id.qince_gold_all_btn://亲测金币全部提现
                // Same as the normal all button, but for the qince balance.
                mentionCash = user.getProgold();
                if (mentionCash < 0) {
                    return;
                }
                mentionType = 1;
                qinceGoldEdit.setText(mentionCash + "");
                checkMentionGold(true);
                break;

            case R.id.qince_layout:  //亲测金币提现
                qinceCheckBox.setChecked(true);
                normalcheckBox.setChecked(false);
                qinceGoldLayout.setVisibility(View.VISIBLE);
                normalGoldLayout.setVisibility(View.GONE);
                // Clearing the normal field fires its watcher, which sets mentionType to 0, so the
                // assignment to 1 has to come after it.
                normalGoldEdit.setText("");
                mentionType = 1;
                break;
        }

    }

    /**
     * 确认提现
     *
     * @param mentionGold 提现金币数
     */
    private void ShowDialog(final int mentionGold) {
        // The order is posted only after the user confirms. mentionGold is fixed when the dialog
        // opens, while cashaccountId and mentionType are read from the fields when yes is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tip));
        builder.setMessage("您确认要进行提现吗?");
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HttpManager.getPostModelImpl().addCashOrder(user.getUserId(), cashaccountId, mentionGold, mentionType, new ResultUICallback<ReturnJson>(MentionActivity.this, true) {
                            @Override
                            public void onNext(ReturnJson returnJson) {
                                super.onNext(returnJson);
                                // The user-info broadcast is sent for every response that reaches
                                // onNext, before the code is checked; code 1 shows the success
                                // notice, and any other code goes to onError with the server's
                                // content text.
                                UserDataManager.sendUserInfoChangeBroadcast(MentionActivity.this, true);
                                if (returnJson.getCode() == 1) {
                                    new SmDefaultDialog.Builder(MentionActivity.this)
                                            .setTitle("温馨提示")
                                            .setMessage("提现申请提交申请成功，我们将会及时处理您的提现申请。")
                                            .showPositiveButton(false)//不显示确定按钮
                                            .setNegativeButton("知道了", null).show();
                                } else {
                                    onError(new Throwable(returnJson.getContent()));
                                }
                            }
                        });
                    }
                });

        builder.setNegativeButton(getString(R.string.dialog_right),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the add-account screen; result code 1 from it reloads the accounts
        // through the shared callback, which resets the default to the first account.
        if (requestCode == 0 && resultCode == 1) {
            HttpManager.getGetModeImpl().getCashAccount(user.getUserId(), callback);
        }
    }
}
