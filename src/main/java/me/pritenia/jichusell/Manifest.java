/*
 * Declares one custom permission name as a string constant.
 */
package me.pritenia.jichusell;

public final class Manifest {
    public static final class permission {
        public static final String broadcastreceiver="getui.permission.GetuiService.me.pritenia.jichusell.broadcastreceiver";
    }
}
