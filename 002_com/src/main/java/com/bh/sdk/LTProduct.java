/*
 * Collects a purchase's fields through setters on an empty instance; nothing checks or converts
 * them, so price, counts and rate stay exactly as the caller wrote them. Only the product id, the
 * extension and the order id can be read back from this class; the other fields have setters only.
 */
package com.bh.sdk;

/**
 * A purchase as the game describes it; every value is a string.
 */
public class LTProduct {

	private String productId;
	private String productName;
	private String productDesc;
	private String price;
	private String coinNum;
	private String buyNum;
	private String currency;
	private String rate;
	private String extension;
	/**
	 * Starts null, like every other field, until its setter runs.
	 */
	private String orderId;

	public LTProduct()
	{
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public void setProductDesc(String productDesc)
	{
		this.productDesc = productDesc;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public void setCoinNum(String coinNum)
	{
		this.coinNum = coinNum;
	}

	public void setBuyNum(String buyNum)
	{
		this.buyNum = buyNum;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public void setRate(String rate)
	{
		this.rate = rate;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}
}
