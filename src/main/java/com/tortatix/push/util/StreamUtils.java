/*
 * Reads an input stream to its end and decodes the bytes as UTF-8 text.
 */
package com.tortatix.push.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public class StreamUtils {

    /**
     * 读出整个流（UTF-8），读完后关闭流
     */
    public static String readString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // 4096-byte reads still decodes whole.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // The finally block closes the stream even when a read throws; the caller must not use
            // it afterwards.
            inputStream.close();
        }
    }
}
