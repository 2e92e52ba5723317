// Stand-in for the Baidu statistics SDK (mobstat), which no registry serves: when logs would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
