/*
 * Shows a bottom-anchored dialog with up to three linked scroll wheels and reports the chosen
 * items on confirm. Builder fills one BuilderParams object, which create hands to the dialog. The
 * dialog, its three adapters and the wheel listeners all read and write the same position1 to
 * position3 fields. The second wheel's items come from mData2[position1] and the third's from
 * mData3[position1][position2]. Selecting on an upper wheel re-runs setupWheel for the next one.
 * The confirm button joins the selected texts and passes them, with the three positions, to the
 * listener.
 */
package com.jalvatra.datapicker.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvatra.datapicker.R;
import com.jalvatra.datapicker.view.WheelView.OnItemSelectListener;
import com.jalvatra.datapicker.view.WheelView.WheelAdapter;

/**
 * 通用数据选择器对话框
 *
 */
public class DataPickerDialog extends Dialog implements OnClickListener{

	private Context mContext;
	/**
	 * This is the same object the Builder holds, not a copy, so Builder setter calls made after
	 * create also reach this dialog.
	 */
	BuilderParams params;

	private DataPickerDialog(Context context,BuilderParams params) {
		super(context);
		mContext=context;
		this.params=params;
		initView(); 
	}

	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;
	
	private Data1Adapter wheelAdapter1;
	private Data2Adapter wheelAdapter2;
	private Data3Adapter wheelAdapter3;
	
	/**
	 * Set only at the end of initView. Until then the wheel listeners update positions but do not
	 * set up the next wheel, so during construction each wheel is configured only by initView's
	 * own calls.
	 */
	private boolean isPreDone;
	
	
	private void initView() {
		setContentView(R.layout.fhs_data_picker);
		findViewById(R.id.data_confirm_txt).setOnClickListener(this);
		findViewById(R.id.data_confirm_cancel).setOnClickListener(this);
		TextView title=(TextView) findViewById(R.id.data_picker_title);
		if(title!=null&&params.title!=null){
			title.setText(params.title);
		}
		wheel1=(WheelView) findViewById(R.id.data_view_1);
		wheel2=(WheelView) findViewById(R.id.data_view_2);
		wheel3=(WheelView) findViewById(R.id.data_view_3);
		
		// A null first level hides every wheel here. The checks below run independently, though,
		// and show the second or third wheel again if their data is set.
		if(params.mData1!=null){
			wheel1.setVisibility(View.VISIBLE);
			setupWheel(0);
		}else{
			wheel1.setVisibility(View.GONE);
			wheel2.setVisibility(View.GONE);
			wheel3.setVisibility(View.GONE);
		}
		if(params.mData2!=null){
			wheel2.setVisibility(View.VISIBLE);
			setupWheel(1);
		}else{
			wheel2.setVisibility(View.GONE);
			wheel3.setVisibility(View.GONE);
		}
		
		if(params.mData3!=null){
			wheel3.setVisibility(View.VISIBLE);
			setupWheel(2);
		}else{
			wheel3.setVisibility(View.GONE);
		}
		isPreDone=true;
	}
	
	/**
	 * Window settings are applied just before the dialog appears. Cancelability comes from params,
	 * and the window is made full width, transparent and pinned to the bottom, using the bottom
	 * popup animation style.
	 */
	@Override
	public void show() {
		if (null != getWindow()) {
			this.setCancelable(params.cancelFromOutside);
			getWindow().setWindowAnimations(R.style.Animation_Popwindow_anim_bottom);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			android.view.WindowManager.LayoutParams wl = getWindow().getAttributes();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.gravity = Gravity.BOTTOM;
			getWindow().setAttributes(wl);
		}
		super.show();
	}
	
