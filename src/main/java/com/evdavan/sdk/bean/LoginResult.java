package com.evdavan.sdk.bean;

/** The outcome of a login attempt, handed on where an ApiResult goes. */
public class LoginResult<T> extends ApiResult<T> {
}
