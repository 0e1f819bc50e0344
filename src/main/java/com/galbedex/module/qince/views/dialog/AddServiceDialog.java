/*
 * Shows a dialog that lists service types with a checkbox on each row and posts the ticked ones
 * for one user. Callers chain setServices, setUserId and setOnSubmitSuccessListener and then call
 * show, which attaches the list adapter. The click handler reads that adapter, so show must run
 * before any button is tapped. The adapter keeps the ticked items in its own list, and the
 * select-all toggle, the row checkboxes and both submit buttons read or change it while the
 * isAllSelected flag and the button labels follow it. Either submit button joins the selected ids,
 * closes the dialog, sends them with its own mode number and reports success through the listener.
 */
package com.galbedex.module.qince.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;

import java.util.ArrayList;
import java.util.List;

public class AddServiceDialog extends Dialog implements View.OnClickListener {
    private RecyclerView listRv;
    private TextView selectAllTv;
    private TextView editTv;
    private TextView sendTv;

    /**
     * The caller's list is stored by reference, and the adapter reads it live for row count and
     * binding.
     */
    private List<SmMasterType> data;
    private Context mContext;
    private DataAdapter mAdapter;
    private OnSubmitSuccessListener listener;
    /**
     * Zero means no user was set, and both submit buttons refuse to send in that case.
     */
    private long uid;
    /**
     * Shared with the adapter, which clears it when a row is unticked so the toggle label stays in
     * step.
     */
    private boolean isAllSelected;

