/*
 * Date formatting and parsing helpers that build a new SimpleDateFormat on every call, so the
 * default locale and time zone apply and no formatter is shared between threads. The getNow
 * methods format the current time with one of the pattern constants. strToDate parses text back to
 * a Date. getNextDay combines parsing, Calendar day arithmetic and formatting, and isSameWeekDates
 * compares the Calendar week numbers of two dates.
 */
package com.pingan.pavideo.crash.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	public static final String YYYYMMDDHHMM = "yyyyMMddHHmmss";
	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String YYYY_MM_DD= "yyyy-MM-dd";
	public static final String YYYY_MM_DD_HH_MM= "yyyy-MM-dd HH:mm";
	public static final String YYYY_MM_DD_HH_MM_SS= "yyyy-MM-dd HH:mm:ss";
	public static final String YYYY_MM_DD_HH_MM_SS_SSS= "yyyy-MM-dd HH:mm:ss:SSS";
  public static final String YYYYMMDDHHMMSSSSS = "yyyyMMddHHmmssSSS";
  public static final String MM_DD_HH_MM = "MM-dd HH:mm";
  public static final String MM_DD = "MM_dd";
	// long (秒) -> String
	public static String format( long seconds,String format ) {
    // The argument is in seconds, so it is scaled to the milliseconds Date expects: 90 becomes
    // 90000.
    return format(new Date(seconds * 1000), format); }

	// Date -> String
	public static String format(Date date,String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
	    return df.format(date); }

	public static String getNowLongStr()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		return sdf.format(new Date());
	}
	public static String getNowLongLongStr()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS_SSS);
		return sdf.format(new Date());
	}
	public static String getNowShortStr()
   {
	   SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
	   return sdf.format(new Date());
   }
   public static String getNowShortShortStr()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDD);
		return sdf.format(new Date());
	}
  public static String getNowStr4FileName(){//用于文件名称
    SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMMSSSSS);
    return sdf.format(new Date());
  }
   public static String getNowLongStr2()
   {
      SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDDHHMM);
      return sdf.format(new Date());
   }
   
   public static Date strToDate( String dateStr,String format )
   {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      ParsePosition pos = new ParsePosition(0);
      // Parsing with a ParsePosition returns null for text that does not match instead of
      // throwing. It stops at the end of the matched part, so trailing characters are ignored.
      return sdf.parse(dateStr,pos);
   }
   
   public static Date strToDate( String dateStr )
   {
      SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
      ParsePosition pos = new ParsePosition(0);
      return sdf.parse(dateStr,pos);
   }
   
	/**
	 * 返回给定日期的n(字符串)天后的日期
	 * @param date 格式yyyy-MM-dd
	 * @param day 增加的天数
	 * @return 格式yyyy-MM-dd的日期，出错时返回空字符串
	 */
	public static String getNextDay(String date, String day)
	{
		String returnDate = "";
		try
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// An unparseable date makes strToDate return null and the next line throw, and a
			// non-numeric day makes parseInt throw; both end in the catch with an empty result.
			Date checkDate=strToDate(date);
			long sys_time = checkDate.getTime() / 1000; // 日期时间 (秒)
			int dayCount = Integer.parseInt(day);
			// Calendar adds whole calendar days, so a daylight-saving change does not shift the
			// resulting date.
			Calendar cal = Calendar.getInstance();
			cal.setTime(checkDate);
			// Days past the month end roll into the next month: adding 3 to the 30th of a 31-day
			// month gives the 2nd of the following month. A negative count moves backwards.
			cal.add(Calendar.DAY_OF_MONTH, dayCount);
			checkDate = cal.getTime();
			returnDate = sdf.format(checkDate);
		}
		catch(Exception e)
		{
			returnDate = "";
		}
		return returnDate;
	}
	

	/**
	 * 判断两个日期是否再同一周日期内
	 * @param date
	 * @param sourceDate
	 * @return
	 */
	public static boolean isSameWeekDates(Date date, Date sourceDate)
	{
		// Week numbers follow the default locale's first day of week and its minimal days in the
		// first week.
		Calendar cal = Calendar.getInstance();
		Calendar pre = Calendar.getInstance();
		cal.setTime(date);
		pre.setTime(sourceDate);
		int yearIntervals = cal.get(Calendar.YEAR) - pre.get(Calendar.YEAR);
		// 处理跨年情形:年末与次年年初的日期可能属于同一周,
		// 此时两者的cal.get(Calendar.WEEK_OF_YEAR)是一样的。
		if (yearIntervals == 0)
		{// 同年
			// In the same year, a late-December date can report week 1 just as early January does.
			// Requiring the months to be at most one apart rejects that pair, since January and
			// December are 11 apart.
			if (cal.get(Calendar.WEEK_OF_YEAR) == pre.get(Calendar.WEEK_OF_YEAR)
					&& Math.abs(cal.get(Calendar.MONTH) - pre.get(Calendar.MONTH)) <= 1)
				return true;
		}
		else if (1 == yearIntervals && 11 == pre.get(Calendar.MONTH))
		{// cal
			// 在pre后一年，属于特殊时间
			if (cal.get(Calendar.WEEK_OF_YEAR) == pre.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		else if (-1 == yearIntervals && 11 == cal.get(Calendar.MONTH))
		{// cal在pre前一年，属于特殊时间
			if (cal.get(Calendar.WEEK_OF_YEAR) == pre.get(Calendar.WEEK_OF_YEAR))
				return true;
		}
		return false;
	}
}
