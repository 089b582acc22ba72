// Stand-in for MeiQia UI's default controller (com.meiqia.meiqiasdk.controller.ControllerImpl).
package com.meiqia.meiqiasdk.controller;

import android.content.Context;

public class ControllerImpl implements MQController {

    public ControllerImpl(Context context) {
    }
}
