/*
 * Holds twenty-two lists of CityListBean, one per single-letter field, each reached through its
 * own get and set pair with no other logic. The accessors only read or replace the field
 * reference, so a caller that changes a returned list changes the bean's list too. Every list
 * stays null until it is set or filled from JSON. No field exists for i, o, u or v.
 */
package com.selvabex.app.dinner.model;

import java.util.List;

/**
 * There is no constructor or method besides the accessors, so the default no-argument constructor
 * serves any reflection-based mapper, and no list is created up front.
 */
public class CityBean {

    // Field names are the JSON keys: cities grouped by initial letter

    private List<CityListBean> b;
    private List<CityListBean> c;
    private List<CityListBean> l;
    private List<CityListBean> d;
    private List<CityListBean> y;
    private List<CityListBean> j;
    private List<CityListBean> w;
    private List<CityListBean> e;
    private List<CityListBean> a;
    private List<CityListBean> f;
    private List<CityListBean> p;
    private List<CityListBean> m;
    private List<CityListBean> n;
    private List<CityListBean> g;
    private List<CityListBean> k;
    private List<CityListBean> r;
    private List<CityListBean> s;
    private List<CityListBean> t;
    private List<CityListBean> h;
    private List<CityListBean> x;
    private List<CityListBean> z;
    private List<CityListBean> q;

    /**
     * Returns the stored reference itself, not a copy; it is null if setS was never called and no
     * s key was read.
     */
    public List<CityListBean> getS() {
        return s;
    }

    /**
     * Keeps the given list as is, null included, so later edits to that list by the caller show
     * through getS.
     */
    public void setS(List<CityListBean> s) {
        this.s = s;
    }

    public List<CityListBean> getR() {
        return r;
    }

    public void setR(List<CityListBean> r) {
        this.r = r;
    }

    public List<CityListBean> getQ() {
        return q;
    }

    public void setQ(List<CityListBean> q) {
        this.q = q;
    }

    public List<CityListBean> getT() {
        return t;
    }

    public void setT(List<CityListBean> t) {
        this.t = t;
    }

    public List<CityListBean> getH() {
        return h;
    }

    public void setH(List<CityListBean> h) {
        this.h = h;
    }

    public List<CityListBean> getX() {
        return x;
    }

    public void setX(List<CityListBean> x) {
        this.x = x;
    }

    public List<CityListBean> getB() {
        return b;
    }

    public void setB(List<CityListBean> b) {
        this.b = b;
    }

    public List<CityListBean> getZ() {
        return z;
    }

    public void setZ(List<CityListBean> z) {
        this.z = z;
    }

    public List<CityListBean> getL() {
        return l;
    }

    public void setL(List<CityListBean> l) {
        this.l = l;
    }

    public List<CityListBean> getC() {
        return c;
    }

    public void setC(List<CityListBean> c) {
        this.c = c;
    }

    public List<CityListBean> getD() {
        return d;
    }

    public void setD(List<CityListBean> d) {
        this.d = d;
    }

    public List<CityListBean> getY() {
        return y;
    }

    public void setY(List<CityListBean> y) {
        this.y = y;
    }

    public List<CityListBean> getJ() {
        return j;
    }

    public void setJ(List<CityListBean> j) {
        this.j = j;
    }

    public List<CityListBean> getW() {
        return w;
    }

    public void setW(List<CityListBean> w) {
        this.w = w;
    }

    public List<CityListBean> getE() {
        return e;
    }

    public void setE(List<CityListBean> e) {
        this.e = e;
    }

    public List<CityListBean> getA() {
        return a;
    }

    public void setA(List<CityListBean> a) {
        this.a = a;
    }

    public List<CityListBean> getF() {
        return f;
    }

    public void setF(List<CityListBean> f) {
        this.f = f;
    }

    public List<CityListBean> getP() {
        return p;
    }

    public void setP(List<CityListBean> p) {
        this.p = p;
    }

    public List<CityListBean> getM() {
        return m;
    }

    public void setM(List<CityListBean> m) {
        this.m = m;
    }

    public List<CityListBean> getN() {
        return n;
    }

    public void setN(List<CityListBean> n) {
        this.n = n;
    }

    public List<CityListBean> getG() {
        return g;
    }

    public void setG(List<CityListBean> g) {
        this.g = g;
    }

    public List<CityListBean> getK() {
        return k;
    }

    /**
     * Like every setter here, it replaces the whole list; no method on the bean appends a single
     * CityListBean.
     */
    public void setK(List<CityListBean> k) {
        this.k = k;
    }

}
