/*
 * Copies map values into the bean's String fields whose names match the keys, converting each
 * value with String.valueOf. Only fields declared on the bean's own class are visited, not
 * inherited ones. Non-String fields and missing or null values stay unchanged.
 */
package com.bellevex.juniorstrong.Utils;

import java.lang.reflect.Field;
import java.util.Map;

/** 把 Map 的值按同名字段（String）写入 bean */
public class Map2BeanUtil {
    public static void map2Bean(Map<?, ?> map, Object bean) {
        for (Field field : bean.getClass().getDeclaredFields()) {
            Object value = map.get(field.getName());
            if (value == null || field.getType() != String.class) {
                continue;
            }
            // Needed because the target fields are usually private.
            field.setAccessible(true);
            try {
                field.set(bean, String.valueOf(value));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
