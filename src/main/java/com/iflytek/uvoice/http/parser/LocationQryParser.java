/*
 * Parses a location query response into LocationQryResult with parseToBean, then filters its
 * entries before returning.
 */
package com.iflytek.uvoice.http.parser;

import android.annotation.TargetApi;
import android.os.Build;

import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.result.LocationQryResult;

import java.io.IOException;

public class LocationQryParser extends ResponseParser{

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public BaseResponse parseString(String json) throws IOException {
		LocationQryResult data_in_body = new LocationQryResult();
		try{
			data_in_body = (LocationQryResult) this.parseToBean(json,LocationQryResult.class);
			// drop locations whose type is negative
			if (data_in_body != null && data_in_body.locationSize() > 0) {
				for (int i = 0; i < data_in_body.locationSize(); i++) {
					if (data_in_body.get(i).getType() < 0) {
						// Removing index i shifts the next entry into slot i, so i-- makes the
						// loop recheck that slot. With types [-1, -2, 3], both negatives go and
						// only 3 is left. The bound calls locationSize() on each pass, so it
						// shrinks as the list shrinks.
						data_in_body.locations.remove(i);
						i--;
					}
				}
			}
			
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		}
		return data_in_body;
	}
	
}
