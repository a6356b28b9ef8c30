/*
 * SAX handler that turns a mock-data document into MockModel records, one per mockData element,
 * filling URL, ParamsStr and JsonData from the text of child elements with those names.
 * startElement records the current field in mCurrentState and, inside mockData, raises that
 * field's flag; characters appends text only while both agree; endElement lowers the flag and,
 * when mockData closes, adds the model to the list getEntity returns. Text is appended chunk by
 * chunk, since a parser may deliver one element's text in several calls.
 */
package com.rallefen.framework.test.mock;

import com.rallefen.framework.util.StringUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 手写的用来解析Xml文档的解析器
 *
 */
public class MockDataHander extends DefaultHandler {

    /**
     * 用来保存数据，便于返回
     */
    private ArrayList<MockModel> mMockDataList;

    /**
     * The model being filled; replaced at each mockData start.
     */
    private MockModel mMockModel;

    /**
     * URL, ParamsStr or JsonData outside a mockData element set the state but no flag, so their
     * text is discarded.
     */
    private boolean mInMockData;

    // 当前节点
    private int mCurrentState;
    private static final int URL = 1;
    private static final int PARAMSSTR = 2;
    private static final int JSONDATA = 3;

    /**
     * The flags are needed besides mCurrentState, which keeps its value after a closing tag: text
     * between </URL> and the next tag finds the flag off and resets the state instead of being
     * appended.
     */
    private boolean mInUrlStr;
    private boolean mInParamsStr;
    private boolean mInJsonData;

    // Whether ParamsStr text has been taken, and whether a line break came after it.
    private boolean mParamsHasText;
    private boolean mParamsBreak;

    private static final String BR_FLAG = "\n";

    public ArrayList<MockModel> getEntity() {
        return mMockDataList;
    }

    /**
     * 开始文档和节点必须如下，直接赋值即可。 按照惯例
     */
    @Override
    public void startDocument() throws SAXException {
        mMockDataList = new ArrayList<MockModel>();
    }

    /**
     * 当遇到开始标记的时候，调用这个方法
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // 对象节点 判断是否是有效节点
        if ("mockData".equals(localName)) {
            mMockModel = new MockModel();
            mInMockData = true;

            // url
        } else if ("URL".equals(localName)) {
            mCurrentState = URL;
            if (mInMockData) {
                mInUrlStr = true;
            }

            // paramsStr
        } else if ("ParamsStr".equals(localName)) {
            mCurrentState = PARAMSSTR;
            if (mInMockData) {
                mInParamsStr = true;
                // Reset for each ParamsStr, so no separator is carried over from an earlier
                // element.
                mParamsHasText = false;
                mParamsBreak = false;
            }

            // jsonData
        } else if ("JsonData".equals(localName)) {
            mCurrentState = JSONDATA;
            if (mInMockData) {
                mInJsonData = true;
            }
        } else {
            mCurrentState = 0;
        }

    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * 开始标签和结束标签中间的数据，会通过该方法获取
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String mString = new String(ch, start, length);
        switch (mCurrentState) {
            case URL:
                if (mInUrlStr) {
                    // Chunks made only of line breaks are skipped; others lose their line breaks
                    // and outer spaces, e.g. a newline, two spaces, "/DCB/list" and a newline add
                    // just "/DCB/list".
                    if (!StringUtil.isNullOrEmpty(mString) && !StringUtil.isNullOrEmpty(mString.replaceAll(BR_FLAG, ""))) {
                        mMockModel.URL += mString.replaceAll(BR_FLAG, "").trim();
                    }
                    break;
                }
                // Reached for text after the URL element has closed; state 0 sends later chunks to
                // the default branch.
                mCurrentState = 0;
                break;

           
            case PARAMSSTR:
                if (mInParamsStr) {
                    if (!StringUtil.isNullOrEmpty(mString) && !StringUtil.isNullOrEmpty(mString.replaceAll(BR_FLAG, ""))) {
                        // Each line is one parameter; chunks within a line are joined as they are,
                        // and "&" is put only between text on different lines.
                        String[] lines = mString.split(BR_FLAG, -1);
                        // Trace: a newline, "  a=1", a newline, "  b=2", a newline split into "",
                        // "  a=1", "  b=2", ""; "a=1" is added without a separator since no text
                        // came before, then "b=2" follows a break and gets "&", giving "a=1&b=2".
                        for (int i = 0; i < lines.length; i++) {
                            if (i > 0) {
                                mParamsBreak = true;
                            }
                            String piece = lines[i].trim();
                            if (piece.length() > 0) {
                                if (mParamsHasText && mParamsBreak) {
                                    mMockModel.ParamsStr += MockDataUtil.PARAMSSTR_SPLIT_FLAG;
                                }
                                mMockModel.ParamsStr += piece;
                                mParamsHasText = true;
                                mParamsBreak = false;
                            }
                        }
                    }
                    break;
                }
                mCurrentState = 0;
                break;

            case JSONDATA:
                if (mInJsonData) {
                	// Each chunk is trimmed and joined with no separator, so indentation and line
                	// breaks around JSON tokens vanish.
                	if (!StringUtil.isNullOrEmpty(mString)) {
                        mMockModel.JsonData += mString.trim();
                    }
                    break;
                }
                mCurrentState = 0;
                break;

            default:
                mCurrentState = 0;
                break;
        }

    }

    /**
     * 结束节点
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // A model reaches the list only when its mockData element closes.
        if ("mockData".equals(localName)) {
            mMockDataList.add(mMockModel);
            mInMockData = false;
        } else if ("JsonData".equals(localName)) {
            mInJsonData = false;
        }

        else if ("ParamsStr".equals(localName)) {
            mInParamsStr = false;
        }

        else if ("URL".equals(localName)) {
            mInUrlStr = false;
        }
    }
}
