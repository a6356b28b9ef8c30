package com.rallefen.framework.encrypt;

/**
 * 交给本地方法Nadd.naddd的加密对象; Java代码只创建它并传入
 */
public class DesUtils {
}
