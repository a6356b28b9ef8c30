/*
 * Holds one scope record for the ORM base model, with column-name constants for id, name, order
 * and status, plus a hot-scope flag.
 */
package com.rallefen.framework.business.model;

import com.rallefen.framework.orm.BaseModel;

public class ScopeModel extends BaseModel {
	public static final String Column_ScopeID = "scope_id";
	public static final String Column_ScopeName = "scope_name";
	public static final String Column_OrderBy = "Order_By";
	public static final String Column_StatusCode = "Status_Code";

	public String ScopeId;
	public String ScopeName;
	public Integer IsHotScope;
	public Double OrderBy;
	public Integer StatusCode;

}
