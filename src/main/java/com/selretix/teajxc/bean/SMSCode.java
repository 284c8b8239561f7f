/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.selretix.teajxc.bean;

public class SMSCode {
}
