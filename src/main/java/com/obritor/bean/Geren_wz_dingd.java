package com.obritor.bean;

/**
 * An order of the after-sale detail screen; the screen only declares a list of it.
 */
public class Geren_wz_dingd
{
}
