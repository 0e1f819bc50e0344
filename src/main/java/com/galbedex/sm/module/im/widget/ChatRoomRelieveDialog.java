/*
 * A non-cancellable dialog that lists chat room entries, each with a rank, a name and a round
 * avatar; setList replaces the contents. Tapping a row calls ChatRepository.getRoomState with the
 * row's lid, the row's uid and the signed-in user's id. On a reply that reaches onNext, the row is
 * dropped. When the last row goes, the dialog dismisses itself and calls onEmpty; otherwise it
 * calls onRemove, both with the removed entry's uid.
 */
package com.galbedex.sm.module.im.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.view.SmToast;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmChatRoomRelieveJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.chatroom.ChatRepository;

import io.rong.imkit.R;

import java.util.List;

//聊天室解封弹窗
public class ChatRoomRelieveDialog extends Dialog {

    /**
     * Used for avatar loading and as the context of the request callback.
     */
    Activity mActivity;
    private RecyclerView listRv;
    /**
     * Optional; rows are still removed when none is set.
     */
    private OnDataEmptyListener listener;

    private DataAdapter dataAdapter;

    public ChatRoomRelieveDialog(@NonNull Activity activity) {
        super(activity,R.style.dialog);
        this.mActivity = activity;
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_chatroom_relieve);
        listRv = (RecyclerView) findViewById(R.id.dialog_chat_room_relieve_list);
        setCancelable(false);
        ImageView cancelIv = (ImageView) findViewById(R.id.dialog_chat_room_relieve_cancel);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses and calls no listener.
                dismiss();
            }
        });
        initList();
    }

    private void initList(){
        listRv.setLayoutManager(new LinearLayoutManager(getContext()));
        dataAdapter = new DataAdapter();
        listRv.setAdapter(dataAdapter);
    }

    public void setList(List<SmChatRoomRelieveJson> list){
        // Clears before adding, so repeated calls replace the rows instead of piling them up.
        dataAdapter.clearData();
        dataAdapter.addDataList(list);
    }

    public void setListener(OnDataEmptyListener listener) {
        this.listener = listener;
    }

    class DataAdapter extends BaseRVAdapter<SmChatRoomRelieveJson>{

        public DataAdapter() {
            unShowFooterView();
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_chatroom_relieve,parent,false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, final int dataPosition, int viewType) {
            final SmChatRoomRelieveJson json = getData().get(dataPosition);
            // The rank is the 1-based data position, so the first entry shows "1".
            holder.setText(R.id.item_chat_room_relieve_position,"" + (dataPosition + 1))
            .setText(R.id.item_chat_room_relieve_name,json.getUsername());
            ImageView headIv = holder.getView(R.id.item_chat_room_relieve_header);
            ImageLoader.getInstance().loadCircle(mActivity, HttpStringUtil.getImageRealUrl(json.getUserhead())
                    , headIv,R.drawable.icon_head_circle_default);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The signed-in user is read at click time. With no user, a toast is shown
                        // and no request is sent.
                        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
                        if(userSystem!=null){
                            ChatRepository.getInstance().getRoomState(json.getLid(), json.getUid(), userSystem.getUserId(), 0, new ResultUICallback<ReturnJson>(mActivity,true,false){
                                @Override
                                public void onNext(ReturnJson returnJson) {
                                    // The base callback's onNext runs before the list is changed.
                                    super.onNext(returnJson);
                                    // The clicked entry is looked up again, since earlier removals
                                    // may have shifted its index since bind time.
                                    SmChatRoomRelieveJson relieveJson = json;
                                    int index = getData().indexOf(relieveJson);
                                    // A later reply for an entry that is already gone, e.g. after
                                    // a double tap, finds no index and does nothing.
                                    if(index < 0){
                                        return;
                                    }
                                    getData().remove(relieveJson);
                                    if(getData().isEmpty()){
                                        // The dialog is dismissed before the listener hears of it,
                                        // and the adapter is not notified on this path.
                                        ChatRoomRelieveDialog.this.dismiss();
                                        if(listener != null){
                                            listener.onEmpty(relieveJson.getUid());
                                        }
                                    }else{
                                        // Drops the row, then rebinds the rows from the removed index
                                        // on, so each gets a fresh rank and click position.
                                        notifyItemRemoved(index);
                                        // With 4 rows and index 1 removed, 3 remain; rows 1 and 2
                                        // rebind and show ranks 2 and 3.
                                        notifyItemRangeChanged(index,getData().size() - index);
                                        if(listener != null){
                                            listener.onRemove(relieveJson.getUid());
                                        }
                                    }
                                }
                            });
                        }else {
                            SmToast.showToast(getContext(), "用户信息异常");
                        }
                }
            });
        }
    }

    /*
    *
    * 数据为空回调接口
    *
    * */
    public interface OnDataEmptyListener{
        /**
         * Called once, after the last row is removed and the dialog dismissed.
         */
        void onEmpty(long uid);
        /**
         * Called for every removal that leaves at least one row.
         */
        void onRemove(long uid);
    }
}
