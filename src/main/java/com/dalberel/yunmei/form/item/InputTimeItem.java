/*
 * Shows a titled time row with a display TextView and a separately stored value string. getValue
 * returns that stored value only when the displayed text is non-empty; otherwise TimeRuler.check
 * shows a toast and getValue returns null. setValue writes the stored value while setContent
 * writes the displayed text, so a caller needs both to get a non-null result. Edit toggling,
 * clicks and activity results have no effect here. Click toggling only shows or hides the icon and
 * sets whether the row can be clicked.
 */
package com.dalberel.yunmei.form.item;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;

/**
 * 时间输入控件
 */
public class InputTimeItem extends Item
{
    private Activity activity;
    
    private TextView title;
    private TextView content;
    private ImageView icon;
    private View root;
    
    /**
     * Separate from the displayed text: setValue writes here, while setContent and getContent use
     * the TextView.
     */
    private String value;
    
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
    public InputTimeItem(Activity context, String title, TimeRuler ruler)
    {
        // initView needs titleName and ruler, which the superclass constructor stores first.
        super(context.getBaseContext(), title, ruler);
        
        initView();
    }
    
    @Override
    public void enableEdit()
    {
        
    }
    
    @Override
    public void disableEdit()
    {
        
    }
    
    @Override
    public void enableItemClick()
    {
        icon.setVisibility(View.VISIBLE);
        root.setClickable(true);
    }
    
    @Override
    public void disableItemClick()
    {
        icon.setVisibility(View.INVISIBLE);
        root.setClickable(false);
    }
    
    @Override
    public void onClick(View v)
    {
    }
    
    @Override
    public void setValue(String value)
    {
        this.value = value;
    }
    
    @Override
    public String getValue()
    {
        // The check reads the displayed text, not value. For example, after setContent("08:00")
        // with no setValue call, the check passes but null is still returned, because value is
        // unset.
        return ruler.check(this, content) ? value : null;
    }
    
    @Override
    public String getContent()
    {
        return content.getText().toString();
    }
    
    @Override
    public void setContent(String content)
    {
        this.content.setText(content);
    }
    
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data)
    {}
    
    private void initView()
    {
        root = LayoutInflater.from(getContext()).inflate(
                R.layout.form_item_input_info, null);
        
        title = (TextView)root.findViewById(R.id.form_input_time_title);
        content = (TextView)root.findViewById(R.id.form_input_time_content);
        icon = (ImageView)root.findViewById(R.id.form_input_time_icon);
        
        title.setText(titleName);
        
        // TimeRuler.format does nothing, so the content view keeps its layout defaults.
        ruler.format(content);
        
        // Row clicks reach this item's onClick, which is empty.
        root.setOnClickListener(this);
    }
    
    public static class TimeRuler implements Ruler
    {
        /**
         * Empty by default; the item never reads it, since initView sets no hint.
         */
        private String description = "";
        
        public TimeRuler()
        {
        }
        
        public TimeRuler(String description)
        {
            this.description = description;
        }
        
        @Override
        public void format(View view)
        {
        }
        
        @Override
        public String getDescription()
        {
            return description;
        }
        
        @Override
        public boolean check(Item item, Object object)
        {
            boolean result = false;
            
            TextView textView = (TextView)object;
            String content = textView.getText().toString();
            
            // Only emptiness is tested, so any non-empty text, whatever its format, passes.
            if ("".equals(content))
            {
                ToastMaker.showLong(item.getContext(), item.getTitle() + "未选择！");
            }
            else
            {
                result = true;
            }
            
            return result;
        }
    }
}
