// Stand-in for com.an.cityselect City: the list holder the app hands to the picker (the picker keeps its own list).
package com.an.cityselect;

import java.io.Serializable;

public class City implements Serializable {
}