    /**
     * Views are found and wired here, so the view fields are ready before any setter or show runs.
     */
    public AddServiceDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(com.galbedex.module.qince.R.layout.dialog_add_my_service);
        ImageView cancelIv = (ImageView) findViewById(com.galbedex.module.qince.R.id.dialog_add_service_cancel);
        listRv = (RecyclerView) findViewById(com.galbedex.module.qince.R.id.dialog_add_service_rv);
        selectAllTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_add_service_all);
        selectAllTv.setOnClickListener(this);
        editTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_add_service_add);
        editTv.setOnClickListener(this);
        sendTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_add_service_send);
        sendTv.setOnClickListener(this);

        cancelIv.setOnClickListener(this);
    }

    /**
     * Nothing here notifies the adapter, so the list should be set before show.
     */
    public AddServiceDialog setServices(List<SmMasterType> data) {
        this.data = data;
        return this;
    }

    public AddServiceDialog setUserId(long id) {
        uid = id;
        return this;
    }

    public AddServiceDialog setOnSubmitSuccessListener(OnSubmitSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.galbedex.module.qince.R.id.dialog_add_service_cancel) {
            this.dismiss();

        } else if (id == com.galbedex.module.qince.R.id.dialog_add_service_all) {
            // The flag is flipped first, so the branch below acts on the new state.
            isAllSelected = !isAllSelected;
            if (isAllSelected) {
                mAdapter.selectAll();
                selectAllTv.setText("取消全选");
            } else {
                mAdapter.unSelectAll();
                selectAllTv.setText("全选");
            }

        } else if (id == com.galbedex.module.qince.R.id.dialog_add_service_add) {
            // An empty selection returns silently, with no message.
            if (mAdapter.selectItem.size() == 0) return;
            if (uid == 0) {
                SmToast.showToast(mContext, "数据异常");
                return;
            }
            // The ids are joined with "#" in the order they were ticked, e.g. items with ids 3, 8
            // and 12 give "3#8#12".
            StringBuilder ids = new StringBuilder(
                    "" + mAdapter.selectItem.get(0).getId());
            for (int i = 1; i < mAdapter.selectItem.size(); i++) {
                ids.append("#");
                ids.append(mAdapter.selectItem.get(i).getId());
            }
            // The dialog closes before the request; the callback keeps the context and runs the
            // listener later on success.
            this.dismiss();
            // This request matches the one in the send branch except for the third argument, 2
            // here and 1 there.
            HttpManager.getPostModelImpl().addMyService(ids.toString(), uid, 2,
                    new ResultUICallback<ReturnJson>(mContext, true) {
                        @Override
                        public void onNext(ReturnJson returnJson) {
                            super.onNext(returnJson);
                            SmToast.showToast(mContext, returnJson.getContent());
                            // The listener is optional and is only called after a successful
                            // response.
                            if (listener != null) {
                                listener.onSubmit();
                            }
                        }
                    });

        } else if (id == com.galbedex.module.qince.R.id.dialog_add_service_send) {
            if (mAdapter.selectItem.size() == 0) return;
            if (uid == 0) {
                SmToast.showToast(mContext, "数据异常");
                return;
            }
            StringBuilder ids = new StringBuilder(
                    "" + mAdapter.selectItem.get(0).getId());
            for (int i = 1; i < mAdapter.selectItem.size(); i++) {
                ids.append("#");
                ids.append(mAdapter.selectItem.get(i).getId());
            }
            this.dismiss();
            HttpManager.getPostModelImpl().addMyService(ids.toString(), uid, 1,
                    new ResultUICallback<ReturnJson>(mContext, true) {
                        @Override
                        public void onNext(ReturnJson returnJson) {
                            super.onNext(returnJson);
                            SmToast.showToast(mContext, returnJson.getContent());
                            if (listener != null) {
                                listener.onSubmit();
                            }
                        }
                    });
        }
    }

    @Override
    public void show() {
        // The adapter is created once and reused, so ticked items stay selected across dismiss and
        // a later show.
        listRv.setLayoutManager(new LinearLayoutManager(mContext));
        listRv.setNestedScrollingEnabled(false);
        if (mAdapter == null)
            mAdapter = new DataAdapter();
        listRv.setAdapter(mAdapter);
        super.show();
    }

    class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
        /**
         * Ticked items in ticking order; the contains checks keep each item in the list only once.
         */
        private List<SmMasterType> selectItem = new ArrayList<>();

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    com.galbedex.module.qince.R.layout.dialog_add_my_service_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final SmMasterType type = data.get(position);
            if (type == null) return;
            // The image is loaded only when the context is an Activity; otherwise the icon view is
            // left untouched.
            if (mContext instanceof Activity) {
                ImageLoader.getInstance().load((Activity) mContext,
                        HttpStringUtil.getImageRealUrl(type.getImgurl()),
                        holder.iconIv);
            }
            holder.titleTv.setText(type.getTitle());
            holder.moneyTv.setText(type.getPristr());
            // The old listener is detached first, because a recycled holder's listener belongs to
            // another item and setChecked would otherwise add or remove that item.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectItem.contains(type));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!selectItem.contains(type)) selectItem.add(type);
                    } else {
                        // Unticking any row while all are selected resets the flag and the toggle
                        // label.
                        if (isAllSelected) {
                            isAllSelected = false;
                            selectAllTv.setText("全选");
                        }
                        selectItem.remove(type);
                    }
                    // Both button labels show the current number of ticked items.
                    editTv.setText("添加/待编辑(" + selectItem.size() + ")");
                    sendTv.setText("发布(" + selectItem.size() + ")");
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row toggles the checkbox, which fires the listener above and so
                    // updates the selection.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
        }

        /**
         * Items already ticked are skipped, so earlier ticks keep their order; the rebind then
         * ticks each checkbox with its listener detached.
         */
        public void selectAll() {
            if (data == null) return;
            for (SmMasterType i : data) {
                if (!selectItem.contains(i)) selectItem.add(i);
            }
            notifyDataSetChanged();
        }

        /**
         * The rebind unticks every checkbox with listeners detached, so the button counts are not
         * redrawn here.
         */
        public void unSelectAll() {
            selectItem.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return data == null ? 0 : data.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iconIv;
            TextView titleTv;
            TextView moneyTv;
            CheckBox checkBox;

            public MyViewHolder(View itemView) {
                super(itemView);
                iconIv = (ImageView) itemView.findViewById(com.galbedex.module.qince.R.id.dialog_add_service_all_item_icon);
                titleTv = (TextView) itemView.findViewById(com.galbedex.module.qince.R.id.dialog_add_service_all_item_title);
                moneyTv = (TextView) itemView.findViewById(com.galbedex.module.qince.R.id.dialog_add_service_all_item_money);
                checkBox = (CheckBox) itemView.findViewById(com.galbedex.module.qince.R.id.dialog_add_service_all_item_check);
            }
        }
    }

    /**
     * Called after a submit request succeeds.
     */
    public interface OnSubmitSuccessListener {
        void onSubmit();
    }
}
