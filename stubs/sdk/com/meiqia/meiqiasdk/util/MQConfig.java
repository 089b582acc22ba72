// Stand-in for MeiQia UI's settings (com.meiqia.meiqiasdk.util.MQConfig).
package com.meiqia.meiqiasdk.util;

import com.meiqia.meiqiasdk.controller.MQController;

public class MQConfig {

    /** Whether the chat screen shows the client's avatar. */
    public static boolean isShowClientAvatar = false;

    public static void registerController(MQController c) {
    }
}
