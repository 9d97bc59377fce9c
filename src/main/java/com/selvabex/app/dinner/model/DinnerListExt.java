/*
 * Holds two lists, MemberDto famous and DinnerListExtFo focus, parsed together from a single Ret
 * through RET_TypeToken.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.util.List;

public class DinnerListExt {

    public static final TypeToken<Ret<DinnerListExt>> RET_TypeToken = new TypeToken<Ret<DinnerListExt>>() {
    };

    public List<MemberDto> famous;
    public List<DinnerListExtFo> focus;

}
