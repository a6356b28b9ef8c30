/*
 * Keeps a symbol string at the start and end of an EditText's text as the user types.
 * onTextChanged only records what kind of edit happened. afterTextChanged then prepends the symbol
 * after input at position 0, or appends a space and the symbol when the text ends in a space; the
 * Next action also appends it. Each setText here re-enters the watcher, so isChanged is raised
 * around it to make those nested callbacks do nothing. The object does not attach itself and acts
 * only once it is registered as watcher and editor listener on the EditText it was given.
 */
package com.rallefen.yw.ui.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.rallefen.framework.util.EvtLog;

public class EditTextAutoAddSymbol implements TextWatcher, OnEditorActionListener  {
	private static final String TAG = "EditTextAutoAddSymbol";

	private String mSymbol;
	private EditText mEditText;
	
	/**
	 * Number of characters inserted by the last user edit; it is used to place the cursor after
	 * prepending.
	 */
	private int count;
	
	/**
	 * True only while this class rewrites the text itself.
	 */
	private boolean isChanged;
	private boolean isNeedCheck;
	private boolean isNeedCheckHeader;
	
	public EditTextAutoAddSymbol(String symbol, EditText edittext) {
		isChanged = false;
		isNeedCheck = false;
		isNeedCheckHeader = false;
		mSymbol = symbol;
		mEditText = edittext;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			addEndSymbol();
		}
		// Returning false leaves the Next action to its default handling, so focus still moves on.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		EvtLog.d(TAG, "beforeTextChanged:"+("" + s));
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		EvtLog.d(TAG, "onTextChanged:    "+("" + s)+"--start:"+start+"--before"+before+"--count:"+count);
		if(!isChanged){
			this.count = count;
			// Header check: a pure insertion at index 0, which includes typing the first character
			// into an empty field.
			if (before == 0 && start == 0) {
			    isNeedCheckHeader = true;
            } else {
                isNeedCheckHeader = false;
            }
		    // End check: a pure insertion after index 0 whose resulting text ends in a space.
		    if (before == 0 && start != 0 && isEndOfSpace(s)) {
				isNeedCheck = true;
			} else {
				isNeedCheck = false;
			}
		}
	}
	
	public boolean isEndOfSpace(CharSequence s) {
		return !TextUtils.isEmpty(s) && s.toString().endsWith(" ");
	}

	@Override
	public void afterTextChanged(Editable s) {
		EvtLog.d(TAG, "afterTextChanged: " + ("" + s));
        if (!isChanged) {
			if (isNeedCheckHeader) {
                addStartSymbol();
            }
            if (isNeedCheck) {
                addEndSymbol();
            }
		}
		
	}
	
	private void addStartSymbol() {
	    String result = mEditText.getText().toString();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Example with symbol "#": typing "a" into an empty field gives start 0, before 0 and
        // count 1, so the text becomes "#a" and the cursor goes to 2.
        if (!isStartOfSymbol(result) && result.trim().length() > 0) {
            isChanged = true;
            mEditText.setText(mSymbol + result);
            // The bound check keeps the cursor within the new length.
            if (count + 1 <= mEditText.getText().toString().length()) {
                mEditText.setSelection(count+1);
            }
            isChanged = false;
        }else{
            isChanged = true;
            // Text that already starts with the symbol is only trimmed, and the cursor is clamped
            // to the new length.
            mEditText.setText(result.trim());
            mEditText.setSelection(Math.min(count, mEditText.getText().length()));
            isChanged = false;
        }
	}
	
	private void addEndSymbol() {
		String result = mEditText.getText().toString();
		if (TextUtils.isEmpty(result)) {
			return;
		}
		// Example: "#a " trims to "#a", which does not end in "#", so it becomes "#a #"; a further
		// space gives "#a # ", which does and is trimmed back to "#a #".
		if (!isEndOfSymbol(result)) {
			isChanged = true;
			mEditText.setText(result.trim() + " " + mSymbol);
			isChanged = false;
		}else{
            isChanged = true;
            mEditText.setText(result.trim());
            isChanged = false;
		}
		// Both branches leave the cursor at the end of the text.
		mEditText.setSelection(mEditText.getText().toString().length());
	}
	
	private boolean isStartOfSymbol(String string) {
		return !TextUtils.isEmpty(string) && string.trim().startsWith(mSymbol);
	}
	
	private boolean isEndOfSymbol(String string) {
		return !TextUtils.isEmpty(string) && string.trim().endsWith(mSymbol);
	}
}
