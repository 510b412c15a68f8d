/*
 * Static helpers that turn Unix times in seconds into display strings, using Calendar in the
 * device's default time zone. Some give relative text from string resources (just now, minutes,
 * hours). Others give zero-padded date patterns, and a few report today's year, month and day or a
 * month's last day. The relative methods compare against System.currentTimeMillis()/1000 and fall
 * back to a getDateNoSameYear variant once the age is too large. The absolute methods multiply
 * seconds by 1000 before setTimeInMillis, and the NoSameYear variants add the year only when it
 * differs from the current one.
 */
package com.alritro.invitepartner.utils;

import android.content.Context;

import com.alritro.invitepartner.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * Result of getUpdateTime and getUpdateTime_ when anything inside their try block throws.
	 */
	private static final String FORMAT_ERROR = "";
	/**
	 * Result of the getDetailDate methods when parsing or formatting throws.
	 */
	private static final String TIME_TRANSFER_ERROR = "time format error";
	

	/**
	 * 时间转换
	 * @param updateTime 时间秒
	 * @return 返回相对时间
	 */
	public static String getUpdateTime(long updateTime , Context ctx) {
		String result = FORMAT_ERROR;
		try {
			long curTime = System.currentTimeMillis();
			long curTimeL = curTime / 1000;
			long calTime = updateTime;
			// The age in seconds is bucketed as follows: under 60 is just now, under 3600 is whole
			// minutes, under 86400 is whole hours, and anything else is date plus time. For
			// example, 7250 s gives hours with 2, since integer division truncates. Future times
			// give a negative age and land in the first bucket.
			long timeDif = curTimeL - calTime;
			if (timeDif < 60) {
				result = ctx.getString(R.string.justnow);
			} else if (timeDif < 3600) {
				result = ctx.getString(R.string.minutes, timeDif / 60);
			} else if (timeDif < 24 * 3600) {
				result = ctx.getString(R.string.hours, timeDif / 3600);
			} else {
				result = getDateNoSameYear(Long.valueOf(calTime));
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * 时间转换
	 * @param updateTime 时间秒
	 * @return 返回相对时间
	 */
	public static String getUpdateTime_(long updateTime , Context ctx) {
		String result = FORMAT_ERROR;
		try {
			long curTime = System.currentTimeMillis();
			long curTimeL = curTime / 1000;
			long calTime = updateTime;
			long timeDif = curTimeL - calTime;
			if (timeDif < 60) {
				result = ctx.getString(R.string.justnow);
			} else if (timeDif < 3600) {
				result = ctx.getString(R.string.minutes, timeDif / 60);
			} else if (timeDif < 24 * 3600) {
				result = ctx.getString(R.string.hours, timeDif / 3600);
			} else {
				// This is the only difference from getUpdateTime: past one day it shows the date
				// without the time of day.
				result = getDateNoSameYear_(Long.valueOf(calTime));
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 特殊要求
	 * @param updateTime
	 * @return
	 */
	public static String getUpdateTime2(long updateTime , Context ctx) {
		long curTime = System.currentTimeMillis();
		long curTimeL = curTime / 1000;
		long calTime = updateTime;
		long timeDif = curTimeL - calTime;
		String result = "";
		// Uses a 300 s just-now window and has no hours bucket. For example, 200 s gives justnow,
		// 1000 s gives minutes with 16, and exactly 3600 s or more gives the date with time.
		if (timeDif < (3600) && timeDif > (300)) {
		    result =  ctx.getString(R.string.minutes, timeDif / 60);
		}else if(timeDif <= (300)){
			result =  ctx.getString(R.string.justnow);
		} else {
			result = getDateNoSameYear(Long.valueOf(calTime));
		}
		return result;
	}

	/**
	 * 获得月日时分，不同年时加年份
	 * @param timeSec 时间秒
	 * @return 返回(年)月日时分
	 */
	public static String getDateNoSameYear(Long timeSec) {
		StringBuilder sb = new StringBuilder();
		// Unboxing timeSec means a null argument throws NullPointerException.
		Long time = timeSec * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		Calendar calnow = Calendar.getInstance();
		calnow.setTime(new Date());
		
		//不同年才加年份
		if(cal.get(Calendar.YEAR)!=calnow.get(Calendar.YEAR)){
			sb.append(cal.get(Calendar.YEAR)).append("-");
		}
		
		// Calendar.MONTH counts from zero, hence the +1. Every field under 10 gets a leading zero.
		int month = cal.get(Calendar.MONTH) + 1;
		sb.append(month < 10 ? "0" + month : month).append("-");
		int day = cal.get(Calendar.DAY_OF_MONTH);
		sb.append(day < 10 ? "0" + day : day).append(" ");
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		sb.append(hours < 10 ? "0" + hours : hours).append(":");
		int minutes = cal.get(Calendar.MINUTE);
		sb.append(minutes < 10 ? "0" + minutes : minutes);
		
		return sb.toString();
	}
	
	/**
	 * 获得月日，不同年时加年份
	 * @param timeSec 时间秒
	 * @return 返回(年)月日
	 */
	public static String getDateNoSameYear_(Long timeSec) {
		StringBuilder sb = new StringBuilder();
		Long time = timeSec * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		Calendar calnow = Calendar.getInstance();
		calnow.setTime(new Date());
		
		//不同年才加年份
		if(cal.get(Calendar.YEAR)!=calnow.get(Calendar.YEAR)){
			sb.append(cal.get(Calendar.YEAR)).append("-");
		}
		
		int month = cal.get(Calendar.MONTH) + 1;
		sb.append(month < 10 ? "0" + month : month).append("-");
		int day = cal.get(Calendar.DAY_OF_MONTH);
		sb.append(day < 10 ? "0" + day : day);
		
		return sb.toString();
	}
	
	/**
	 * 获得年月日时分
	 * @param timeSec 时间秒
	 * @return 返回年月日时分
	 */
	static public String getDate(Long timeSec) {
		StringBuilder sb = new StringBuilder();
		Long time = timeSec * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Unlike getDateNoSameYear, the year is always included; the remaining fields follow the
		// same padded pattern.
		sb.append(cal.get(Calendar.YEAR)).append("-");
		int month = cal.get(Calendar.MONTH) + 1;
		sb.append(month < 10 ? "0" + month : month).append("-");
		int day = cal.get(Calendar.DAY_OF_MONTH);
		sb.append(day < 10 ? "0" + day : day).append(" ");
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		sb.append(hours < 10 ? "0" + hours : hours).append(":");
		int minutes = cal.get(Calendar.MINUTE);
		sb.append(minutes < 10 ? "0" + minutes : minutes);

		return sb.toString();
	}
	
	/**
	 * 获得年月
	 * @param timeSec 时间秒
	 * @return 返回年月
	 */
	static public String getDateOnly_(Long timeSec) {
		StringBuilder sb = new StringBuilder();
		Long time = timeSec * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// The month is not zero-padded here, so month 3 appears as 3 before 月.
		sb.append(cal.get(Calendar.YEAR)).append("年");
		int month = cal.get(Calendar.MONTH) + 1;
		sb.append(month).append("月");

		return sb.toString();
	}
	
	/**
	 * isY wins over isYS for the year and over isR for the month separator; isR adds separator
	 * after the month, then the day. Example: isY false, separator "-", isYS and isR true gives
	 * "yyyy-MM-dd"; isYS and isR false gives just "MM".
	 */
	static public String getDateOnly_(Long timeSec,boolean isY,String separator,boolean isYS,boolean isR) {
		StringBuilder sb = new StringBuilder();
		Long time = timeSec * 1000;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		if(isY){
			sb.append(cal.get(Calendar.YEAR)).append("年");
		}else if(isYS){
			sb.append(cal.get(Calendar.YEAR)).append(separator);
		}
		int month = cal.get(Calendar.MONTH) + 1;
		if(isY){
			sb.append(month < 10 ? "0" + month : month).append("月");
		}else if(isR){
			sb.append(month < 10 ? "0" + month : month).append(separator);
		}else
			sb.append(month < 10 ? "0" + month : month);
		// No separator is appended after the day.
		if(isR){
			int day = cal.get(Calendar.DAY_OF_MONTH);
			sb.append(day < 10 ? "0" + day : day);
		}
		return sb.toString();
	}
	
	/**
	 * 初始默认值
	 * @return
	 */
	static public String getDateOnly(Long timeSec,boolean isy) {
		// isy true gives yyyy年MM月dd. isy false gives yyyy-MM-dd, because isYS and isR are both
		// true.
		return getDateOnly_(timeSec,isy,"-",true,true);
	}
	
	static public String getDateOnly(Long timeSec,boolean isy,String d) {
		// With isYS false, isy false drops the year: separator / gives MM/dd. isy true ignores d
		// and gives yyyy年MM月dd.
		return getDateOnly_(timeSec,isy,d,false,true);
	}
	
	static public String getDateOnly(Long timeSec,boolean isY,String d,boolean isF,boolean isR) {
		// isF is passed through as isYS.
		return getDateOnly_(timeSec,isY,d,isF,isR);
	}
	
	
	

	/**
	 * 
	 * 函数名：getDetailDate
	 *
	 * 功能：时间秒转换
	 * <p>
	 *
	 * @param addtime
	 * @return
	 */
	static public String getDetailDate(String addtime) {
		String resultdate = TIME_TRANSFER_ERROR;
		try {
			// The text must be whole seconds. A null or non-numeric value makes parseLong throw,
			// and the method then returns TIME_TRANSFER_ERROR. Month and day stay unpadded while
			// time fields are padded: month 3, day 5 at 9:07:00 gives year-3-5 09:07:00.
			Long time = Long.parseLong(addtime) * 1000;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			StringBuilder sb = new StringBuilder();
			sb.append(cal.get(Calendar.YEAR)).append("-");
			sb.append(cal.get(Calendar.MONTH) + 1).append("-");
			sb.append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			if (hours == 0) {
				sb.append("00").append(":");
			} else if (hours < 10) {
				sb.append("0" + hours).append(":");
			} else {
				sb.append(hours).append(":");
			}
			int minutes = cal.get(Calendar.MINUTE);
			if (minutes == 0) {
				sb.append("00").append(":");
			} else if (minutes < 10) {
				sb.append("0" + minutes).append(":");
			} else {
				sb.append(minutes).append(":");
			}
			int second = cal.get(Calendar.SECOND);
			if (second == 0) {
				sb.append("00");
			} else if (second < 10) {
				sb.append("0" + second);
			} else {
				sb.append(second);
			}
			resultdate = sb.toString();
		} catch (Exception e) {
		}
		return resultdate;
	}
	
	/**
	 * 获取年月日 时分 简洁格式
	 * @param timesec 
	 * @return 返回年月日 时分
	 */
	static public String getDetailDate2(long timesec){
		String resultdate = TIME_TRANSFER_ERROR;
		try{
			// Same layout as getDetailDate, but it takes a long and omits seconds.
			Long time = timesec * 1000;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			StringBuilder sb = new StringBuilder();
			sb.append(cal.get(Calendar.YEAR)).append("-");
			sb.append(cal.get(Calendar.MONTH) + 1).append("-");
			sb.append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			if (hours == 0) {
				sb.append("00").append(":");
			} else if (hours < 10) {
				sb.append("0" + hours).append(":");
			} else {
				sb.append(hours).append(":");
			}
			int minutes = cal.get(Calendar.MINUTE);
			if (minutes == 0) {
				sb.append("00");
			} else if (minutes < 10) {
				sb.append("0" + minutes);
			} else {
				sb.append(minutes);
			}
			resultdate = sb.toString();
		}catch(Exception e){
			
		}
		return resultdate;
	}
	
	
	public static int Year() { 
	    Date date=new Date(); 
	    // The year is formatted in the default time zone and parsed back to an int.
	    String year =new SimpleDateFormat("yyyy").format(date); 
	    return Integer.parseInt(year); 
	}
	
	/**
	 * 获取月份并转换为int类型
	 */
	public static int getMonth(){
		Date date=new Date(); 
	    // The MM pattern yields 1 to 12, unlike the zero-based Calendar.MONTH.
	    String month =new SimpleDateFormat("MM").format(date); 
	    return Integer.parseInt(month); 
	}
	
	
	/**
	 * 当前的日
	 */
	public static int getDay(){
		Date date=new Date(); 
	    String day =new SimpleDateFormat("dd").format(date); 
	    return Integer.parseInt(day); 
	}
	
	/**
	 * 给定年月的最后一日.
	 */
	public static int getMonthLastDay(int year, int month)
	{
	       // month is 1-based here. Setting the date to the 1st keeps a current day such as 31
	       // from spilling into the next month. Rolling DATE by -1 then wraps within the month to
	       // its last day, so month 2 of a leap year gives 29.
	       Calendar calendar = Calendar.getInstance();
	       calendar.set(Calendar.YEAR, year); 
	       calendar.set(Calendar.MONTH, month-1); //因为月份从0开始计数
	       calendar.set(Calendar.DATE,1);//设置到当月1号
	       calendar.roll(Calendar.DATE, -1);//日期回滚为当月最大日
	       return calendar.get(Calendar.DATE);
	}
	
	
	

}
