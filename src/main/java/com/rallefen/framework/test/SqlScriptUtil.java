/*
 * Finds the asset test_sqlscript/<activity>.xml and parses it with SqlScriptHandle into the
 * statements of one test case. getScript clears the static MOCKDATALIST, loadXmlDocument scans the
 * folder listing for an exact file-name match, and getScriptData stores the handler's list there
 * for getScript to return. Failures are logged rather than thrown, which leaves the result null.
 */
package com.rallefen.framework.test;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SqlScriptUtil {

	private static final String TAG = "SqlScriptUtil";

	private static final String SCRIPT_DIR = "test_sqlscript";

	/**
	 * The scripts of the last load.
	 */
	private static List<SqlScriptModel> MOCKDATALIST;

	/**
	 * Used only for its AssetManager.
	 */
	private final Context mActivity;

	public SqlScriptUtil(Context context) {
		this.mActivity = context;
	}

	public List<SqlScriptModel> getScript(String activity, String testcase) {

		// Each call loads its own activity and test case; null when loading failed or no file
		// matched.
		MOCKDATALIST = null;
		this.loadXmlDocument(activity, testcase);

		return MOCKDATALIST;
	}

	private void loadXmlDocument(String activity, String testcase) {

		// E.g. activity "LoginActivity" needs an asset named exactly "LoginActivity.xml", which is
		// opened as "test_sqlscript/LoginActivity.xml".
		String fileName = activity + ".xml";
		String path = "";
		try {

			AssetManager am = mActivity.getAssets();

			String[] fileList = am.list(SCRIPT_DIR);
			for (String filename : fileList) {

				if (filename.equals(fileName)) {
					path = SCRIPT_DIR + "/" + filename;
					Log.d(TAG, "the  initData---------------  " + path);
					// getScriptData closes this stream in its finally block.
					InputStream inputStream = am.open(path);
					this.getScriptData(inputStream, activity, testcase);
				}
			}

		} catch (Exception e) {
			// path is still empty here if the failure came before any file matched.
			Log.e(TAG, "the " + path + " initData  error" + e);
		}

	}

	private void getScriptData(InputStream inputStream, String activity,
			String testcase) {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches element names by localName, which only a namespace-aware parser
			// fills in.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			SqlScriptHandle mHandler = new SqlScriptHandle(activity, testcase);
			xr.setContentHandler(mHandler);
			InputSource is = new InputSource(inputStream);
			xr.parse(is);
			// 获取解析出来的数据
			MOCKDATALIST = mHandler.getEntity();

		} catch (Exception e) {
			Log.e(TAG, "getMockDataProperties  error ", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "the inputStream close error", e);
				}
			}
		}
	}

}
