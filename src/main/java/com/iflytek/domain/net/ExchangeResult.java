/*
 * Adds the expire and token strings that ExchangeParser reads from the decoded body to the
 * BaseResponse fields.
 */
package com.iflytek.domain.net;

public class ExchangeResult extends BaseResponse
{
	public String expire;
	public String token;
}
