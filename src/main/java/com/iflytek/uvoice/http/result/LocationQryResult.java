/*
 * Holds a location list, with index access that yields null when the index is out of range.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Location;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class LocationQryResult extends BaseResponse{

	public ArrayList<Location> locations = new ArrayList<>();
	
	public Location get(int index){
		// locationSize gives 0 for a null list, so every index fails this check and the null list
		// is never read.
		if(index>=0 && index < locationSize()){
			return locations.get(index);
		}
		return null;
	}
	
	public int locationSize(){
		return locations!=null?locations.size():0;
	}
}
