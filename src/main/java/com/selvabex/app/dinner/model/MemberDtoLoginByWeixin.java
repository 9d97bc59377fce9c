/*
 * Four fields with no Gson token; expires_in is an int.
 */
package com.selvabex.app.dinner.model;

public class MemberDtoLoginByWeixin {
    public String access_token;
    public int expires_in;
    public String openid;
    public String refresh_token;
}
