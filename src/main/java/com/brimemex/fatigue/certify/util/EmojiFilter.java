/*
 * Scans text one code point at a time and returns true at the first character that falls in the
 * listed ranges.
 */
package com.brimemex.fatigue.certify.util;

/**
 * 判断输入中是否含有emoji表情
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            // Stepping by charCount keeps a surrogate pair together. For example, with "a"
            // followed by U+1F600, the second step reads U+1F600, which is at least 0x10000.
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * 辅助平面字符（多数emoji）、杂项符号与装饰符号、变体选择符和零宽连接符
     */
    private static boolean isEmoji(int codePoint) {
        // Every supplementary-plane character matches, not only emoji.
        return codePoint >= 0x10000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0xFE0F
                || codePoint == 0x200D;
    }
}
