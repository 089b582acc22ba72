package com.lantelor.toylite.helper;

/**
 * Class: AnchorHelper
 * Description: 锚点的辅助类
 */
public class AnchorHelper {
}
