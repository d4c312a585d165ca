/*
 * A Serializable holder for a list of OfflineQryParm; the list starts empty rather than null.
 */
package com.iflytek.uvoice.create;

import com.iflytek.domain.bean.OfflineQryParm;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineParamHolder implements Serializable {

    public ArrayList<OfflineQryParm> offlineQueryParams = new ArrayList<>();
}
