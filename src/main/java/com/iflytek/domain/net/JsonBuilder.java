/*
 * Builds the JSON sent with requests. toJson and toJsonWithArray both start from four common
 * fields (os, channel, uid and the UserManager token) and then copy each FormParams pair in list
 * order. A later pair with the same name, including one that matches a common field, therefore
 * overwrites the earlier value. buildDeviceParams separately gathers device and network details
 * from the DeviceInfo singleton.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.RandomUtil;
import com.iflytek.domain.config.ApiConstants;
import com.iflytek.domain.config.DeviceInfo;
import com.iflytek.domain.config.UserManager;

import java.util.ArrayList;
import java.util.List;

public class JsonBuilder
{

	private void addCommonParams(JSONObject bodyObj)
	{
		if (bodyObj != null)
		{
			bodyObj.put("os", "android");
			bodyObj.put("channel", ApiConstants.redirectUrl);
			bodyObj.put("uid", UserManager.getInstance().getUserId());
			bodyObj.put("token", UserManager.getInstance().getToken());

		}
	}

	/**
	 * time and tid are produced fresh on each call, while the other fields come from DeviceInfo as
	 * it stands at that moment.
	 */
	public JSONObject buildDeviceParams()
	{
		JSONObject bodyObj = new JSONObject();
		bodyObj.put("device", "1");
		bodyObj.put("osid", "1");
		bodyObj.put("osversion", DeviceInfo.getInstance().osVersion);
		bodyObj.put("imei", DeviceInfo.getInstance().imei);
		// The "mac" key is filled from DeviceInfo.networkType, whereas "net" below comes from
		// getNetworkType().
		bodyObj.put("mac", DeviceInfo.getInstance().networkType);
		bodyObj.put("adid", DeviceInfo.getInstance().androidId);
		bodyObj.put("imsi", DeviceInfo.getInstance().imsi);
		bodyObj.put("net", DeviceInfo.getInstance().getNetworkType());
		bodyObj.put("ua", DeviceInfo.getInstance().deviceModel);
		bodyObj.put("time", System.currentTimeMillis());
		bodyObj.put("ssid", DeviceInfo.getInstance().getNetworkOperator());
		bodyObj.put("csid", DeviceInfo.getInstance().getUuid());
		bodyObj.put("tid", RandomUtil.randomString());
		bodyObj.put("channelid", ApiConstants.redirectUrl);
		bodyObj.put("version", DeviceInfo.getInstance().appChannel);
		return bodyObj;
	}

	public String toJson(FormParams _params)
	{
		JSONObject bodyObj = new JSONObject();
		addCommonParams(bodyObj);

		if (_params != null)
		{

			ArrayList<FormParams.Param> params = _params.getParams();

			for (int i = 0; i < params.size(); i++)
			{
				String decParam = params.get(i)
						.value;

				bodyObj.put(params.get(i).name, decParam);
			}
		}

		String bodyString = bodyObj.toString();

		return bodyString;

	}

	/**
	 * Works like toJson and then wraps list in a JSONArray under jsonArrayTag. A null list adds no
	 * key, and an empty list adds an empty array. Because the array is put last, it replaces any
	 * param with the same name as the tag.
	 */
	public String toJsonWithArray(FormParams _params, List<?> list, String jsonArrayTag)
	{
		JSONObject bodyObj = new JSONObject();
		addCommonParams(bodyObj);

		if (_params != null)
		{

			ArrayList<FormParams.Param> params = _params.getParams();

			for (int i = 0; i < params.size(); i++)
			{
				String decParam = params.get(i)
						.value;

				bodyObj.put(params.get(i).name, decParam);
			}
		}

		if (list != null)
		{
			JSONArray array = new JSONArray();
			array.addAll(list);
			bodyObj.put(jsonArrayTag, array);
		}

		String bodyString = bodyObj.toString();

		return bodyString;

	}
}
