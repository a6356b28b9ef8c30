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

/**
 * Loads SQL scripts from assets/test_sqlscript/<activity>.xml.
 */
public class SqlScriptUtil {

	private static final String TAG = "SqlScriptUtil";

	private static final String SCRIPT_DIR = "test_sqlscript";

	/**
	 * Static cache: the first load is returned for every later activity and test case until the
	 * process ends.
	 */
	private static List<SqlScriptModel> MOCKDATALIST;

	private final Context mActivity;

	public SqlScriptUtil(Context context) {
		this.mActivity = context;
	}

	public List<SqlScriptModel> getScript(String activity, String testcase) {

		// If loading failed or no file matched, this stays null, so the next call tries again and
		// may still return null.
		if (MOCKDATALIST == null) {
			this.loadXmlDocument(activity, testcase);
		}

		return MOCKDATALIST;
	}

	private void loadXmlDocument(String activity, String testcase) {

		String fileName = activity + ".xml";
		String path = "";
		try {

			AssetManager am = mActivity.getAssets();

			// Matches the file name exactly against the directory listing instead of opening the
			// path directly.
			String[] fileList = am.list(SCRIPT_DIR);
			for (String filename : fileList) {

				if (filename.equals(fileName)) {
					path = SCRIPT_DIR + "/" + filename;
					Log.d(TAG, "the  initData---------------  " + path);
					InputStream inputStream = am.open(path);
					this.getScriptData(inputStream, activity, testcase);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "the " + path + " initData  error" + e);
		}

	}

	private void getScriptData(InputStream inputStream, String activity,
			String testcase) {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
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