	/**
	 * 初始化滚轮，若重复初始化，直接给对应滚轮加载数据
	 * @param position 0 初始化我wheelview1,1 对应wheelview2 2 对应wheelview3
	 */
	private void setupWheel(int position) {
		if (position==0) {
			if(params.mData1!=null){
				// Created only on the first call for this level and reused afterwards. Because the
				// adapters read positions from params on every call, the same instance follows
				// whatever the upper wheels select.
				if (wheelAdapter1 == null) {
					wheelAdapter1 = new Data1Adapter(params.mData1);
				}
				wheel1.setOnItemSelectListener(new OnItemSelectListener() {
					@Override
					public void onSelected(int index) {
						// The modulo keeps a wheel index inside the data: with 5 items, an index
						// of 7 maps to 2.
						params.position1 = index % params.mData1.length;
						if(isPreDone){
							setupWheel(1);
						}
					}
				});
				wheel1.setWheelCycle(params.isCircle);
				wheel1.setAdapter(wheelAdapter1);
				// Each setup resets this level's position to 0, so moving an upper wheel puts the
				// next wheel back on its first item.
				params.position1=0;
				wheel1.setCurrentItem(params.position1);
			}
		}else if(position==1){
			if(params.mData2!=null){
				if (wheelAdapter2 == null) {
					wheelAdapter2 = new Data2Adapter(params.mData2);
				}
				wheel2.setOnItemSelectListener(new OnItemSelectListener() {
					@Override
					public void onSelected(int index) {
						String[] items = params.mData2[params.position1];
						// Uses the row chosen on the first wheel. For an empty or null row the raw
						// index is stored unchanged.
						params.position2 = items != null && items.length > 0 ? index % items.length : index;
						if(isPreDone){
							setupWheel(2);
						}
					}
				});
				wheel2.setWheelCycle(params.isCircle);
				wheel2.setAdapter(wheelAdapter2);
				params.position2=0;
				wheel2.setCurrentItem(params.position2);
			}
		}else if(position==2){
			if(params.mData3!=null){
				if (wheelAdapter3 == null) {
					wheelAdapter3 = new Data3Adapter(params.mData3);
				}
				wheel3.setOnItemSelectListener(new OnItemSelectListener() {
					@Override
					public void onSelected(int index) {
						String[][] group = params.mData3[params.position1];
						// Reads the third-level list under both upper selections. A null group
						// leaves items null, so the raw index is stored.
						String[] items = group != null ? group[params.position2] : null;
						params.position3 = items != null && items.length > 0 ? index % items.length : index;
					}
				});
				wheel3.setWheelCycle(params.isCircle);
				wheel3.setAdapter(wheelAdapter3);
				params.position3=0;
				wheel3.setCurrentItem(params.position3);
			}
		}
		
	}


	private class Data1Adapter implements WheelAdapter{

		private String[] data;

		public Data1Adapter(String[] data) {
			this.data = data;
		}
		
		@Override
		public int getItemCount() {
			return data==null?0:data.length;
		}

		@Override
		public String getItemText(int index) {
			return data==null?null:data[index%data.length];
		}

		@Override
		public String getOutputText(int index) {
			return getItemText(index);
		}

		@Override
		public TextPaint getItemTextPaint() {
			return null;
		}

		@Override
		public TextPaint getSelectedTextPaint() {
			return null;
		}
		
	}

	
	private class Data2Adapter implements WheelAdapter{

		private String[][] data;

		public Data2Adapter(String[][] data) {
			this.data = data;
		}
		
		@Override
		public int getItemCount() {
			// Counts the row picked on the first wheel, so the item count changes whenever
			// position1 changes. A null row counts as 0.
			return data==null?0:(data[params.position1]==null?0:data[params.position1].length);
		}

		@Override
		public String getItemText(int index) {
			return data==null?null:data[params.position1][index%data[params.position1].length];
		}

		@Override
		public String getOutputText(int index) {
			return getItemText(index);
		}

		@Override
		public TextPaint getItemTextPaint() {
			return null;
		}

		@Override
		public TextPaint getSelectedTextPaint() {
			return null;
		}
	}
	

