/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.bellevex.juniorstrong.bean;

public class PersonalSecondBean {
}
