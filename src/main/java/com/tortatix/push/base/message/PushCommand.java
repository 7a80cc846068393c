/*
 * Immutable value holding one push result, built only through its Builder and read through
 * getters.
 */
package com.tortatix.push.base.message;

/**
 * 推送结果指令：code 200 成功 / 400 失败，resultCode 为厂商结果码（华为 token 为 2021），content 为 token 或错误信息
 */
public class PushCommand {
    private final int code;
    private final int resultCode;
    private final String content;

    /**
     * Copies the builder's fields, so changing the builder after build() leaves this command as it
     * was.
     */
    private PushCommand(Builder builder) {
        this.code = builder.code;
        this.resultCode = builder.resultCode;
        this.content = builder.content;
    }

    public int getCode() {
        return code;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Content is quoted even when null, e.g. PushCommand{code=200, resultCode=0,
        // content='null'}.
        return "PushCommand{" +
                "code=" + code +
                ", resultCode=" + resultCode +
                ", content='" + content + '\'' +
                '}';
    }

    /**
     * Unset fields keep Java defaults, code and resultCode 0 and content null, the same values
     * CommandParser gives for missing extras.
     */
    public static class Builder {
        private int code;
        private int resultCode;
        private String content;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * A builder can build several commands; each one copies the fields as they stand at that
         * moment.
         */
        public PushCommand build() {
            return new PushCommand(this);
        }
    }
}
