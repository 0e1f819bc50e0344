package com.jalvatra.datapicker.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvatra.datapicker.R;
import com.jalvatra.datapicker.view.WheelView.OnItemSelectListener;
import com.jalvatra.datapicker.view.WheelView.WheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择器对话框：年、月、日、时、分五个滚轮，可在公历与农历之间切换。
 * <p>
 * The years run 1900 to 2100 (the lunar table's range). In lunar mode the months are the normal
 * lunar months and the days run to that month's length; a date in a leap month is not switched.
 * Confirming hands the listener {year, month, day, hour, minute}, the text "yyyy-MM-dd HH:mm"
 * ("阴历 " before it for a lunar date, " HH时" in place of the time when the minute wheel is hidden),
 * and whether the date is solar.
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener {

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	public interface OnTimeSelectListener {
		/**
		 * @param times {year, month (1-12), day, hour (0-23), minute}
		 * @param text  the date as text
		 * @param solar true for a solar (公历) date, false for a lunar one
		 */
		void onTime(int[] times, String text, boolean solar);
	}

	private final BuilderParams params;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private TextView typeText;

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private boolean solar = true;

	private DateTimePickerDialog(Context context, BuilderParams params) {
		super(context);
		this.params = params;
		Calendar now = Calendar.getInstance();
		year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, now.get(Calendar.YEAR)));
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = params.showMinute ? now.get(Calendar.MINUTE) : 0;
		initView();
	}

	private void initView() {
		setContentView(R.layout.date_time_picker);
		findViewById(R.id.dtp_confirm).setOnClickListener(this);
		findViewById(R.id.dtp_cancel).setOnClickListener(this);
		typeText = (TextView) findViewById(R.id.dtp_calendar_type);
		typeText.setOnClickListener(this);
		typeText.setVisibility(params.showLunar ? View.VISIBLE : View.GONE);
		yearWheel = (WheelView) findViewById(R.id.dtp_year);
		monthWheel = (WheelView) findViewById(R.id.dtp_month);
		dayWheel = (WheelView) findViewById(R.id.dtp_day);
		hourWheel = (WheelView) findViewById(R.id.dtp_hour);
		minuteWheel = (WheelView) findViewById(R.id.dtp_minute);
		minuteWheel.setVisibility(params.showMinute ? View.VISIBLE : View.GONE);

		yearWheel.setAdapter(new TextAdapter() {
			@Override
			public int getItemCount() {
				return MAX_YEAR - MIN_YEAR + 1;
			}

			@Override
			public String getItemText(int position) {
				return (MIN_YEAR + position) + "年";
			}
		});
		monthWheel.setAdapter(new TextAdapter() {
			@Override
			public int getItemCount() {
				return 12;
			}

			@Override
			public String getItemText(int position) {
				return solar ? String.format(Locale.CHINESE, "%02d月", position + 1)
						: CalendarTransform.getLunarMonthByNumber(position + 1, false);
			}
		});
		dayWheel.setAdapter(new TextAdapter() {
			@Override
			public int getItemCount() {
				return daysOfMonth();
			}

			@Override
			public String getItemText(int position) {
				return solar ? String.format(Locale.CHINESE, "%02d日", position + 1)
						: CalendarTransform.getLunarDayByNumber(position + 1);
			}
		});
		hourWheel.setAdapter(new TextAdapter() {
			@Override
			public int getItemCount() {
				return 24;
			}

			@Override
			public String getItemText(int position) {
				return String.format(Locale.CHINESE, "%02d时", position);
			}
		});
		minuteWheel.setAdapter(new TextAdapter() {
			@Override
			public int getItemCount() {
				return 60;
			}

			@Override
			public String getItemText(int position) {
				return String.format(Locale.CHINESE, "%02d分", position);
			}
		});

		yearWheel.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onSelected(int position) {
				year = MIN_YEAR + position;
				refreshDays();
			}
		});
		monthWheel.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onSelected(int position) {
				month = position + 1;
				refreshDays();
			}
		});
		dayWheel.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onSelected(int position) {
				day = position + 1;
			}
		});
		hourWheel.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onSelected(int position) {
				hour = position;
			}
		});
		minuteWheel.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onSelected(int position) {
				minute = position;
			}
		});
		showSelection();
	}

	/** Days of the selected month in the shown calendar. */
	private int daysOfMonth() {
		if (!solar) {
			int days = CalendarTransform.getLunarMonthDays(year, month);
			return days > 0 ? days : 30;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** A shorter month pulls the day back to its last day. */
	private void refreshDays() {
		day = Math.min(day, daysOfMonth());
		dayWheel.setAdapter(dayWheel.getAdapter());
		dayWheel.setCurrentItem(day - 1);
	}

	private void showSelection() {
		typeText.setText(solar ? "公历" : "农历");
		monthWheel.setAdapter(monthWheel.getAdapter());
		dayWheel.setAdapter(dayWheel.getAdapter());
		yearWheel.setCurrentItem(year - MIN_YEAR);
		monthWheel.setCurrentItem(month - 1);
		dayWheel.setCurrentItem(day - 1);
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);
	}

	/** Switches between solar and lunar, converting the selected date. */
	private void switchCalendar() {
		if (solar) {
			CalendarTransform.Solar s = new CalendarTransform.Solar();
			s.solarYear = year;
			s.solarMonth = month;
			s.solarDay = day;
			CalendarTransform.Lunar l = CalendarTransform.solarToLunar(s);
			// a leap month has no place on the month wheel, so such a date stays solar
			if (l.lunarYear < MIN_YEAR || l.isleap) {
				return;
			}
			year = l.lunarYear;
			month = l.lunarMonth;
			day = l.lunarDay;
		} else {
			CalendarTransform.Lunar l = new CalendarTransform.Lunar();
			l.lunarYear = year;
			l.lunarMonth = month;
			l.lunarDay = day;
			CalendarTransform.Solar s = CalendarTransform.lunarToSolar(l);
			if (s.solarYear < MIN_YEAR || s.solarYear > MAX_YEAR) {
				return;
			}
			year = s.solarYear;
			month = s.solarMonth;
			day = s.solarDay;
		}
		solar = !solar;
		showSelection();
	}

	/** The selected date as the listener gets it. */
	private String getText() {
		StringBuilder sb = new StringBuilder();
		if (!solar) {
			sb.append("阴历 ");
		}
		sb.append(String.format(Locale.CHINESE, "%04d-%02d-%02d", year, month, day));
		if (params.showMinute) {
			sb.append(String.format(Locale.CHINESE, " %02d:%02d", hour, minute));
		} else {
			sb.append(String.format(Locale.CHINESE, " %02d时", hour));
		}
		return sb.toString();
	}

	@Override
	public void show() {
		if (null != getWindow()) {
			this.setCancelable(params.cancelFromOutside);
			getWindow().setWindowAnimations(R.style.Animation_Popwindow_anim_bottom);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams wl = getWindow().getAttributes();
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.gravity = Gravity.BOTTOM;
			getWindow().setAttributes(wl);
		}
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dtp_confirm) {
			if (params.listener != null) {
				params.listener.onTime(new int[]{year, month, day, hour, minute}, getText(), solar);
			}
			dismiss();
		} else if (v.getId() == R.id.dtp_cancel) {
			dismiss();
		} else if (v.getId() == R.id.dtp_calendar_type) {
			switchCalendar();
		}
	}

	private abstract static class TextAdapter implements WheelAdapter {
		@Override
		public String getOutputText(int position) {
			return getItemText(position);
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

	static class BuilderParams {
		OnTimeSelectListener listener;
		boolean cancelFromOutside = true;
		boolean showMinute = true;
		boolean showLunar = true;
	}

	public static class Builder {
		private final Context mContext;
		private final BuilderParams params = new BuilderParams();

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder cancelFromOutside(boolean cancelable) {
			params.cancelFromOutside = cancelable;
			return this;
		}

		/** false hides the minute wheel; the minute is then 0. */
		public Builder showMinWheelView(boolean show) {
			params.showMinute = show;
			return this;
		}

		/** false hides the 公历/农历 switch, leaving the solar calendar. */
		public Builder showLunar(boolean show) {
			params.showLunar = show;
			return this;
		}

		public Builder setOnTimeListener(OnTimeSelectListener listener) {
			params.listener = listener;
			return this;
		}

		public DateTimePickerDialog create() {
			return new DateTimePickerDialog(mContext, params);
		}
	}
}
