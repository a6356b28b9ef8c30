/*
 * SAX handler that keeps, from an SQL script document, each execsql element whose name attribute
 * equals the requested test case, as a SqlScriptModel holding its type, result and text.
 * mCurrentNode is the state shared between callbacks: text is appended only in Node_EXECSQL, and
 * endElement stores the model when an execsql closes in that state. startDocument creates the
 * list, so getEntity returns null until a parse has begun.
 */
package com.rallefen.framework.test;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SqlScriptHandle extends DefaultHandler {
	
	private String mTestCase;
	public List<SqlScriptModel> SqlScripts;
	private SqlScriptModel mModel;
	
	/**
	 * Any element other than activity, testcase or a matching execsql sets Node_ACTIVITY, so the
	 * text of non-matching execsql elements is dropped.
	 */
	private int mCurrentNode; 
	private static final int Node_ACTIVITY = 1;
	private static final int Node_TESTCASE = 2;
	private static final int Node_EXECSQL = 3;
	
	public SqlScriptHandle(String activityName,String testcase) {
		this.mTestCase = testcase;
	}
	
	public List<SqlScriptModel> getEntity(){
		return this.SqlScripts;
		
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.SqlScripts = new ArrayList<SqlScriptModel>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("activity".equals(localName)) {
			mCurrentNode = Node_ACTIVITY;
		}else if("testcase".equals(localName)) {
			mCurrentNode = Node_TESTCASE;
			
		}else if("execsql".equals(localName) && attributes.getValue("name").equals(this.mTestCase)){
			mCurrentNode = Node_EXECSQL;
			// One model for each matching execsql element.
			this.mModel = new SqlScriptModel();
			this.mModel.sqlType = attributes.getValue("type");
			this.mModel.result = attributes.getValue("result");
		}
		else {
			mCurrentNode = Node_ACTIVITY;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("execsql".equals(localName) && mCurrentNode == Node_EXECSQL) {
			this.SqlScripts.add(this.mModel);
			// Leaving Node_EXECSQL stops whitespace after the closing tag from being appended to
			// the stored statement.
			this.mCurrentNode = Node_TESTCASE;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String mString = new String(ch, start, length);
		switch (mCurrentNode) {
		case Node_EXECSQL:
			// The parser may hand the text over in several chunks.
			this.mModel.execSql = this.mModel.execSql == null ? mString : this.mModel.execSql + mString;
			break;

		default:
			break;
		}
	}
}
