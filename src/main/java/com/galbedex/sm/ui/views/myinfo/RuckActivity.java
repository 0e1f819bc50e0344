/*
 * Wallet screen showing a grid of record and exchange entries for the logged-in user. getData
 * builds one map per cell with the keys name, imgid, golds and gold_bj for RuckAdapter, and
 * onItemClick dispatches by grid position. Both methods branch on getAppraiseType: type 1 gets six
 * entries including the withdrawal record at index 2, and every other type gets five, so the later
 * positions shift down by one. The two methods must keep the same order, and both assume
 * getLoginUser is non-null.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.RuckAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包
 * */
public class RuckActivity extends BaseActivity
		implements AdapterView.OnItemClickListener {

	@Override
	public int getLayoutId() {
		return R.layout.ruck;
	}

	@Override
	protected void initViewsAndEvents() {
		init();
	}
	
	private void init() {
        setToolBarTitle("我的钱包");
		GridView gridView = (GridView) findViewById(R.id.recharge_grid);
		// The list is built once when the screen opens, so the point totals shown are those of the
		// login user at that moment.
		RuckAdapter adapter = new RuckAdapter(RuckActivity.this, getData());
		// The grid entries do nothing until this activity is registered as their item click
		// listener.
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
	}

	private List<Map<String, Object>> getData() {

		List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();

		// Only type 1 gets the withdrawal-record entry; this check must match the one in
		// onItemClick.
		if (getLoginUser().getAppraiseType() == 1) {

			Map<String, Object> map_income_record = new ArrayMap<String, Object>();
			// 收入记录
			map_income_record.put("name", "收入记录");
			map_income_record.put("imgid", R.drawable.income_record_btn);
			// The text is the point total followed by the coin suffix, for example 120 points
			// gives "120金币".
			map_income_record.put("golds", getLoginUser().getTotalPoints()
					+ "金币");
			// Only the first two entries carry a corner drawable in gold_bj and a point text in
			// golds; the others store 0 and an empty string.
			map_income_record.put("gold_bj", R.drawable.records_first_corner);
			goodsList.add(map_income_record);

			Map<String, Object> map_consume_record = new ArrayMap<String, Object>();
			// 消费记录
			map_consume_record.put("name", "消费记录");
			map_consume_record.put("imgid", R.drawable.recordsofconsumption_btn);
			map_consume_record.put("golds", getLoginUser().getHadUsePoints()
					+ "金币");
			map_consume_record.put("gold_bj", R.drawable.records_first_corner);
			goodsList.add(map_consume_record);

			Map<String, Object> map_withdraw_record = new ArrayMap<String, Object>();
			// 提现记录
			map_withdraw_record.put("name", "提现记录");
			map_withdraw_record.put("imgid", R.drawable.records_mention_btn);
			// No point text for this entry, so golds is empty and gold_bj is 0.
			map_withdraw_record.put("golds", "");
			map_withdraw_record.put("gold_bj", 0);
			goodsList.add(map_withdraw_record);

			Map<String, Object> map_gold_exchange = new ArrayMap<String, Object>();
			// 金币兑换
			map_gold_exchange.put("name", "金币兑换");
			map_gold_exchange.put("imgid", R.drawable.goldexchange_btn);
			map_gold_exchange.put("golds", "");
			map_gold_exchange.put("gold_bj", 0);
			goodsList.add(map_gold_exchange);

			Map<String, Object> map_get_prize = new ArrayMap<String, Object>();
			// 获奖记录
			map_get_prize.put("name", "获奖记录");
			map_get_prize.put("imgid", R.drawable.win_record);
			map_get_prize.put("golds", "");
			map_get_prize.put("gold_bj", 0);
			goodsList.add(map_get_prize);

            Map<String, Object> map_jiangfen_recored = new ArrayMap<String, Object>();
			// 积分记录
			map_jiangfen_recored.put("name", "积分记录");
			map_jiangfen_recored.put("imgid", R.drawable.icon_ruck_integal);
			map_jiangfen_recored.put("golds", "");
			map_jiangfen_recored.put("gold_bj", 0);
			goodsList.add(map_jiangfen_recored);

		} else {

			// Same entries as the type-1 branch without the withdrawal record, so gold exchange
			// moves to index 2, prizes to 3 and points to 4.
			Map<String, Object> map_income_record = new ArrayMap<String, Object>();
			// 收入记录
			map_income_record.put("name", "收入记录");
			map_income_record.put("imgid", R.drawable.income_record_btn);
			map_income_record.put("golds", getLoginUser().getTotalPoints()
					+ "金币");
			map_income_record.put("gold_bj", R.drawable.records_first_corner);
			goodsList.add(map_income_record);

			Map<String, Object> map_consume_record = new ArrayMap<String, Object>();
			// 消费记录
			map_consume_record.put("name", "消费记录");
			map_consume_record.put("imgid", R.drawable.recordsofconsumption_btn);
			map_consume_record.put("golds", getLoginUser().getHadUsePoints()
					+ "金币");
			map_consume_record.put("gold_bj", R.drawable.records_first_corner);
			goodsList.add(map_consume_record);

			Map<String, Object> map_gold_exchange = new ArrayMap<String, Object>();
			// 金币兑换
			map_gold_exchange.put("name", "金币兑换");
			map_gold_exchange.put("imgid", R.drawable.goldexchange_btn);
			map_gold_exchange.put("golds", "");
			map_gold_exchange.put("gold_bj", 0);
			goodsList.add(map_gold_exchange);

			Map<String, Object> map_get_prize = new ArrayMap<String, Object>();
			// 获奖记录
			map_get_prize.put("name", "获奖记录");
			map_get_prize.put("imgid", R.drawable.win_record);
			map_get_prize.put("golds", "");
			map_get_prize.put("gold_bj", 0);
			goodsList.add(map_get_prize);

			Map<String, Object> map_jiangfen_recored = new ArrayMap<String, Object>();
			// 用户 积分记录
			map_jiangfen_recored.put("name", "积分记录");
			map_jiangfen_recored.put("imgid", R.drawable.icon_ruck_integal);
			map_jiangfen_recored.put("golds", "");
			map_jiangfen_recored.put("gold_bj", 0);
			goodsList.add(map_jiangfen_recored);

		}
		return goodsList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Must match the branch in getData, because positions differ between the two layouts.
		if (getLoginUser().getAppraiseType() == 1) {
			switch (position) {
			case 0:// 收入记录
				Intent intent0 = new Intent(this, MyPublicRecordActivity.class);
				intent0.putExtra("titleName", "收入记录");
				// Income and expense both open MyPublicRecordActivity; the "type" extra separates
				// them, 1 for income and -1 for expense.
				intent0.putExtra("type", 1);
				intent0.putExtra("userId", getLoginUser().getUserId());
				startActivity(intent0);
				break;

			case 1:// 消费记录
				Intent intent1 = new Intent(this, MyPublicRecordActivity.class);
				intent1.putExtra("titleName", "消费记录");
				intent1.putExtra("type", -1);
				intent1.putExtra("userId", getLoginUser().getUserId());
				startActivity(intent1);
				break;

            case 2:// 提现记录
                Intent intent2 = new Intent(this, MentionRecordActivity.class);
                startActivity(intent2);
                break;

			case 3:// 金币兑换
				Intent intent3 = new Intent(this, GoldConvertActivity.class);
				startActivity(intent3);
				break;
			case 4:// 获奖记录
				// The prize entry opens no screen; it only shows a short toast saying there are no
				// prize records.
				Toast.makeText(this, "没有中奖记录", Toast.LENGTH_SHORT).show();
				break;

            case 5:// 用户 积分记录
                // The points history is opened through ActivityRouter by its config key, with 0 as
                // the extra argument.
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_INTEGRAL_HISTORY, 0);
                break;

			default:
				// Positions beyond the last entry do nothing.
				break;
			}
		} else {
			// The positions here are shifted: for example position 2 opens gold exchange here, but
			// it opens the withdrawal record in the type-1 branch.
			switch (position) {
			case 0:// 收入记录
				Intent intent0 = new Intent(this, MyPublicRecordActivity.class);
				intent0.putExtra("titleName", "收入记录");
				intent0.putExtra("type", 1);
				intent0.putExtra("userId", getLoginUser().getUserId());
				startActivity(intent0);
				break;

			case 1:// 消费记录
				Intent intent1 = new Intent(this, MyPublicRecordActivity.class);
				intent1.putExtra("titleName", "消费记录");
				intent1.putExtra("type", -1);
				intent1.putExtra("userId", getLoginUser().getUserId());
				startActivity(intent1);
				break;

            case 2:// 金币兑换
                Intent intent2 = new Intent(this, GoldConvertActivity.class);
                startActivity(intent2);
                break;
			case 3:// 获奖记录
				Toast.makeText(this, "没有中奖记录", Toast.LENGTH_SHORT).show();
				break;

            case 4:// 用户 积分记录
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_INTEGRAL_HISTORY, 0);
                break;

			default:
				break;
			}
		}

	}

	
}
