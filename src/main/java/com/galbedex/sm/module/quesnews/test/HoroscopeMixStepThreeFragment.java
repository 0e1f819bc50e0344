/*
 * Lets the user enter a second person's name, sex and birth date, or pick a saved record, and asks
 * HoroscopePresenter.testHoroscope to compare that person with the user's own record taken from
 * HoroscopeMixInfoEditActivity. Each time the fragment becomes visible it reloads the saved
 * records and fetches that own record again, so myuserData holds whatever getUserRecodeData()
 * returns at that moment. The date picker fills birth1, birth2 and datetype, which the manual
 * submit sends; the selector button sends the chosen record's stored values instead.
 * onGetHoroscopeTestResult opens the returned content in a web view and clears the form.
 */
package com.galbedex.sm.module.quesnews.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvatra.datapicker.view.CalendarTransform;
import com.jalvatra.datapicker.view.DateTimePickerDialog;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.impl.HoroscopeView;
import com.galbedex.sm.module.quesnews.presenter.HoroscopePresenter;
import com.galbedex.sm.module.quesnews.ques.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Presenter(HoroscopePresenter.class)
public class HoroscopeMixStepThreeFragment extends BaseFragment<HoroscopePresenter> implements View.OnClickListener, HoroscopeView {

    private EditText fillNameEt;
    private TextView fillBirthDayEt;
    private List<SmUserData> recodeData;
    private SmUserData selectedUserData;
    private RadioGroup sexRg;
    private ImageButton submitBtn;
    private TextView moreTv, nameTv, nameSelectBtn;
    private String birth1;
    private int birth2;
    private int datetype;
    /**
     * Set by a date pick and cleared after a test result; submission checks this flag, not the
     * field text.
     */
    private boolean isSelecetBirthday;
    /**
     * 自己的八字对象
     */
    private SmUserData myuserData;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_horoscope_step_three;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        // No list load happens here; setUserVisibleHint does it.
        findViewByIds(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every switch to visible, so the list and the own record are refreshed each time
        // the page is shown.
        if (isVisibleToUser) {
            getPresenter().loadHoroscopeList(getLoginUser().getUserId());
            if (getActivityByCheck() && getActivity() instanceof HoroscopeMixInfoEditActivity) {
                myuserData = ((HoroscopeMixInfoEditActivity) getActivity()).getUserRecodeData();
            }
        }
    }

