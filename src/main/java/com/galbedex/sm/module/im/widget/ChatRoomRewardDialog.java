/*
 * Shows a tipping dialog with a circular header image, a three-column grid of preset gold amounts
 * followed by one free-entry cell, and a tip line that shows the selected reward's content. The
 * inner adapter holds the reward list, the selected index and, once the free-entry cell is chosen,
 * a reference to that cell's EditText. Submit reads this state. Clicking a preset stores its gold
 * in selectMoney and clears the reference, so submit pays the preset. Clicking the last cell sets
 * the reference, so submit parses the typed text instead. setData or setReWardList must run before
 * submit can pay, because the adapter is only built there. Dismissing restores the middle
 * selection.
 */
package com.galbedex.sm.module.im.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.view.SmToast;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmLiveReward;

import io.rong.imkit.R;

import java.util.List;

public class ChatRoomRewardDialog extends Dialog implements View.OnClickListener {

    private ImageView header;
    private GridView gridView;
    private DataAdapter dataAdapter;
    private TextView tipsView;

    /**
     * Amount paid when a preset cell is chosen. It starts as the default selected reward's gold.
     */
    private int selectMoney = 1; // 默认支付金额

    /**
     * onPay receives the gold amount chosen or typed. onCancel is only called from the cancel
     * button, not when the dialog is dismissed any other way.
     */
    public interface OnButtonListener {
        void onPay(int money);

        void onCancel();
    }

    private OnButtonListener listener;
    private BaseActivity baseActivity;

    public ChatRoomRewardDialog(BaseActivity context) {
        super(context, R.style.dialog);
        baseActivity = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_chatroom_reward);
        ImageView cancel = (ImageView) findViewById(R.id.dialog_chat_room_reward_cancel);
        TextView submit = (TextView) findViewById(R.id.dialog_chat_room_reward_submit);

        tipsView = (TextView) findViewById(R.id.dialog_chat_room_reward_tip);
        header = (ImageView) findViewById(R.id.dialog_chat_room_reward_header);
        gridView = (GridView) findViewById(R.id.dialog_chat_room_reward_gv);

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Restores the default state after every dismissal, so reopening starts with the middle
        // preset selected and no custom entry active.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Nothing is reset before a reward list has been set.
                if (dataAdapter == null || dataAdapter.getData() == null) {
                    return;
                }
                // 恢复默认选中: the amount, custom field and tip go back with the highlight
                int def = dataAdapter.getData().size() / 2;
                dataAdapter.setSelectPosition(def);
                Integer gold = dataAdapter.getData().get(def).getGold();
                selectMoney = gold == null ? 1 : gold;
                // Clearing the reference makes the next submit use selectMoney rather than stale
                // typed text.
                dataAdapter.editText = null;
                tipsView.setText(dataAdapter.getData().get(def).getContent());
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    public OnButtonListener getListener() {
        return listener;
    }

    public void setListener(OnButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_chat_room_reward_cancel) {
            dismiss();
            if (listener != null) listener.onCancel();
        } else if (id == R.id.dialog_chat_room_reward_submit) {
            // Dismisses first, so the dialog also closes when the custom amount is rejected below.
            dismiss();
            // With no adapter, meaning no list has been set yet, submit only closes the dialog.
            if (listener != null && dataAdapter != null) {
                // 提交
                if (dataAdapter.getEditText() != null) {
                    String editText = dataAdapter.getEditText().getText().toString();
                    int newMoney;
                    try {
                        // Empty input counts as 1, which the next check rejects. Digits too large
                        // for an int throw, and the click ends without paying.
                        newMoney = TextUtils.isEmpty(editText) ? 1 : Integer.valueOf(editText);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Custom amounts must be at least 2. For example, "1" or empty shows the
                    // toast, and "2" calls onPay(2).
                    if (newMoney <= 1) {
                        SmToast.showToast(baseActivity, "最少赞赏2金币");
                        return;
                    }

                    listener.onPay(newMoney);
                } else {
                    listener.onPay(selectMoney);
                }
            }
        }
    }

