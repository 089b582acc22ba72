// Stand-in for MeiQia's chat message (com.meiqia.core.bean.MQMessage); the code reads none of its members.
package com.meiqia.core.bean;

public class MQMessage {
}
