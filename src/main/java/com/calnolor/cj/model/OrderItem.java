/*
 * Plain data holder for one fee or subscription; every field is public and starts null.
 */
package com.calnolor.cj.model;

/**
 * 资费项：订购页的一个资费，或我的订购列表中的一条订购
 */
public final class OrderItem {

	public String name;
	public String price;
	public String extra;
	public String tt;
	public String productId;
	public String desc;
}
