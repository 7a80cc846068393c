/*
 * Validates real-name form input, a person's name and an ID card number, with regex checks. Each
 * check method shows a toast for the first problem found and returns true when the input is
 * invalid.
 */
package com.brimemex.fatigue.certify.util;

import android.content.Context;
import android.text.TextUtils;

public class StringUtil {


    /**
     * Only requires every character to be a digit, x or X, so an x in any position passes; length
     * is checked separately.
     */
    private static final String ID_NUMBER = "^[0-9xX]+$";
    private static final String LETTER_DIGIT_REGEX = ".*[a-zA-Z0-9]+.*";

    /**
     * 是否含有字母或数字
     */
    public static boolean isLetterDigit(String str) {
        return str.matches(LETTER_DIGIT_REGEX);

    }

    public static boolean isIDNumber(String sn) {
        return sn.matches(ID_NUMBER);
    }

    /**
     * Rejects empty names, names longer than 10 UTF-16 chars, and any name containing an ASCII
     * letter or digit, e.g. "张3".
     */
    public static boolean checkNameInvalid(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            ToastManager.makeToast(context, "请输入姓名");
            return true;
        }

        if (name.length() > 10) {
            ToastManager.makeToast(context, "姓名输入格式错误，请重新填写");
            return true;
        }


        if (StringUtil.isLetterDigit(name)) {
            ToastManager.makeToast(context, "姓名输入格式错误，请重新填写");
            return true;
        }
        return false;
    }


    public static boolean checkCardNumInvalid(Context context, String cardNum) {
        if (TextUtils.isEmpty(cardNum)) {
            ToastManager.makeToast(context, "请输入身份证");
            return true;
        }

        if (cardNum.length() == 15 || cardNum.length() == 18) {
            if (!StringUtil.isIDNumber(cardNum)) {
                ToastManager.makeToast(context, "身份证格式错误，请重新填写");
                return true;
            }
        } else {

            ToastManager.makeToast(context, "身份证格式错误，请重新填写");
            return true;
        }
        return false;
    }


}
