/*
 * Value wrapper for an age text: equals and hashCode both depend only on that text. Two instances
 * with the same age, or both with a null age, therefore count as one key in a set or map.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.util.Objects;

public class TreeAge implements Serializable {
    private String age;

    public TreeAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return age;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TreeAge))
            return false;
        return Objects.equals(age, ((TreeAge) obj).age);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(age);
    }

    /**
     * Only the age text, because the list is concatenated into default product names.
     */
    @Override
    public String toString() {
        return age;
    }
}
