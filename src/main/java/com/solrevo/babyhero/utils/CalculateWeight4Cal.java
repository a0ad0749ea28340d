/*
 * Estimates a body weight from the cached baby profile and scales it for calorie calculation.
 * calculateCalWeight reads gender and birthday from ACache under the key "baby", derives the age
 * in months, and reads a weight from raw table resources, or, beyond 120 months, derives it from a
 * table height.
 */
package com.solrevo.babyhero.utils;

import android.content.Context;
import android.util.Log;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.Baby;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalculateWeight4Cal {
	 private final  String TAG = this.getClass().getName();
	 
	 private Context mContext;
	 
	 public CalculateWeight4Cal(Context context){
		 this.mContext = context;
	 }
	 
	/*
	 * 获取年龄
	 */
	private int getAge() {
		// Requires a Baby cached under "baby"; the cast and getBirthday run with no null check.
		Baby baby = (Baby) ACache.get(mContext).getAsObject("baby");
		String birthDayStr = baby.getBirthday();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar bornTime = Calendar.getInstance();  
		Calendar nowTime = Calendar.getInstance();
		Calendar compare=Calendar.getInstance();
		try {
			// If parsing fails, the error is logged and the Calendars not yet set keep the current
			// time.
			bornTime.setTime(sdf.parse(birthDayStr));
			nowTime.setTime(sdf.parse(DateTimeUtils.convert2String(
					System.currentTimeMillis(), "yyyy-MM-dd")));
			compare.setTime(sdf.parse(DateTimeUtils.convert2String(
					System.currentTimeMillis(), "yyyy-MM-dd")));
			// compare is tomorrow, so its day-of-month is 1 exactly when today is the last day of
			// a month.
			compare.add(Calendar.DAY_OF_MONTH, 1);
		} catch (Exception e) {
			Log.e(TAG, "获取生日出错");
			e.printStackTrace();
		}  
		int age_month = 0;
		age_month = (nowTime.get(Calendar.YEAR) - bornTime.get(Calendar.YEAR))
				* 12
				+ (nowTime.get(Calendar.MONTH) - bornTime.get(Calendar.MONTH));
		// A child born on the 1st gains the month on the last day of the month before.
		if (bornTime.get(Calendar.DAY_OF_MONTH) == 1
				&& compare.get(Calendar.DAY_OF_MONTH) == 1) {
			age_month += 1;
		} else if (bornTime.get(Calendar.DAY_OF_MONTH) != 1
				&& compare.get(Calendar.DAY_OF_MONTH) != 1
				&& age_month - 1 < 0) {
			age_month = 0;
		}
		return age_month;
	}
	 
	private String getGender(){
		Baby baby = (Baby) ACache.get(mContext).getAsObject("baby");
		return baby.getGender();
	}
	
	
	
	 /**
	  * Returns line number row (zero-based) of the stream, or an empty string when the stream has
	  * fewer lines; the stream is closed once read.
	  */
	 private String getString(InputStream in, int row) {
	        int count = 0;
	        InputStreamReader inputReader = new InputStreamReader(in);
	        BufferedReader bufReader = new BufferedReader(inputReader);
	        String line = "";
	        StringBuffer sb = new StringBuffer("");
	        try {
				while ((line = bufReader.readLine()) != null) {
					if (count == row) {
						sb.append(line);
						break;
					}
					count++;
				}
				bufReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        return sb.toString();
	    }

	 
	private float getWeight(String gender, int age_month) {
		InputStream inputStream;
		float weight = 0;
		// Up to 120 months, the weight is the fifth space-separated column of row age_month; any
		// gender other than "M" uses the girl tables.
		if (age_month <= 120) {
			if (gender.equals("M")) {
				inputStream = mContext.getResources().openRawResource(
						R.raw.who_boy_weight_0_10);
			} else {
				inputStream = mContext.getResources().openRawResource(
						R.raw.who_girl_weight_0_10);
			}
			String weight_array_String = getString(inputStream, age_month);
			String[] weight_array = weight_array_String.split(" ");
			weight = Float.parseFloat(weight_array[4]);
		}else{
			// Height rows are read with age capped at 227 months.
			if(age_month>=228){
				age_month=227;
			}
			float height = 0;
			if (gender.equals("M")) {
				inputStream = mContext.getResources().openRawResource(
						R.raw.who_boy_height_0_19);
			} else {
				inputStream = mContext.getResources().openRawResource(
						R.raw.who_girl_height_0_19);
			}
			String height_array_String = getString(inputStream, age_month);
			String[] height_array = height_array_String.split(" ");
			height = Float.parseFloat(height_array[4]);
			if (gender.equals("M")) {
				// A boy with table height 150 gets (150 - 80) * 0.7 = 49.
				weight = (float) ((height - 80) * 0.7);
			} else {
				weight = (float) ((height - 70) * 0.6);
			}
		}
		
		return weight;
	}
	
	public float calculateCalWeight(){
		String gender = getGender();
		int age = getAge();
		float weight = getWeight(gender,age);
	    // A weight of 20 gives 20 / 4534 * 64, about 0.282.
	    return weight / 4534.0f * 64;
	}
	
	
	
}
