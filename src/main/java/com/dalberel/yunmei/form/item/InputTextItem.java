/*
 * Provides a titled text-entry form row whose value is returned only when the text passes its
 * TextRuler's length and emptiness checks. The constructor inflates the layout, uses the ruler's
 * description as the hint and applies the ruler's input type. It registers the item as the row's
 * click listener and starts in edit mode. Edit mode and row-click mode exclude each other. In
 * click mode, a tap launches the ruler's chooser intent for a result, and activityResult copies
 * the returned "value" extra into the field.
 */
package com.dalberel.yunmei.form.item;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.utils.ToastMaker;
import com.dalberel.yunmei.R;

/**
 * 文本输入控件
 */
public class InputTextItem extends Item
{
    /**
     * Kept so onClick can start the chooser activity for a result; the superclass only receives
     * the base context.
     */
    private Activity activity;
    
    private TextView title;
    protected EditText content;
    private ImageView icon;
    private View root;
    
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
    public InputTextItem(Activity context, String title, TextRuler ruler)
    {
        super(context.getBaseContext(), title, ruler);
        activity = context;
        
        initView();
    }
    
    @Override
    public String getValue()
    {
        // Returns null when check fails, and check has already shown a toast; e.g. with min 1 and
        // max 5, "abcdef" (length 6) yields a length toast and null.
        return ruler.check(this, content) ? content.getText().toString() : null;
    }
    
    @Override
    public void setValue(String value)
    {
        content.setText(value);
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
    
    /**
     * Makes the text focusable and hides the icon while making the row unclickable; disableEdit
     * does the reverse, matching the contract documented on Item.
     */
    @Override
    public void enableEdit()
    {
        content.setFocusable(true);
        disableItemClick();
    }
    
    @Override
    public void disableEdit()
    {
        content.setFocusable(false);
        enableItemClick();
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
        // The cast holds because the constructor only accepts a TextRuler; the result comes back
        // through activityResult under REQUEST_CODE.
        activity.startActivityForResult(((TextRuler)ruler).getChooseIntent(),
                Item.REQUEST_CODE);
    }
    
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        // The text is replaced whatever the requestCode and resultCode are; data must be non-null
        // and carry the "value" string extra.
        content.setText(data.getStringExtra("value"));
    }
    
    private void initView()
    {
        root = LayoutInflater.from(getContext()).inflate(R.layout.form_item_input_text,
                null);
        
        title = (TextView)root.findViewById(R.id.form_input_text_title);
        content = (EditText)root.findViewById(R.id.form_input_text_content);
        icon = (ImageView)root.findViewById(R.id.form_input_text_icon);
        
        title.setText(titleName);
        content.setHint(ruler.getDescription());
        
        // Must come after content is found, since format casts the view to EditText to set its
        // input type.
        ruler.format(content);
        
        root.setOnClickListener(this);
        
        // The item therefore starts focusable and typeable, with the icon hidden and the row not
        // clickable.
        enableEdit();
    }

    /**
     * 简单检查工具
     */
    public static class TextRuler implements Ruler
    {
        private Intent chooseIntent;
        private String description = "";
        private int inputType = 0;
        /**
         * With the no-argument constructor the bounds 0 and Integer.MAX_VALUE accept any length,
         * so only the emptiness test can reject.
         */
        private int maxInputLength = Integer.MAX_VALUE;
        private int minInputLength = 0;
        
        /**
         * 构造函数
         */
        public TextRuler()
        {}
        
        /**
         * 构造函数
         * 
         * @param description
         *            检查说明
         * @param inputType
         *            输入类型
         * @param maxInputLength
         *            最大输入长度
         * @param minInputLength
         *            最小输入长度
         */
        public TextRuler(Intent chooseIntent, String description, int inputType,
                int maxInputLength, int minInputLength)
        {
            this.chooseIntent = chooseIntent;
            
            this.description = description;
            this.inputType = inputType;
            this.maxInputLength = maxInputLength;
            this.minInputLength = minInputLength;
        }
        
        public Intent getChooseIntent()
        {
            return chooseIntent;
        }
        
        @Override
        public void format(View view)
        {
            EditText editText = (EditText)view;
            editText.setInputType(inputType);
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
            
            EditText editText = (EditText)object;
            String content = editText.getText().toString();
            
            // The length range is tested before emptiness, so an empty string reaches the "not
            // entered" toast only when minInputLength is 0 or less. For example, with min 0, ""
            // passes the range and then fails as empty.
            if (content.length() < minInputLength || content.length() > maxInputLength)
            {
                ToastMaker.showLong(item.getContext(),
                        item.getTitle() + "的输入长度不正确！");
            }
            else
            {
                if ("".equals(content))
                {
                    ToastMaker.showLong(item.getContext(), item.getTitle() + "未输入！");
                }
                else
                {
                    result = true;
                }
            }
            
            return result;
        }
    }
}