    public void setReWardList(List<SmLiveReward> reWardList) {
        if (reWardList == null || reWardList.isEmpty()) {
            return;
        }

        // Reuses an adapter already attached to the grid and swaps only its list. Its selected
        // index is kept, so the tip and amount below follow the existing selection.
        ListAdapter adapter = gridView.getAdapter();
        if (!(adapter instanceof DataAdapter)) {
            dataAdapter = new DataAdapter(reWardList);
        } else {
            dataAdapter = (DataAdapter) adapter;
            dataAdapter.setData(reWardList);
        }
        gridView.setNumColumns(3);
        gridView.setAdapter(dataAdapter);
        // The tip and the default amount come from the selected reward. A null gold falls back to
        // 1.
        tipsView.setText(reWardList.get(dataAdapter.getSelectPosition()).getContent());
        Integer gold = reWardList.get(dataAdapter.getSelectPosition()).getGold();
        selectMoney = gold == null ? 1 : gold;
    }

    public void setData(String img, List<SmLiveReward> reWardList) {
        // Loads the image as a circle into the header, with the default head icon as placeholder,
        // then fills the grid.
        ImageLoader.getInstance().loadCircle(baseActivity, HttpStringUtil.getImageRealUrl(img),
                header, R.drawable.icon_head_circle_default);
        setReWardList(reWardList);
    }

    // grid view适配器
    class DataAdapter extends BaseAdapter {

        List<SmLiveReward> mData;
        private EditText editText;
        private int selectPosition;

        /**
         * The list must be non-null here because its size is read at once. setReWardList passes
         * only non-empty lists.
         */
        public DataAdapter(List<SmLiveReward> mData) {
            this.mData = mData;
            selectPosition = this.mData.size() / 2; // 默认选中中间的赏赚项
        }

        public void setData(List<SmLiveReward> mData) {
            this.mData = mData;
        }

        public EditText getEditText() {
            return editText;
        }

        public List<SmLiveReward> getData() {
            return mData;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public int getCount() {
            // One cell more than the rewards: the extra last cell is the free-entry field. An
            // empty list shows no cells at all.
            return mData.size() == 0 ? 0 : mData.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The free-entry cell has no reward of its own, so the whole list stands in for it.
            return position < mData.size() ? mData.get(position) : mData;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every cell, preset or free-entry, is an EditText. It is given its own id so the
                // lookup below returns the view itself, whether fresh or recycled.
                EditText newEditText = new EditText(parent.getContext());
                convertView = newEditText;
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                int padding = ScreenUtils.dip2px(parent.getContext(), 5);
                newEditText.setPadding(padding, padding, padding, padding);
                newEditText.setTextSize(14);
                newEditText.setMaxLines(1);
                newEditText.setMaxEms(8);
                newEditText.setGravity(Gravity.CENTER);
                newEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                newEditText.setId(R.id.pop_reply_et);
            }

            final EditText et = (EditText) convertView.findViewById(R.id.pop_reply_et);
            // Cells start non-focusable so a tap acts as a selection click rather than opening the
            // keyboard. Only the selected last cell is made editable further down.
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.setCursorVisible(false);
            et.clearFocus();

            if (position != getCount() - 1) {
                // Preset cells show their gold followed by the coin label.
                et.setText(mData.get(position).getGold() + "金币");
            }

            if (selectPosition == position) {
                et.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_red));
                et.setBackgroundResource(R.drawable.button_round_stroke_red);

                if (position == getCount() - 1) {
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    et.setCursorVisible(true);
                    // Focus and keyboard are requested in a posted task so they run after this
                    // bind returns, after the clearFocus call below.
                    et.post(new Runnable() {
                        @Override
                        public void run() {
                            et.requestFocus();
                            AppUtil.showSoftInputWindow(et);
                        }
                    });
                }
            } else {
                et.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_33));
                et.setBackgroundResource(R.drawable.button_round_stroke_gray);
            }

            // The free-entry cell is emptied and shows a hint each time it is bound, including on
            // the refresh after it is selected.
            if (position == getCount() - 1) {
                et.setText("");
                et.setHint("其他金额");
                et.clearFocus();
            }

            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preset click: records the amount, drops the custom-entry reference, updates
                    // the tip and hides the keyboard.
                    if (position < getCount() - 1) {
                        selectMoney = getData().get(position).getGold() == null ? 1 : getData().get(position).getGold();
                        editText = null;
                        tipsView.setText(mData.get(position).getContent());
                        AppUtil.closeInputWindow(et);
                    } else {
                        // Keeping this EditText makes onClick read its text on submit.
                        editText = et;
                    }
                    setSelectPosition(position);
                    // Rebinding redraws the highlight. For the last cell, rebinding also makes it
                    // editable and opens the keyboard.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
