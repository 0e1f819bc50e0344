package com.jalvatra.datapicker.view;

import android.content.Context;

import com.jalvatra.datapicker.util.CityPickUtil;

/**
 * A DataPickerDialog builder filled with the provinces (first wheel) and their cities (second
 * wheel) of the resource arrays; the result text is "province city".
 */
public class CityPickerDialogBuilder extends DataPickerDialog.Builder {

	public CityPickerDialogBuilder(Context context) {
		super(context);
		String[] provinces = CityPickUtil.getCountryProvinces(context);
		setData(provinces, CityPickUtil.getCitiesByProvinces(context, provinces), null);
	}
}
