/*
 * Holds name/value string pairs in insertion order. The int and long overloads store numbers as
 * decimal strings, and a repeated name is kept as a separate entry. getParams returns the live
 * list, so changes a caller makes to it show up here.
 */
package com.iflytek.domain.net;

import java.io.Serializable;
import java.util.ArrayList;

public class FormParams implements Serializable
{
	private ArrayList<Param> params = new ArrayList<Param>();

	public FormParams()
	{
	}

	public ArrayList<Param> getParams()
	{
		return params;
	}

	public void add(String name, int value)
	{
		params.add(new Param(name, "" + value));
	}

	public void add(String name, long value)
	{
		params.add(new Param(name, "" + value));
	}

	public void add(String name, String value)
	{
		params.add(new Param(name, value));
	}

	/**
	 * Param is a non-static inner class, so each instance keeps a reference to its FormParams.
	 */
	public class Param implements Serializable
	{
		public String name;
		public String value;

		public Param(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}
}
