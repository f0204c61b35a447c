/*
 * Response holder with a status, an error text and a list of string maps; having no setters or
 * constructor, it is filled by field-level deserialization.
 */
package com.bellevex.juniorstrong.Utils;

import java.util.List;
import java.util.Map;

public class BaseInforList {
    private String status;
    private String error;
    private List<Map<String, String>> data;

    public String getStatus() { return status; }
    public String getError() { return error; }
    public List<Map<String, String>> getData() { return data; }
}
