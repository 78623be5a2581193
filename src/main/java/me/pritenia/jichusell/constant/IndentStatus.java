/*
 * Maps order status codes 0 to 5 to display labels, both by map key and by list position.
 */
package me.pritenia.jichusell.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndentStatus {
    public static int INDENT_STATE_CANCEL = 0;
    public static int INDENT_STATE_WAIT_PAY = 1;
    public static int INDENT_STATE_WAIT_SEND = 2;
    public static int INDENT_STATE_WAIT_COMMENT = 3;
    public static int INDENT_STATE_WAIT_OVER = 4;
    public static int INDENT_STATE_RETURN = 5;
    /**
     * key是status
     * value是对应的含义
     */
    public static Map<Integer, String> map = new HashMap<>();
    /**
     * statusList is indexed by status value, so its order must match the constants 0 to 5 and stay
     * in step with map.
     */
    public static List<String> statusList = new ArrayList<String>();

    static {
        // Keys are the status constants, so map.get(INDENT_STATE_WAIT_SEND) returns the label
        // stored for 2.
        map.put(INDENT_STATE_CANCEL, "已取消");
        map.put(INDENT_STATE_WAIT_PAY, "待支付");
        map.put(INDENT_STATE_WAIT_SEND, "待配送");
        map.put(INDENT_STATE_WAIT_COMMENT, "待评论");
        map.put(INDENT_STATE_WAIT_OVER, "已完成");
        map.put(INDENT_STATE_RETURN, "退货");

        // Labels are added in status order, so statusList.get(s) gives the same label as
        // map.get(s) for 0 to 5. An unknown code throws IndexOutOfBoundsException here but gets
        // null from the map.
        statusList.add("已取消");
        statusList.add("待支付");
        statusList.add("待配送");
        statusList.add("待评论");
        statusList.add("已完成");
        statusList.add("退货");

    }
}
