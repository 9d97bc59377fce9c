/*
 * Seven strings parsed from a Ret through RET_TypeToken; timeStamp stays a String.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

public class DinnerDtoWxUnifiedOrderByAppResult {

    public static final TypeToken<Ret<DinnerDtoWxUnifiedOrderByAppResult>> RET_TypeToken = new TypeToken<Ret<DinnerDtoWxUnifiedOrderByAppResult>>() {
    };

    public String appId;
    public String partnerId;
    public String prepayId;
    /**
     * package is a Java keyword, so this maps the JSON key package to packageValue when reading
     * and writing.
     */
    @SerializedName(value = "package")
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
