/*
 * Declares an empty class with no fields or methods, so it carries no data.
 */
package com.selretix.teajxc.bean;

public class SpringPage {
}
