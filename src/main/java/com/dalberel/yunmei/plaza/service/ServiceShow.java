package com.dalberel.yunmei.plaza.service;

import com.dalberel.yunmei.plaza.product.ProductShow;

/**
 * 商品、服务详情：与ProductShow相同（extra "id"，接口getGoodsInfo）
 */
public class ServiceShow extends ProductShow {
}
