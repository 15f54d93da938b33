package com.cyrotec.bean;

/**
 * Held by the baby-info screen; it carries no data of its own.
 */
public class BabyBean {
}
