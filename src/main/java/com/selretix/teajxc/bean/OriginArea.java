/*
 * Wraps one area string, read-only here, and prints it through toString.
 */
package com.selretix.teajxc.bean;

public class OriginArea {
    private String area;

    public String getArea() {
        return area;
    }

    @Override
    public String toString() {
        return "OriginArea{" +
                "area='" + area + '\'' +
                '}';
    }
}
