/*
 * A dialog pinned to the bottom of the screen that lists reward amounts for one user and type id,
 * and reports the chosen row. show() builds the view once through init(), which shows the user's
 * points and loads data only when loginUser is non-null. getData shows rows cached in a local
 * database session first, then always requests the list from the network. A non-empty reply
 * replaces both the cache and the shown list. A tap records the selection in the inner adapter,
 * notifies the listener and dismisses the dialog 200 ms later; the database session is released
 * when the dialog leaves its window.
 */
package com.galbedex.sm.module.quesnews.ques.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.R;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.AmountDescription;
import com.galbedex.sm.db.entity.UserSystem;

import java.sql.SQLException;
import java.util.List;

public class QuesAskMoneyDialog extends Dialog {
	/**
	 * Called with the chosen row and its index, both when a default row is picked during loading
	 * and when the user taps a row.
	 */
	public interface OnGoldItemSelectedListener {
		void onSelected(AmountDescription amountDescription, int selectedItem);
	}

	/**
	 * When null, init skips the points text and all loading, so the list stays empty.
	 */
	private UserSystem loginUser;
	private RecyclerView rv;
	private Context mContext;
	private GoldAdapter goldAdapter;
	private TextView myGoldView;
	private OnGoldItemSelectedListener listener;
	/**
	 * Passed unchanged to the reward_list request.
	 */
	private int typeId;
	/**
	 * Opened by getDataFromDB, recreated in the network callback if null, and released and nulled
	 * in onDetachedFromWindow.
	 */
	DBCommonSession<AmountDescription> amountDescriptionSession;

	public QuesAskMoneyDialog(@NonNull Context context, UserSystem loginUser,int typeId) {
		super(context, R.style.dialog);
		mContext = context;
		this.loginUser = loginUser;
		this.typeId = typeId;
	}

