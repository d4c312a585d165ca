/*
 * Collects sharing content entries in a list that add creates on first use. size returns 0 until
 * then, so callers need no null check.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class App_cfg_sharingResult extends BaseResponse
{
	public ArrayList<SharingContent> sharingContents;

	public void add(SharingContent server)
	{
		if (sharingContents == null)
		{
			sharingContents = new ArrayList<SharingContent>();
		}

		sharingContents.add(server);
	}

	public int size()
	{
		return sharingContents != null ? sharingContents.size() : 0;
	}
}
