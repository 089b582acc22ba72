// Stand-in for MeiQia UI's controller type (com.meiqia.meiqiasdk.controller.MQController).
package com.meiqia.meiqiasdk.controller;

public interface MQController {
}