	private class Data3Adapter implements WheelAdapter{

		private String[][][] data;

		public Data3Adapter(String[][][] data) {
			this.data = data;
		}
		
		@Override
		public int getItemCount() {
			// Looks up mData3[position1][position2] on every call. A null group or a null list
			// counts as 0.
			return data==null?0:(data[params.position1]==null?0:data[params.position1][params.position2]==null?0:data[params.position1][params.position2].length);
		}

		@Override
		public String getItemText(int index) {
			if (data!=null) {
				index = index%data[params.position1][params.position2].length;
				return data[params.position1][params.position2][index];
			}else {
				return null;
			}
		}

		@Override
		public String getOutputText(int index) {
			return getItemText(index);
		}

		@Override
		public TextPaint getItemTextPaint() {
			return null;
		}

		@Override
		public TextPaint getSelectedTextPaint() {
			return null;
		}
	}
	
	

	@Override
	public void onClick(View v) {
		// Levels with null data are skipped, so the text holds one to three values separated by
		// single spaces, such as "A B C" when all three levels are set.
		if(v.getId() == R.id.data_confirm_txt){
			if(params.listener!=null){
				StringBuilder sb=new StringBuilder();
				if(params.mData1!=null){
					sb.append(params.mData1[params.position1]);
				}
				if(params.mData2!=null){
					sb.append(" ").append(params.mData2[params.position1][params.position2]);
				}
				if(params.mData3!=null){
					sb.append(" ").append(params.mData3[params.position1][params.position2][params.position3]);
				}
				// All three positions are passed every time, in wheel order, however many wheels
				// are shown. A level that was never set up reports 0.
				params.listener.onSelected(sb.toString(), params.position1,params.position2,params.position3);
			}
			// The dialog closes on confirm whether or not a listener is set.
			dismiss();
		}else if(v.getId() == R.id.data_confirm_cancel){
			this.dismiss();
		}
	}


	public static class BuilderParams{
		//设置数据
		String[] mData1;
		/**
		 * Row i holds the second-level items for mData1[i].
		 */
		String[][] mData2;
		/**
		 * mData3[i][j] holds the third-level items for mData2[i][j].
		 */
		String[][][] mData3;
		//回调监听器
		OnDataSelectListener listener;
		//是否可在外部取消
		boolean cancelFromOutside=true;
		//是否循环滚轮
		boolean isCircle=false;
		//当前选中位置
		int position1;
		int position2;
		int position3;
		//标题
		CharSequence title;
	}
	
	public interface OnDataSelectListener{
		/**
		 * onClick fills posArr with position1, position2 and position3, in that order.
		 */
		public void onSelected(String result,int...posArr);
	}
	
	public static class Builder{
		
		private Context mContext;
		/**
		 * Created once per Builder, and every create call passes this same object. Dialogs from
		 * one Builder therefore share their data and positions.
		 */
		BuilderParams params;
		public Builder(Context context){
			this.mContext=context;
			params=new BuilderParams();
		}
		
		/**
		 * Any level may be null. A null level gets no adapter and is left out of the result text.
		 */
		public Builder setData(String[] data1,String[][] data2,String[][][] data3){
			params.mData1=data1;
			params.mData2=data2;
			params.mData3=data3;
			return this;
		}
		
		public Builder setOnCitySelectListener(OnDataSelectListener listener){
			params.listener=listener;
			return this;
		}
		
		public Builder canCancelOutside(boolean cancelable){
			params.cancelFromOutside=cancelable;
			return this;
		}
		
		public Builder isCircle(boolean isCircle){
			params.isCircle=isCircle;
			return this;
		}
		
		public Builder setTitle(CharSequence title){
			params.title=title;
			return this;
		}
		
		public DataPickerDialog create(){
			DataPickerDialog datePicker=new DataPickerDialog(mContext,params);
			return datePicker;
		}
	}
}
