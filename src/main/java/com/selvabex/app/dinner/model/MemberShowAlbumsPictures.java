/*
 * One picture entry with an id, a title and a picture string.
 */
package com.selvabex.app.dinner.model;

import java.io.Serializable;

public class MemberShowAlbumsPictures implements Serializable {
    public int picture_id;
    public String title;
    public String picture;
}
