/*
 * Binds each MasterQuestion order into a card row with green, gray and yellow action buttons whose
 * labels, visibility and click actions depend on the order's status (0, 1 or 2), its isassess flag
 * and whether the current UserSystem has appraise type 1. onCreateItemViewHolder inflates the row
 * and stores the yellow button's layout label in a tag. bindItem fills the text, image and card
 * colour, then either handles the type-1 side inline or passes the buttons to bindActions, which
 * tries bindAssessedActions first for statuses 1 and 2. Rows are recycled, so the status branches
 * reset the visibility, text and listeners they depend on. Clicks start RongImManager
 * conversations, open detail or user-info screens, or cancel an order on the server and remove it
 * from the list.
 */
package com.galbedex.module.qince.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbedex.base.SmApplication;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.module.qince.Qince;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;

public class MyOrderAdapter extends BaseRVAdapter<MasterQuestion> {
    /**
     * The host fragment is used as the image loader's owner, as the OkHttpUICallBack owner, and
     * for getContext or getActivity. Click handlers read these at click time, so the fragment must
     * still be attached when a button is tapped.
     */
    private Fragment fragment;
    private SmProgressDialog progressDialog;
    /**
     * Read on every bind to choose between the type-1 and customer layouts, and read again at
     * click time in bindAssessedActions.
     */
    private UserSystem userSystem;
    private PayResultListener payResultListener;
    /**
     * Optional and may be null; it is only called after the yellow button of a status 2 order
     * opens the detail screen.
     */
    private OrderRefreshListener refreshListener;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int itemViewType) {
        // The cast holds because onCreateItemViewHolder always returns a SparseArrayViewHolder.
        bindItem((SparseArrayViewHolder) viewHolder, position, itemViewType);
    }

    public MyOrderAdapter(Fragment fragment, UserSystem userSystem){
        this.fragment = fragment;
        this.userSystem = userSystem ;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder, parent, false);
        Button yellowBtn = (Button) inflate.findViewById(R.id.item_order_yellow_btn);
        // The yellow button's layout label is saved under a tag keyed by the button's own id,
        // because binding can overwrite it with the history label. The customer branches for
        // statuses 1 and 2 read this tag back to restore the label when a recycled row shows a
        // different order.
        yellowBtn.setTag(R.id.item_order_yellow_btn, yellowBtn.getText());
        return new SparseArrayViewHolder(inflate);
    }

    protected void bindItem(SparseArrayViewHolder holder, int position, int type){
        final MasterQuestion question = (MasterQuestion) getData().get(position);
        Date createtime = question.getCreatetime();
        String timeS = "";
        if(createtime!= null){
            // The locale date instance is cast to SimpleDateFormat so applyPattern can replace its
            // date-only pattern with date plus hours and minutes. A null createtime leaves the
            // time text empty.
            SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance();
            format.applyPattern("yyyy-MM-dd HH:mm");
            timeS = format.format(createtime);
        }
        // Type 1 shows the asking user's name with its own caption; every other type shows the
        // master's name.
        if (userSystem.getAppraiseType() == 1){
            holder.setText(R.id.item_order_name_tv, question.getAskusername());
            holder.setText(R.id.item_order_name_tip, "预约用户：");
        } else {
            holder.setText(R.id.item_order_name_tv , question.getMastername());
            holder.setText(R.id.item_order_name_tip , "预约大师：");
        }
        // The price is concatenated as returned after a currency sign, and the order number after
        // a caption, with no number formatting.
        holder.setText(R.id.item_order_time , timeS)
                .setText(R.id.item_order_money, "￥" + question.getPrice())
                .setText(R.id.item_order_type_tv, question.getTypename())
                .setText(R.id.item_order_title_tv, question.getContent() )
                .setText(R.id.item_order_num_tv , "订单号： "+question.getOrderid());
        ImageView iv = (ImageView) holder.getView(R.id.item_order_type_iv);

        // The type image path is resolved to a full URL before loading, and a default vertical
        // icon is passed to the loader.
        String imageRealUrl = HttpStringUtil.getImageRealUrl(question.getTypeimg());
        ImageLoader.getInstance().load(fragment , imageRealUrl  , iv , R.drawable.icon_default_vertical);
        Button greenBtn = (Button) holder.getView(R.id.item_order_green_btn);
        Button grayBtn = (Button) holder.getView(R.id.item_order_gray_btn);
        Button yellowBtn = (Button) holder.getView(R.id.item_order_yellow_btn);

        if (userSystem.getAppraiseType() == 1){
            // Status 0 shows a waiting label and clears the listener, so a recycled row cannot
            // keep the click action of an earlier order.
            if (question.getStatus() == 0){
                greenBtn.setText("等待顾客支付");
                greenBtn.setOnClickListener(null);
                greenBtn.setVisibility(View.VISIBLE);
                yellowBtn.setVisibility(View.GONE);
            } else if (question.getStatus() == 1){
                final Integer isAssessed = question.getIsassess();
                // Only a non-null isassess equal to exactly 0 shows the history button; a null
                // flag or any other value gets the answer button.
                if (isAssessed != null && isAssessed == 0){
                    yellowBtn.setText("查看历史");
                    yellowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The arguments are the asker's user id, the order id, the asker's
                            // name and the isassess flag, all as strings.
                            RongImManager.getInstance().startConversation(fragment.getContext(),
                                    String.valueOf(question.getUserid()),
                                    String.valueOf( question.getId() ) ,
                                    question.getUsername(),
                                    String.valueOf(question.getIsassess()));
                        }
                    });
                    yellowBtn.setVisibility(View.VISIBLE);
                    greenBtn.setVisibility(View.GONE);
                } else {
                    greenBtn.setText("立即解答");
                    greenBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String header = question.getUsername();
                            // The IM client is asked to connect first when it is not connected,
                            // and the conversation is then started straight away.
                            if(!RongImManager.getInstance().isConnected()){
                                RongImManager.getInstance().connect(fragment.getContext());
                            }
                            RongImManager.getInstance().startConversation(fragment.getContext(),
                                    String.valueOf(question.getUserid()),
                                    String.valueOf( question.getId() ) ,
                                    header,
                                    String.valueOf(question.getIsassess()));
                        }
                    });
                    greenBtn.setVisibility(View.VISIBLE);
                    yellowBtn.setVisibility(View.GONE);
                }
            }
            else if (question.getStatus() == 2){
                // The flag is captured at bind time, so this click passes the value as it was when
                // the row was bound. The status 1 branch instead reads it when the button is
                // clicked.
                final Integer assessed = question.getIsassess();
                yellowBtn.setText( "查看历史");
                yellowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongImManager.getInstance().startConversation(fragment.getContext(),
                                String.valueOf(question.getUserid()),
                                String.valueOf( question.getId() ) ,
                                question.getUsername(),
                                String.valueOf(assessed));
                    }
                });
                yellowBtn.setVisibility(View.VISIBLE);
                greenBtn.setVisibility(View.GONE);
            }
            // The gray button is never used on this side, whatever the status.
            grayBtn.setVisibility(View.GONE);
        } else {
            // Every appraise type other than 1 uses the customer button rules.
            bindActions( question ,  greenBtn ,grayBtn , yellowBtn);
        }
        String contentColor = question.getBgcolor();
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // value without the leading hash. When bgcolor is empty or null the card keeps whatever
        // background the recycled view last had.
        if (!TextUtils.isEmpty(contentColor)){
            CardView cardView = (CardView) holder.getView(R.id.item_order_type_layout);
            int color = Color.parseColor(contentColor);
            cardView.setCardBackgroundColor(color);
        }
    }

    /**
     * Binds the order buttons for the customer's side.
     */
    private void bindActions( final MasterQuestion question, Button greenBtn, Button grayBtn, Button yellowBtn) {
        if (question.getStatus() == 0) { //waiting for payment
            greenBtn.setVisibility(View.VISIBLE);
            yellowBtn.setVisibility(View.GONE);
            greenBtn.setText( "立即支付");
            greenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw map carries the order id as a string under qince_mid plus a fixed
                    // "1" entry, and the detail screen is started with request code 10540.
                    Map args = new ArrayMap<>();
                    args.put("qince_mid", "" + question.getId());
                    args.put("1" , "1");
                    ActivityRouter.startActivity(fragment.getActivity()
                            , ActivityRouterConfig.ACTIVITY_QINCE_DETAIL, args ,
                            false , 10540);
                }
            });
            grayBtn.setVisibility(View.VISIBLE);
            grayBtn.setText("取消订单");
            grayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling needs a confirmation first; only the positive button of the
                    // dialog sends the request.
                    new SmDefaultDialog.Builder(fragment.getActivity())
                            .setTitle("删除确认")
                            .setMessage("您确认要取消亲测订单么？")
                            .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    // This local progress dialog is the one dismissed in
                                    // _onFinished; it is separate from the progressDialog field.
                                    final SmProgressDialog progressDialog = new SmProgressDialog.Builder(fragment.getContext()).setMessage("请稍等...").show();
                                    // The order id is narrowed with intValue for cancelOrder, so
                                    // an id above Integer.MAX_VALUE would wrap.
                                    QinceManagerProvider.getQinceManager().cancelOrder(userSystem.getUserId(), question.getId().intValue(), new OkHttpUICallBack<ReturnJson>(fragment) {
                                        @Override
                                        public void _onResponse(Call call, ReturnJson object) throws IOException {
                                            removeOrder(call , object);
                                        }
                                        public void removeOrder(Call call, ReturnJson object) throws IOException {
                                            Toast.makeText(fragment.getContext() , object.getContent(), Toast.LENGTH_SHORT).show();
                                            // The index is read before removal so
                                            // notifyItemRemoved gets the row's old position. For
                                            // example, an order at index 3 is removed, rows from 4
                                            // onward move up, and RecyclerView animates only row
                                            // 3.
                                            int i = getData().indexOf(question);
                                            getData().remove(question);
                                            notifyItemRemoved(i);
                                            // Other screens are told that user values changed,
                                            // since cancelling an order can affect them.
                                            BaseConfig.sendUserValueChangeBroadcast(fragment.getContext());
                                        }

                                        @Override
                                        public void _onFinished() {
                                            super._onFinished();
                                            // The call to super comes first, and then the spinner
                                            // is dismissed when the callback reports that the call
                                            // has finished.
                                            progressDialog.dismiss();
                                        }

                                    });
                                }
                            }).show();
                }
            });
        } else if (question.getStatus() == 1){
            grayBtn.setVisibility(View.GONE);
            greenBtn.setVisibility(View.VISIBLE);
            yellowBtn.setVisibility(View.VISIBLE);
            // When isassess is 0, bindAssessedActions has already set the labels and listeners. A
            // false result means this method must bind the chat and detail actions itself.
            boolean assessedActionsBound = bindAssessedActions(question, greenBtn, yellowBtn, grayBtn);
            if (!assessedActionsBound){
                // Restores the layout label saved in onCreateItemViewHolder, replacing any history
                // label left by a recycled row.
                yellowBtn.setText((CharSequence) yellowBtn.getTag(R.id.item_order_yellow_btn));
                greenBtn.setText("在线约聊");
                greenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Long otherUserId = question.getmUserid();
                        // A missing master id stops the click with a retry toast, before any
                        // connection or conversation is attempted.
                        if (otherUserId == null) {
                            Toast.makeText(fragment.getContext() , "获取对方数据失败，请重试" , Toast.LENGTH_SHORT).show();
                            return ;
                        }
                        String header = question.getMastername();

                        if(!RongImManager.getInstance().isConnected()){
                            RongImManager.getInstance().connect(fragment.getContext());
                        }
                        RongImManager.getInstance().startConversation(fragment.getContext(),
                                String.valueOf(otherUserId),
                                String.valueOf( question.getId()),
                                header,
                                String.valueOf(question.getIsassess()));
                    }
                });
                yellowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the order detail screen with request code 1011.
                        Qince.openMyOrderDetailActivity(fragment.getActivity(), question.getId(),true, 1011);
                    }
                });
            }
        }
        else if (question.getStatus() == 2) {
            // When bindAssessedActions returns true it has already set the visibility of all three
            // buttons, so this branch only handles the false case.
            final boolean assessedActionsBound = bindAssessedActions(question, greenBtn, yellowBtn, grayBtn);
            if (!assessedActionsBound){
                grayBtn.setVisibility(View.GONE);
                greenBtn.setVisibility(View.VISIBLE);
                yellowBtn.setVisibility(View.VISIBLE);
                yellowBtn.setText((CharSequence) yellowBtn.getTag(R.id.item_order_yellow_btn));
                greenBtn.setText("再次约聊");
                greenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user-info screen is started through an implicit action built from
                        // ACTION_HEADER plus ".UserInfoActivity", and the master's id is passed as
                        // otherUserId.
                        Intent intent = new Intent(SmApplication.ACTION_HEADER + ".UserInfoActivity");
                        intent.putExtra("otherUserId", question.getmUserid());
                        fragment.startActivity(intent);
                    }
                });
                yellowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Qince.openMyOrderDetailActivity(fragment.getActivity(), question.getId(),true, 1011);
                        // The refresh is requested right after the detail screen is launched, not
                        // when it returns.
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds the assessed-order buttons and returns true only when isassess is non-null and equal
     * to 0. Otherwise it leaves every button untouched and returns false, so the caller binds its
     * own set. On true it hides gray, shows green to reopen the counterpart's profile, and shows
     * yellow to reopen the chat history.
     */
    private boolean bindAssessedActions(final MasterQuestion question, Button greenBtn, Button yellowBtn, Button grayBtn) {
        Integer isAssessed = question.getIsassess();
        if (isAssessed != null && isAssessed == 0){
            grayBtn.setVisibility(View.GONE);
            greenBtn.setText("再次约聊");
            greenBtn.setVisibility(View.VISIBLE);
            greenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SmApplication.ACTION_HEADER + ".UserInfoActivity");
                    intent.putExtra("otherUserId", question.getmUserid());
                    fragment.getActivity().startActivity(intent);
                }
            });
            yellowBtn.setText("查看历史");
            yellowBtn.setVisibility(View.VISIBLE);
            yellowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long userId;
                    String header;
                    // The counterpart is chosen at click time from the current userSystem. Type 1
                    // talks to the asker by userid and username; other types talk to the master by
                    // mUserid and mastername.
                    if (userSystem.getAppraiseType() == 1){
                        userId = question.getUserid();
                        header = question.getUsername();
                    } else {
                        userId = question.getmUserid();
                        header = question.getMastername();
                    }
                    RongImManager.getInstance().startConversation(fragment.getContext(),
                            String.valueOf(userId),
                            String.valueOf( question.getId() ) ,
                            header,
                            String.valueOf(question.getIsassess()));
                }
            });
            return true;
        }
        return false;
    }

    public void setUserSystem(UserSystem userSystem) {
        this.userSystem = userSystem;
        // Every row is rebound because the appraise type decides names, captions and buttons for
        // all of them.
        notifyDataSetChanged();
    }

    public void setPayResultListener(PayResultListener payResultListener){
        this.payResultListener = payResultListener;
    }

    public void setRefreshListener(OrderRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Implemented by the host to reload orders after a finished order's detail screen is opened
     * from this list.
     */
    public interface OrderRefreshListener{
        void onRefresh();
    }

    public interface PayResultListener{
        void onPayResult();
    }
}
