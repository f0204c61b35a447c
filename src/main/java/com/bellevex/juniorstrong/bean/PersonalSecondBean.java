package com.bellevex.juniorstrong.bean;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class PersonalSecondBean {
}
