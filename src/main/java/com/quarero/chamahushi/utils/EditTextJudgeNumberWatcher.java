/*
 * Keeps a number typed into an EditText within 5 integer digits and 2 decimals. After each edit it
 * splits the text at the first '.' and, when either part is too long, deletes the character just
 * before the cursor, usually the one just typed.
 */
package com.quarero.chamahushi.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 数字输入限制：整数部分最多5位，小数最多2位，超出时删掉刚输入的字符
 */
public class EditTextJudgeNumberWatcher implements TextWatcher {

	private static final int MAX_INTEGER = 5;
	private static final int MAX_DECIMAL = 2;

	private EditText mEditText;

	public EditTextJudgeNumberWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int point = text.indexOf(".");
		int integerLength = point < 0 ? text.length() : point;
		int decimalLength = point < 0 ? 0 : text.length() - point - 1;
		int index = mEditText.getSelectionStart();
		// 代码里setText后光标在0，不处理
		if ((integerLength > MAX_INTEGER || decimalLength > MAX_DECIMAL) && index > 0) {
			// The deletion is itself an edit and runs afterTextChanged again, which stops once
			// both parts fit. Example: "12345" plus "6" with the cursor at 6 deletes index 5,
			// leaving "12345".
			s.delete(index - 1, index);
		}
	}
}
