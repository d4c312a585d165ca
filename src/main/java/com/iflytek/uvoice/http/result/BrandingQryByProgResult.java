/*
 * Carries the brandings returned by a query by prog.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Branding;
import com.iflytek.domain.net.BaseResponse;

import java.util.ArrayList;

public class BrandingQryByProgResult extends BaseResponse{
	
	public ArrayList<Branding> brandings = new ArrayList<>();
	
	/**
	 * The field is public and may be set to null, in which case this returns 0.
	 */
	public int brandingSize(){
		return brandings!=null?brandings.size():0;
	}

}
