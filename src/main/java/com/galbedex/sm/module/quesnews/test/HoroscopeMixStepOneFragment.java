/*
 * Collects a person's name, sex, birth date and hour, birthplace and phone, or lets the user pick
 * a saved record, and passes the result to HoroscopeMixInfoEditActivity.toStepTwo. On start it
 * asks HoroscopePresenter for the user's saved records. onGetHoroscopeListResult shows the first
 * record as the default choice, and onActivityResult replaces it with what HoroscopeRecodeActivity
 * returns under request code 10110. Submitting the form goes through field checks and a
 * confirmation dialog; the presenter's onSubmitInfoResult callback then builds an SmUserData from
 * the fields, passes it on and clears the form. The birth picker callback fills birth1, birth2,
 * birth2Str and datetype, which both the submit call and onSubmitInfoResult read.
 */
package com.galbedex.sm.module.quesnews.test;

import android.content.Intent;
import android.os.Bundle;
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
import com.jalvatra.datapicker.view.CityPickerDialogBuilder;
import com.jalvatra.datapicker.view.DataPickerDialog;
import com.jalvatra.datapicker.view.DateTimePickerDialog;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.dialog.HoroscopeInfoCheckDialog;
import com.galbedex.sm.module.quesnews.impl.HoroscopeView;
import com.galbedex.sm.module.quesnews.presenter.HoroscopePresenter;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.List;

