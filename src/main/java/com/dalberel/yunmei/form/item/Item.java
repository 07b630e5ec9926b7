package com.dalberel.yunmei.form.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 表单控件
 */
public abstract class Item extends View implements View.OnClickListener
{
    public static final int REQUEST_CODE = 0x1010;

    protected String titleName;
    protected Ruler ruler;

    protected Item item = this;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param title
     *            标题
     * @param ruler
     *            检查工具
     */
    public Item(Context context, String title, Ruler ruler)
    {
        super(context);

        this.titleName = title;
        this.ruler = ruler;
    }

    /**
     * 启用编辑功能,处于启用编辑功能状态，控件不启用点击事件
     */
    public abstract void enableEdit();

    /**
     * 禁用编辑功能,处于禁用编辑功能状态，控件启用点击事件
     */
    public abstract void disableEdit();

    /**
     * 开启控件点击功能
     */
    public abstract void enableItemClick();

    /**
     * 关闭控件点击功能
     */
    public abstract void disableItemClick();

    /**
     * 获取控件按照检查规则检查转化后的值
     * 
     * @return 按照检查规则检查转化后的值
     */
    public abstract String getValue();

    /**
     * 设置控件的值
     * 
     * @param value
     */
    public abstract void setValue(String value);

    /**
     * 获取控件当前的值
     * 
     * @return 控件当前的值
     */
    public abstract String getContent();
    
    /**
     * 设置控件当前的值
     * 
     * @param content
     *            控件当前的值
     */
    public abstract void setContent(String content);

    public String getTitle()
    {
        return titleName;
    }

    public abstract void activityResult(int requestCode, int resultCode, Intent data);

    /**
     * 检查工具
     */
    public interface Ruler
    {
        /**
         * 格式化
         * 
         * @param view
         */
        void format(View view);

        /**
         * 获取检查说明
         * 
         * @return 检查说明
         */
        String getDescription();

        /**
         * 检查
         * 
         * @param item
         * @param object
         * @return 检查结果
         */
        boolean check(Item item, Object object);
    }

    /**
     * 更改
     */
    public interface ItemChangeListener
    {
        void itemChange(Item item);
    }
}
