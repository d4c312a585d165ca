/*
 * Turns an exchange response into an ExchangeResult in two passes: fillResponse copies the
 * top-level status, message, salt and body strings, then parseString parses body again as its own
 * JSON object and lifts out expire and token. A key that is absent at either level leaves its
 * field at the default value.
 */
package com.iflytek.domain.net;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.Logger;

import java.io.IOException;

public class ExchangeParser extends ResponseParser
{

	@Override
	public BaseResponse parseString(String json) throws IOException
	{
		Logger.debug("", "exchangeResult received");

		ExchangeResult r = new ExchangeResult();
		fillResponse(r, json);

		// A missing or empty body skips the second parse, so expire and token stay null.
		if (StringUtils.isNotEmpty(r.body))
		{
			JSONObject obj = JSONObject.parseObject(r.body);

			if (obj != null)
			{

				if (obj.containsKey("expire"))
				{
					r.expire = obj.getString("expire");
				}
				if (obj.containsKey("token"))
				{
					r.token = obj.getString("token");
				}
			}
		}

		return r;
	}

	@Override
	public void fillResponse(BaseResponse response, String responseString)
	{
		if (response != null && responseString != null)
		{
			JSONObject obj = JSONObject.parseObject(responseString);

			if (obj.containsKey("status"))
			{
				response.status = obj.getString("status");
			}
			if (obj.containsKey("message"))
			{
				response.message = obj.getString("message");
			}
			if (obj.containsKey("salt"))
			{
				response.salt = obj.getString("salt");
			}
			if (obj.containsKey("body"))
			{
				response.body = obj.getString("body");
			}

		}
	}

}
