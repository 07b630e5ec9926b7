/*
 * Serializable advertisement model that holds only a private name.
 */
package com.dalberel.yunmei.usercenter.shop.adv;

import java.io.Serializable;

/**
 * 广告模型
 */
public class Adv implements Serializable {

    private static final long serialVersionUID = 1048205879769793602L;

    private String advName;
}