@Presenter(HoroscopePresenter.class)
public class HoroscopeMixStepOneFragment extends BaseFragment<HoroscopePresenter> implements View.OnClickListener, HoroscopeView {
    private EditText fillNameEt;
    private TextView fillBirthDayEt;
    private TextView  fillAddressEt;
    /**
     * Saved records from the last non-empty list load or record-screen result; while this is null
     * the record screen is opened without a bundle.
     */
    private List<SmUserData> recodeData;
    /**
     * Record used by the selector button: the first loaded record by default, and null after the
     * record screen reports that no records remain.
     */
    private SmUserData selectedUserData;
    private RadioGroup sexRg;
    private ImageButton submitBtn;
    private TextView moreTv, nameTv,nameSelectBtn;
    /**
     * Birth date built by the picker as year-month-day, with month and day passed through
     * StringUtil.numberComplement.
     */
    private String birth1;
    /**
     * Birth hour value sent to the presenter: 0 for picker hour 23, otherwise the hour rounded up
     * to an even number.
     */
    int birth2;
    /**
     * Result of CalendarTransform.getDiZhiByIndex(birth2 / 2); it is stored only on the record
     * passed to step two.
     */
    private String birth2Str;
    /**
     * 0 when the picker reported a lunar date, 1 otherwise.
     */
    private int datetype;
    private EditText phoneEt;
    /**
     * Set by a picker choice and cleared after a successful submit; submission checks these flags
     * rather than the field text.
     */
    private boolean isSelecetBirthday;
    private boolean isSelecetAddress;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_horoscope_edit;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        findViewByIds(rootView);
        // The list callback fills the default selection, so the selector button only shows a
        // prompt until a non-empty list arrives.
        getPresenter().loadHoroscopeList(getLoginUser().getUserId());
    }

    private void findViewByIds(View rootView) {
        moreTv = (TextView) rootView.findViewById(R.id.horoscope_more);
        nameTv = (TextView) rootView.findViewById(R.id.horoscope_selector_name);
        nameSelectBtn = (TextView) rootView.findViewById(R.id.horoscope_selector_btn);
        fillNameEt = (EditText) rootView.findViewById(R.id.horoscope_fill_name);
        sexRg = (RadioGroup) rootView.findViewById(R.id.horoscope_fill_sex_rg);
        fillBirthDayEt = (TextView) rootView.findViewById(R.id.horoscope_fill_birthday);
        fillAddressEt = (TextView) rootView.findViewById(R.id.horoscope_fill_address);
        phoneEt = (EditText) rootView.findViewById(R.id.horoscope_fill_phone);
        submitBtn = (ImageButton) rootView.findViewById(R.id.horoscope_submit);
        submitBtn.setOnClickListener(this);
        moreTv.setOnClickListener(this);
        nameTv.setOnClickListener(this);
        nameSelectBtn.setOnClickListener(this);
        nameSelectBtn.setOnClickListener(this);
        fillBirthDayEt.setOnClickListener(this);
        fillAddressEt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.horoscope_submit) {
            String name = fillNameEt.getText().toString().trim();
            String phone = phoneEt.getText().toString().trim();
            // Checks run in order and stop at the first failure: name, birth date, birthplace,
            // phone. A missing date or place also opens its picker so the user can fill it in at
            // once.
            if (!StringUtil.checkInputNameWithToast(getContext(), name)) {
                return;
            }
            if (!isSelecetBirthday) {
                Toast.makeText(getContext(), "请选择出生日期", Toast.LENGTH_SHORT).show();
                createBirthDialog();
                return;
            }

            if (!isSelecetAddress) {
                Toast.makeText(getContext(), "请选择出生地点", Toast.LENGTH_SHORT).show();
                createPlaceSelectDialog();
                return;
            }
            if (!StringUtil.checkMobilePhoneWithToast(getContext(),phone)) {
                return;
            }
            String address = fillAddressEt.getText().toString().trim();
            // Every state other than the male button being checked, including no button checked,
            // counts as 0.
            int sex = (sexRg.getCheckedRadioButtonId() == R.id.horoscope_fill_sex_male) ? 1 : 0;
            // Nothing is submitted here; the presenter call waits for the confirm button of this
            // dialog.
            showInfoCheckDialog(name, sex, fillBirthDayEt.getText().toString(),address,phone);
        } else if (id == R.id.horoscope_more || id == R.id.horoscope_selector_name) {
            // Opens the record list with the current records as a Gson JSON string under "data";
            // the reply comes back to onActivityResult with the same request code.
            Intent intent = new Intent(getContext(), HoroscopeRecodeActivity.class);
            if (recodeData != null) {
                Bundle bundle = new Bundle();
                bundle.putString("data",GsonSingleton.getInstance().toJson(recodeData));
                intent.putExtra("sm_bundle", bundle);
            }
            startActivityForResult(intent, 10110);
        } else if (id == R.id.horoscope_selector_btn) {
            // Goes to step two with the saved record only when one is selected and the host is a
            // HoroscopeMixInfoEditActivity that is not finishing; otherwise it prompts the user to
            // fill in the form and focuses the name field.
            if (selectedUserData != null && getActivity() instanceof HoroscopeMixInfoEditActivity
                    && !getActivity().isFinishing()) {
                ((HoroscopeMixInfoEditActivity) getActivity()).toStepTwo(selectedUserData);
                AppUtil.closeInputWindow(fillNameEt);
            } else {
                Toast.makeText(getContext(), "无保存资料，请填写资料", Toast.LENGTH_SHORT).show();
                fillNameEt.requestFocus();
            }
        } else if (id == R.id.horoscope_fill_birthday) {
            createBirthDialog();
        } else if (id == R.id.horoscope_fill_address) {
            createPlaceSelectDialog();
        }

    }

    private void createPlaceSelectDialog() {
        CityPickerDialogBuilder builder = new CityPickerDialogBuilder(getContext());
        builder.setOnCitySelectListener(new DataPickerDialog.OnDataSelectListener() {
            @Override
            public void onSelected(String data, int... extras) {
                // An empty pick leaves both the field and the flag unchanged.
                if (!TextUtils.isEmpty(data)) {
                    fillAddressEt.setText(data);
                    isSelecetAddress = true;
                }
            }
        });
        builder.create().show();
    }

    private 	void showInfoCheckDialog(final String name, final int sex, String birthday, final String address, final String phone){
        // Sex 0 gets one label and any other value the other.
        new HoroscopeInfoCheckDialog(getContext())
                .setInfo(name,address,birthday,phone,(sex==0)?"女":"男")
                .setConfirmListener(new HoroscopeInfoCheckDialog.ConfirmListener() {
                    @Override
                    public void onClick() {
                        // The presenter call runs only when checkDoubleClick() returns false, and
                        // it sends the picker's birth1, birth2 and datetype, not the displayed
                        // birthday text.
                        if (!checkDoubleClick())
                        getPresenter().submitInfo(getLoginUser().getUserId(), name, sex, datetype, birth1, birth2, address, phone);
                    }
                }).show();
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
                        // Both datetype and the branch below follow isLunar: when it is false the
                        // picked year, month and day go through CalendarTransform.lunarToSolar
                        // before formatting, and when it is true they are formatted as picked.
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

                        //因为显示的是23-1，与实际数不符合，所以判断上，将其单独列出
                        if (times[3] == 23) {
                            // Worked values: hour 23 gives 0, hour 7 gives 8, hour 8 stays 8, and
                            // hour 21 gives 22.
                            birth2 = 0;
                        }else {
                            birth2 = (times[3] % 2 == 0 ? times[3] : (times[3] + 1));
                        }
                        // A birth2 of 8 gives index 4; a birth2 of 0, from hour 23 or hour 0,
                        // gives index 0.
                        birth2Str = CalendarTransform.getDiZhiByIndex(birth2 / 2);
                    }
                });
        pickerBuilder.create().show();
    }

    @Override
    public void onSubmitInfoResult(ReturnJson returnJson) {
        // Requests a fresh list. Its callback replaces the default selection when the list is
        // non-empty.
        getPresenter().loadHoroscopeList(getLoginUser().getUserId());
        if (getActivity() instanceof HoroscopeMixInfoEditActivity) {
            if(!getActivity().isFinishing()){
                // Built from the current views and picker values with status 1. This must run
                // before the fields are cleared below, because name, phone and sex are read back
                // from the views.
                SmUserData data = new SmUserData();
                data.setBirthday1(birth1);
                data.setBirthday2(String.valueOf(birth2));
                data.setBirthday2Str(birth2Str);
                data.setPhone(phoneEt.getText().toString().trim());
                data.setUsername(fillNameEt.getText().toString().trim());
                data.setStatus(1);
                data.setSex((sexRg.getCheckedRadioButtonId() == R.id.horoscope_fill_sex_male) ? 1 : 0);
                data.setDatatype(datetype);
                ((HoroscopeMixInfoEditActivity) getActivity()).toStepTwo(data);
            }

        }
        // The form and both selection flags are reset whether or not the host took the record, so
        // the next submission needs a new date and place pick.
        fillNameEt.setText("");
        fillBirthDayEt.setText("");
        isSelecetBirthday = false;
        fillAddressEt.setText("");
        isSelecetAddress = false;
        phoneEt.setText("");
    }

    @Override
    public void onGetHoroscopeListResult(List<SmUserData> recodeData) {
        // An empty or null list keeps the earlier records and selection as they were.
        if (recodeData == null || recodeData.isEmpty()) {
            return;
        }
        this.recodeData = recodeData;
        SmUserData userData = recodeData.get(0);
        selectedUserData = userData;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(userData.getUsername())) {
            // Names longer than 10 characters are cut to their first 9 on the record object
            // itself, so selectedUserData and recodeData carry the shortened name. For example, a
            // 12-character name becomes 9 characters, while a 10-character name is kept whole.
            if (userData.getUsername().length() > 10) {
                userData.setUsername( userData.getUsername().substring(0, 9));
            }
            SpannableString nameSp = new SpannableString(userData.getUsername());
            nameSp.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(getContext(), R.color.text_33)), 0, userData.getUsername().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(nameSp);
        }
        // The name is followed by a fixed suffix in a second color; if the name is empty, only the
        // suffix is shown.
        SpannableString defSp = new SpannableString("(此选项为默认选择项)");
        defSp.setSpan(new ForegroundColorSpan(ScreenUtils.getColorFromRes(getContext(), R.color.text_99)), 0, defSp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(defSp);
        nameTv.setText(builder);
    }

    @Override
    public void onGetHoroscopeTestResult(ReturnJson returnJson) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10110 matches the request code used when the record screen was opened.
        if (requestCode == 10110 && data != null && data.hasExtra("sm_bundle")) {
            Bundle bundle = data.getBundleExtra("sm_bundle");
            if (bundle != null) {
                // The record screen reported that no records remain, so the selection, the list
                // and the label are cleared.
                boolean isEmptyRecode = bundle.getBoolean("is_empty_recode", false);
                if (isEmptyRecode) {
                    selectedUserData = null;
                    recodeData = null;
                    nameTv.setText("");
                } else {
                    // The same "data" key is read both as a Parcelable and as a JSON string; only
                    // the read that matches the stored type gets a value.
                    SmUserData sel = bundle.getParcelable("data");
                    List<SmUserData> list = GsonSingleton.getInstance().fromJson(bundle.getString("data"), new TypeToken<List<SmUserData>>() {
                    }.getType());
                    if (list != null) {
                        recodeData = list;
                        // With no record picked explicitly, the first record with status 1 is
                        // used. If none has status 1, the earlier selection stays.
                        if (sel == null) { //找默认的
                            for (SmUserData smUserData : recodeData) {
                                if (smUserData.getStatus() == 1) {
                                    sel = smUserData;
                                    break;
                                }
                            }
                        }
                    }
                    if (sel != null) {
                        selectedUserData = sel;
                        // The label is set as plain text, without the colored suffix or the name
                        // truncation done on list load.
                        nameTv.setText(selectedUserData.getUsername());
                    }
                }
            }
        }
    }
}
