/*
 * Supplies the data for a two-level province and city picker from Android string-array resources.
 * getCountryProvinces loads the top-level list, and getCitiesByProvinces turns any list of names
 * into a ragged array whose row i holds the entries for name i. That is the shape
 * DataPickerDialog's Builder.setData takes for its second level.
 */
package com.jalvatra.datapicker.util;

import android.content.Context;

import com.jalvatra.datapicker.R;

public class CityPickUtil {

	/**
	 * Returns the array exactly as stored in resources, read again from the context's resources on
	 * each call.
	 */
	public static String[] getCountryProvinces(Context context){
		return context.getResources().getStringArray(R.array.shengfen);
	}
	
	/**
	 * Each name is tested against a fixed chain of keys, and the matching resource array becomes
	 * that name's row.
	 */
	public static String[][] getCitiesByProvinces(Context context, String[] proList) {
		// Null input yields an empty 0 by 0 array rather than null, so a caller can still take its
		// length.
		if(proList==null){
			return new String[0][0];
		}
		// Only the outer dimension is sized here. Each row gets its own array below, so rows can
		// differ in length.
		String[][] cities = new String[proList.length][];
		for (int i = 0; i < proList.length; i++) {
			String name = proList[i];
			// Matching uses contains, so a name with extra text around a listed key still matches.
			// The branches are tried in order and the first hit wins.
			if(name.contains("河北")){
				cities[i] = context.getResources().getStringArray(R.array.hb);
			}else if(name.contains("山西")){
				cities[i] = context.getResources().getStringArray(R.array.sx);
			}else if(name.contains("台湾")){
				cities[i] = context.getResources().getStringArray(R.array.tw);
			}else if(name.contains("辽宁")){
				cities[i] = context.getResources().getStringArray(R.array.ln);
			}else if(name.contains("吉林")){
				cities[i] = context.getResources().getStringArray(R.array.jl);
			}else if(name.contains("黑龙江")){
				cities[i] = context.getResources().getStringArray(R.array.hlj);
			}else if(name.contains("江苏")){
				cities[i] = context.getResources().getStringArray(R.array.js);
			}else if(name.contains("浙江")){
				cities[i] = context.getResources().getStringArray(R.array.zj);
			}else if(name.contains("安徽")){
				cities[i] = context.getResources().getStringArray(R.array.aw);
			}else if(name.contains("福建")){
				cities[i] = context.getResources().getStringArray(R.array.fj);
			}else if(name.contains("江西")){
				cities[i] = context.getResources().getStringArray(R.array.jx);
			}else if(name.contains("山东")){
				cities[i] = context.getResources().getStringArray(R.array.sd);
			}else if(name.contains("河南")){
				cities[i] = context.getResources().getStringArray(R.array.henan);
			}else if(name.contains("湖北")){
				cities[i] = context.getResources().getStringArray(R.array.hubei);
			}else if(name.contains("湖南")){
				cities[i] = context.getResources().getStringArray(R.array.hunan);
			}else if(name.contains("广东")){
				cities[i] = context.getResources().getStringArray(R.array.gd);
			}else if(name.contains("甘肃")){
				cities[i] = context.getResources().getStringArray(R.array.gs);
			}else if(name.contains("四川")){
				cities[i] = context.getResources().getStringArray(R.array.sc);
			}else if(name.contains("贵州")){
				cities[i] = context.getResources().getStringArray(R.array.gz);
			}else if(name.contains("海南")){
				cities[i] = context.getResources().getStringArray(R.array.hainan);
			}else if(name.contains("云南")){
				cities[i] = context.getResources().getStringArray(R.array.yn);
			}else if(name.contains("青海")){
				cities[i] = context.getResources().getStringArray(R.array.qh);
			}else if(name.contains("陕西")){
				cities[i] = context.getResources().getStringArray(R.array.shanxi);
			}else if(name.contains("广西")){
				cities[i] = context.getResources().getStringArray(R.array.gx);
			}else if(name.contains("西藏")){
				cities[i] = context.getResources().getStringArray(R.array.xz);
			}else if(name.contains("宁夏")){
				cities[i] = context.getResources().getStringArray(R.array.nx);
			}else if(name.contains("新疆")){
				cities[i] = context.getResources().getStringArray(R.array.xj);
			}else if(name.contains("内蒙古")){
				cities[i] = context.getResources().getStringArray(R.array.nmg);
			}else{
				cities[i] = new String[]{""};
			}
		}
		// Row order follows proList, so cities[i] belongs to proList[i]. A two-element input gives
		// two rows in the same order.
		return cities;
	}
}
