/*
 * Response with no fields beyond those it inherits from BaseResponse.
 */
package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.net.BaseResponse;

public class User_works_deleteResult extends BaseResponse
{
}
