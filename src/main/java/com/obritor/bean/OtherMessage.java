/*
 * Carries one public read flag, false until set.
 */
package com.obritor.bean;

public class OtherMessage {
    public boolean isRead;
}
