/*
 * Static animation factory keyed by AnimationType; the private constructor prevents instances, and
 * getAnimation returns null for every type because its switch has only a default branch.
 */
package com.dalberel.yunmei.base;

import android.view.animation.Animation;

/**
 * 为activity制造动画
 */
public class AnimationMaker
{
	/**
	 * 动画类型
	 */
	public static enum AnimationType {xiang_shang_suo_hui, xiang_xia_xian_shi, yin_xing, xian_xing, dan_ru, xuan_zhuan}

	private AnimationMaker() {}
	
	public static final Animation getAnimation(final AnimationType type)
	{
		Animation a = null;
		
		switch(type)
		{
		
		default : break;
		}
		
		return a;
	}
}
