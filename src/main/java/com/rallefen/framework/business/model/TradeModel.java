/*
 * Holds one trade record for the ORM base model, with column-name constants for its id, name, sort
 * order and status code.
 */
package com.rallefen.framework.business.model;

import com.rallefen.framework.orm.BaseModel;

public class TradeModel extends BaseModel{
	public static final String Column_TradeID = "Trade_Id"; 
	public static final String Column_TradeName = "Trade_Name";
	public static final String Column_OrderBy = "Order_By";
	public static final String Column_StatusCode = "Status_Code";
	
	public String TradeId;
	public String TradeName;
	public Double OrderBy;
	public Integer StatusCode;
}