	/**
	 * Builds the content view and adapter; show() calls it only while rv is null, since a second
	 * call would inflate a new view and adapter.
	 */
	public void init() {
		View view = LayoutInflater.from(mContext).inflate(
				com.galbedex.sm.module.quesnews.ques.R.layout.dialog_ques_ask_money_select, null, false);
		myGoldView = (TextView) view
				.findViewById(com.galbedex.sm.module.quesnews.ques.R.id.dialog_ques_ask_my_gold);
		ImageView img_cancel = (ImageView) view.findViewById(com.galbedex.sm.module.quesnews.ques.R.id.dialog_ques_ask_cancel);
		img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuesAskMoneyDialog.this.dismiss();
			}
		});
		rv = (RecyclerView) view.findViewById(com.galbedex.sm.module.quesnews.ques.R.id.dialog_ques_ask_rv);
		rv.setLayoutManager(new LinearLayoutManager(mContext));
		goldAdapter = new GoldAdapter(mContext);
		goldAdapter.unShowFooterView();
		// Hands over a listener set before init; setOnGoldItemSelectedListener covers one set
		// afterwards.
		goldAdapter.setListener(listener);
		rv.setAdapter(goldAdapter);

		if (loginUser != null) {
			myGoldView.setText(loginUser.getUserPoints()+ "金币");
			getData();
		}
		setContentView(view);

		if (getWindow() != null) {
			getWindow().setWindowAnimations(
					com.galbedex.sm.module.quesnews.ques.R.style.Animation_Popwindow_anim_bottom);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// -1 is MATCH_PARENT, so the window spans the full screen width.
			lp.width = -1;
			lp.gravity = Gravity.BOTTOM;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * With a null or empty cache, only the network fills the list, so it stays blank until the
	 * reply arrives.
	 */
	private void getData() {
        List<AmountDescription> listFromDB = getDataFromDB();
        if(listFromDB==null || listFromDB.isEmpty()){
            getDataFromNet(true);
        }else{
            goldAdapter.clearData();
            // The default pick is the item just past the middle, e.g. 5 items gives 5/2+1 = 3,
            // and at most the last one: 2 items give 1, a single item 0. The listener hears this
            // pick before addDataList runs, and addDataList may still move the selection to an
            // item with status 1.
            int selectItem = Math.min(listFromDB.size()/2+1, listFromDB.size()-1);
            goldAdapter.setSelectedItem(selectItem);
            if(listener != null){
                listener.onSelected(listFromDB.get(selectItem),selectItem);
            }
            goldAdapter.addDataList(listFromDB);
            // Refreshes even when cached rows were shown; a non-empty reply then replaces what is
            // on screen.
            getDataFromNet(true);
        }
    }

    /**
     * Every call shown here passes true; with false, the reply would only rewrite the cache.
     */
    private void getDataFromNet(final boolean freshUI){
        HttpManager.getGetModeImpl().reward_list(loginUser.getUserId(), typeId ,new ResultUICallback<String>() {
			@Override
			public void onNext(String s) {
				super.onNext(s);
				// Empty bodies, parse errors and empty lists leave both the cache and the list
				// untouched; exceptions are only printed.
				if (!TextUtils.isEmpty(s)) {
					try {
						List<AmountDescription> data = GsonSingleton.getInstance().fromJson(s,
								new TypeToken<List<AmountDescription>>() {
								}.getType());
						if (data != null && data.size() > 0 && goldAdapter != null) {
                            // 更新数据库
                            if(amountDescriptionSession==null) {
                                amountDescriptionSession = new DBCommonSession<>(mContext,AmountDescription.class);
                            }
                            // Delete-then-insert leaves the table holding only the latest reply.
                            amountDescriptionSession.deleteAll();
                            amountDescriptionSession.insertList(data);
                            if(freshUI){
                                goldAdapter.clearData();
                                // This is the same default pick as for cached rows, and
                                // addDataList can again move it to a row whose status is 1.
                                int selectItem = Math.min(data.size()/2+1, data.size()-1);
                                goldAdapter.setSelectedItem(selectItem);
                                if(listener != null){
                                    listener.onSelected(data.get(selectItem),selectItem);
                                }
                                goldAdapter.addDataList(data);
                            }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
    }

    /**
     * Opens a new session on each call and replaces the field. It returns null on SQLException,
     * which getData treats like an empty cache.
     */
    private List<AmountDescription> getDataFromDB(){
        try {
            amountDescriptionSession = new DBCommonSession<>(mContext,AmountDescription.class);
            List<AmountDescription> descriptions = amountDescriptionSession.selectAll();
            return descriptions;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
	public void show() {
		// rv is assigned only in init, so null means the view was never built.
		if (rv == null) {
			init();
		}
		super.show();
	}

	public void setOnGoldItemSelectedListener(
			OnGoldItemSelectedListener listener) {
		this.listener = listener;
		if(goldAdapter != null){
			goldAdapter.setListener(listener);
		}
	}

	/**
	 * Returns 0 before init, but -1 from the adapter when no row is selected.
	 */
	public int getSelectedItem(){
		return goldAdapter!=null?goldAdapter.getSelectedItem():0;
	}

	public AmountDescription getSelectedItemData(){
		AmountDescription description;
		// -1 means no selection; any other index is read directly from the adapter's data.
		if(goldAdapter==null||goldAdapter.getSelectedItem() == -1){
			description = null;
		}else{
			description = goldAdapter.getData().get(goldAdapter.getSelectedItem());
		}
		return description;
	}

	/**
	 * Binds each amount row and highlights the row at selectedItem. On a tap it moves the
	 * selection, redraws, notifies the listener and closes the dialog.
	 */
	private class GoldAdapter extends BaseRVAdapter<AmountDescription> {
		private OnGoldItemSelectedListener listener;
		/**
		 * -1 until setSelectedItem, addDataList or a tap changes it.
		 */
		private int selectedItem = -1;
		private int selectedColor ;
		private int unSelectedColor;


		public GoldAdapter(Context mContext) {
			unShowFooterView();
			// Context.getColor exists only from API 23 (M); older versions read the colour through
			// Resources.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				selectedColor = mContext.getColor(com.galbedex.sm.module.quesnews.ques.R.color.text_2d);
				unSelectedColor = mContext.getColor(com.galbedex.sm.module.quesnews.ques.R.color.color_96);
			}else{
				selectedColor = mContext.getResources().getColor(com.galbedex.sm.module.quesnews.ques.R.color.text_2d);
				unSelectedColor =mContext.getResources().getColor(com.galbedex.sm.module.quesnews.ques.R.color.color_96);
			}
		}

		@Override
		protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View root = LayoutInflater.from(parent.getContext()).inflate(
					com.galbedex.sm.module.quesnews.ques.R.layout.item_dialog_ques_ask_money_select, parent, false);
			return new SparseArrayViewHolder(root);
		}

		@Override
		protected void onBindItemViewHolder(final SparseArrayViewHolder _holder, final int dataPosition, int viewType) {
			final AmountDescription data = getData().get(dataPosition);
			if (data != null) {
				_holder.setText(com.galbedex.sm.module.quesnews.ques.R.id.item_ques_money_gold, data.getAmount() + "金币");
				TextView vip_tip =  (TextView) _holder.getView(com.galbedex.sm.module.quesnews.ques.R.id.ask_pay_tip);
				TextView not_vip_tip =  (TextView) _holder.getView(com.galbedex.sm.module.quesnews.ques.R.id.ask_pay_tip_nornaml);
				TextView tip2 = (TextView) _holder.getView(com.galbedex.sm.module.quesnews.ques.R.id.ask_pay_tip2);
				TextView subTitle = (TextView) _holder.getView(com.galbedex.sm.module.quesnews.ques.R.id.item_ques_subtitle);
				subTitle.setText(data.getDescription());
				// An isvip of 1 shows the first tip and hides the second; any other value does the
				// reverse, so exactly one of the two is visible.
				vip_tip.setVisibility(1==data.getIsvip()?View.VISIBLE:View.GONE);
				not_vip_tip.setVisibility(1==data.getIsvip()?View.GONE:View.VISIBLE);
				tip2.setVisibility(data.getHidden()==1?View.VISIBLE:View.GONE);

				View bg = _holder.getView(com.galbedex.sm.module.quesnews.ques.R.id.item_ques_bg);
				// Only the row whose position equals selectedItem gets the highlight background
				// and selected text colour.
				if(selectedItem == dataPosition){
					bg.setBackgroundResource(com.galbedex.sm.module.quesnews.ques.R.drawable.dialog_ques_ask_bg);
					subTitle.setTextColor(selectedColor);
				}else{
					bg.setBackgroundColor(Color.TRANSPARENT);
					subTitle.setTextColor(unSelectedColor);
				}
				_holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedItem = dataPosition;
						// Redraws every row, so the old highlight clears and the new one appears.
						notifyDataSetChanged();
						// The 200 ms delay lets the new highlight be seen before the dialog
						// closes. The listener below runs at once.
						_holder.itemView.postDelayed(new Runnable() {
							@Override
							public void run() {
								QuesAskMoneyDialog.this.dismiss();
							}
						},200);
						if(listener != null){
							listener.onSelected(data,dataPosition);
						}
					}
				});
			}
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public void setListener(OnGoldItemSelectedListener listener) {
			this.listener = listener;
		}

		@Override
		public void addDataList(List<AmountDescription> list) {
			for (int i=0;i<list.size();i++){
				if(list.get(i).getStatus()==1){
					selectedItem = i;
				}
			}
			super.addDataList(list);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(amountDescriptionSession!=null){
			amountDescriptionSession.releaseHelper();
			amountDescriptionSession = null;
		}
	}
}
