/*
 * Serializable value holder for one payment choice: a type code, a display title, an integer value
 * and an optional discount, passed around as one unit.
 */
package com.iflytek.uvoice.create.pay;

import com.iflytek.domain.bean.PayDiscount;

import java.io.Serializable;

public class PayOption implements Serializable {
	public String type;
	public String title;
	public int value;
	public PayDiscount discount;

	public PayOption(String type, String title, int value, PayDiscount discount) {
		this.type = type;
		this.title = title;
		this.value = value;
		this.discount = discount;
	}
}
