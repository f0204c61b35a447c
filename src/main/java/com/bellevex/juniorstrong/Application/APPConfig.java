/*
 * Holds process-wide static flags that screens share.
 */
package com.bellevex.juniorstrong.Application;

/** 全局标志 */
public class APPConfig {
    public static class MESSAGE_WHOLE {
        /** 回到主页时切到赛区页 */
        public static boolean JUMP_TO_RACE_AREA = false;
    }
}
