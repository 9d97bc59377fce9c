/*
 * Two strings per image; RET_TypeToken wraps a List inside Ret rather than a RetList, so the
 * reply's data is read as a plain list.
 */
package com.selvabex.app.dinner.model;

import com.google.gson.reflect.TypeToken;
import com.selvabex.app.dinner.api.Ret;

import java.util.List;

public class ServiceDtoUploadImage {

    public static final TypeToken<Ret<List<ServiceDtoUploadImage>>> RET_TypeToken = new TypeToken<Ret<List<ServiceDtoUploadImage>>>() {
    };

    public String thumb;
    public String original;

}
