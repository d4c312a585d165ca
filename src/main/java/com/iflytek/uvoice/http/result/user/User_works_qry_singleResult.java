/*
 * Holds one user work with its remaining time and percent. getTimeStr turns a count of seconds
 * into a Chinese duration text.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.net.BaseResponse;

public class User_works_qry_singleResult extends BaseResponse
{
	public int remaining_time;
	public UserWorks user_works;

	public int percent;

	/**
	 * For example, 3725 gives hour 1, min 2, sec 5, so "1小时2分5秒". 120 gives "2分钟", and 0 or less
	 * gives "0分钟".
	 */
	public static String getTimeStr(int time)
	{
		if (time <= 0) return "0分钟";

		int hour = time / 3600;
		int min = (time - hour * 3600) / 60;
		int sec = time - hour * 3600 - min * 60;

		String txt = "";
		if (hour > 0)
			txt += hour + "小时";

		if (min > 0)
		{
			if (sec > 0)
				txt += min + "分";
			else
				txt += min + "分钟";
		}

		if (sec > 0)
			txt += sec + "秒";

		return txt;
	}
}
