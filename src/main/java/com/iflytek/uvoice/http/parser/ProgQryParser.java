/*
 * Parses a program query response. fillResponse fills the result and its body, then each element
 * of the body's progs array becomes a Prog. Each Prog is tagged with the program type taken from
 * the request this parser holds.
 */
package com.iflytek.uvoice.http.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.net.BaseResponse;
import com.iflytek.domain.net.ResponseParser;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.result.ProgQryResult;

import java.io.IOException;
import java.util.ArrayList;

public class ProgQryParser extends ResponseParser{

	@Override
	public BaseResponse parseString(String json) throws IOException {
		ProgQryResult data_in_body = new ProgQryResult();
		this.fillResponse(data_in_body, json);
		if(StringUtils.isNotEmpty(data_in_body.body)){
			JSONObject root = JSONObject.parseObject(data_in_body.body);
			if(root.containsKey("progs")){
				JSONArray progArray = root.getJSONArray("progs");
				if(progArray != null){
					data_in_body.progs = new ArrayList<Prog>();
					for(Object obj:progArray){
						JSONObject prog_obj = (JSONObject)obj;
						Prog prog = new Prog(prog_obj);
						// progs are only kept when the request tells their type
						if(this.request != null && this.request instanceof ProgQryRequest ){
							prog.mType = ((ProgQryRequest)this.request).progType;
						}else{
							continue;
						}
						data_in_body.progs.add(prog);
					}
				}
			}
		}
		return data_in_body;
	}

}
