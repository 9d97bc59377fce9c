/*
 * Four string fields that MemberDto inherits; all start null.
 */
package com.selvabex.app.dinner.model;

import java.io.Serializable;

public class MemberDtoEdit implements Serializable {

    public String real_name;
    public String corp_name;
    public String job_title;
    public String face;
}