    private void findViewByIds(View rootView) {
        moreTv = (TextView) rootView.findViewById(R.id.horoscope_more);
        nameTv = (TextView) rootView.findViewById(R.id.horoscope_selector_name);
        nameSelectBtn = (TextView) rootView.findViewById(R.id.horoscope_selector_btn);
        fillNameEt = (EditText) rootView.findViewById(R.id.horoscope_fill_name);
        sexRg = (RadioGroup) rootView.findViewById(R.id.horoscope_fill_sex_rg);
        fillBirthDayEt = (TextView) rootView.findViewById(R.id.horoscope_fill_birthday);
        submitBtn = (ImageButton) rootView.findViewById(R.id.horoscope_submit);
        nameTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        nameSelectBtn.setOnClickListener(this);
        fillBirthDayEt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.horoscope_submit) {
            // A repeated tap is dropped before any validation.
            if (checkDoubleClick()) {
                return;
            }
            // Unlike step one, the name is not trimmed before the check or the submission.
            String name = fillNameEt.getText().toString();
            if (!StringUtil.checkInputNameWithToast(getContext(), name)) {
                return;
            }
            if (!isSelecetBirthday) {
                Toast.makeText(getContext(), "请选择出生日期", Toast.LENGTH_SHORT).show();
                // Unlike step one, a missing date only shows a prompt and does not open the
                // picker.
                return;
            }

            int sex = (sexRg.getCheckedRadioButtonId() == R.id.horoscope_fill_sex_male) ? 1 : 0;
            // The hour value is sent as its decimal string, so 8 becomes "8".
            getPresenter().testHoroscope(getLoginUser().getUserId(), myuserData, sex, datetype, birth1, birth2 + "", name);
        } else if (id == R.id.horoscope_more || id == R.id.horoscope_selector_name) {
            Intent intent = new Intent(getContext(), HoroscopeRecodeActivity.class);
            if (recodeData != null) {
                Bundle bundle = new Bundle();
                // Records go as a Parcelable list under "data", and the cast requires recodeData
                // to be an ArrayList at runtime.
                bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) recodeData);
                intent.putExtra("sm_bundle", bundle);
            }
            startActivityForResult(intent, 10110);
        } else if (id == R.id.horoscope_selector_btn) {
            //选中
            if (selectedUserData != null && myuserData != null) {
                // Sends the chosen record's stored sex, date type and dates, with birthday2 as
                // stored. Nothing happens if either record is missing.
                getPresenter().testHoroscope(getLoginUser().getUserId(), myuserData, selectedUserData.getSex(), selectedUserData.getDatatype(), selectedUserData.getBirthday1(), selectedUserData.getBirthday2(), selectedUserData.getUsername());
            }
        } else if (id == R.id.horoscope_fill_birthday) {
            createBirthDialog();
        }
    }

    private void createBirthDialog() {
        DateTimePickerDialog.Builder pickerBuilder = new DateTimePickerDialog.Builder(getContext());
        pickerBuilder.cancelFromOutside(true)
                .showMinWheelView(false)
                .setOnTimeListener(new DateTimePickerDialog.OnTimeSelectListener() {
                    @Override
                    public void onTime(int[] times, String timeStr, boolean isLunar) {
                        isSelecetBirthday = true;
                        fillBirthDayEt.setText(timeStr);
                        datetype = isLunar ? 0 : 1;
                        //农历转公历
                        if (!isLunar) {
                            CalendarTransform.Lunar lunar = new CalendarTransform.Lunar();
                            lunar.lunarYear = times[0];
                            lunar.lunarMonth = times[1];
                            lunar.lunarDay = times[2];
                            CalendarTransform.Solar solar = CalendarTransform.lunarToSolar(lunar);
                            birth1 = solar.solarYear + "-" + StringUtil.numberComplement(solar.solarMonth) + "-" + StringUtil.numberComplement(solar.solarDay);
                        } else {
                            birth1 = times[0] + "-" + StringUtil.numberComplement(times[1]) + "-" + StringUtil.numberComplement(times[2]);
                        }
                        // Same mapping as step one: hour 23 gives 0, odd hours round up (7 to 8),
                        // and even hours stay. No birth2Str is kept here.
                        if (times[3] == 23) {
                            birth2 = 0;
                        }else {
                            birth2 = (times[3] % 2 == 0 ? times[3] : (times[3] + 1));
                        }
                    }
                });
        pickerBuilder.create().show();
    }


    @Override
    public void onSubmitInfoResult(ReturnJson returnJson) {

    }

    @Override
    public void onGetHoroscopeListResult(List<SmUserData> recodeData) {
        if (recodeData == null || recodeData.isEmpty()) {
            return;
        }
        this.recodeData = recodeData;
        // The first record becomes the default; unlike step one, its name is shown without
        // truncation.
        SmUserData userData = recodeData.get(0);
        selectedUserData = userData;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(userData.getUsername())) {
            SpannableString nameSp = new SpannableString(userData.getUsername());
            nameSp.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(getContext(), R.color.text_33)), 0, userData.getUsername().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(nameSp);
        }
        SpannableString defSp = new SpannableString("(此选项为默认选择项)");
        defSp.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(getContext(), R.color.text_99)), 0, defSp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(defSp);
        nameTv.setText(builder);
    }

    @Override
    public void onGetHoroscopeTestResult(ReturnJson returnJson) {
        // The page URL is the result content, and the title starts with the own record's name, so
        // myuserData must be set when this callback arrives.
        Map<String, Object> param = new ArrayMap<>();
        param.put("url", returnJson.getContent());
        param.put("title", myuserData.getUsername() + "与好友合八字");
        param.put("from", 3);
        ActivityRouter.startWebViewActivity(getContext(), param, 0);
        // Clears the manual form after launching the page; the selected record is kept.
        fillNameEt.setText("");
        fillBirthDayEt.setText("");
        isSelecetBirthday = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10110 && data != null && data.hasExtra("sm_bundle")) {
            Bundle bundle = data.getBundleExtra("sm_bundle");
            if (bundle != null) {
                // The selected record comes from "data" and the full list from "data_list". If
                // "data" is absent, the selection becomes null before the fallback search below.
                selectedUserData = bundle.getParcelable("data");
                ArrayList<SmUserData> arr = bundle.getParcelableArrayList("data_list");
                if (arr != null) {
                    recodeData = arr;
                    // Falls back to the first record with status 1. If no list came back either,
                    // selectedUserData stays null and the label keeps its old text.
                    if (selectedUserData == null) { //找默认的
                        for (SmUserData smUserData : recodeData) {
                            if (smUserData.getStatus() == 1) {
                                selectedUserData = smUserData;
                                break;
                            }
                        }
                    }
                }
                if (selectedUserData != null) {
                    nameTv.setText(selectedUserData.getUsername());
                }
            }
        }
    }

}
