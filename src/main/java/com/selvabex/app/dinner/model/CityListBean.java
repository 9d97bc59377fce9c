package com.selvabex.app.dinner.model;

/**
 * One city of assets/city.json: its area id, short and full name, and pinyin syllables (the
 * first one's initial is its letter in the list).
 */
public class CityListBean {
    private int id;
    private String name;
    private String fullname;
    private String[] pinyin;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullname() {
        return fullname;
    }

    public String[] getPinyin() {
        return pinyin;
    }
}
