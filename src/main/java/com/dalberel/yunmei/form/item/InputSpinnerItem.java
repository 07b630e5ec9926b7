/*
 * Shows a titled drop-down form row whose stored value is the zero-based index of the selected
 * entry, held as a string. The constructor inflates the layout and passes the Spinner to the
 * ruler's format. For a SpinnerRuler, format installs an adapter over the entry list and a
 * selection listener. That listener writes the index into value and notifies an
 * ItemChangeListener. getValue and getContent both return that stored string. setValue and
 * setContent only overwrite it and do not move the spinner's selection.
 */
package com.dalberel.yunmei.form.item;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalberel.yunmei.R;

import java.util.List;

public class InputSpinnerItem extends Item
{
    private TextView title;
    private Spinner content;
    private ImageView icon;
    private View root;
    
    /**
     * Null until the spinner reports a selection or setValue/setContent is called; holds an index
     * string such as "0", not the entry text.
     */
    private String value;
    
    public InputSpinnerItem(Activity context, String title, Ruler ruler)
    {
        // initView must run after the superclass constructor has stored titleName and ruler, since
        // it reads both.
        super(context.getBaseContext(), title, ruler);
        
        initView();
    }
    
    @Override
    public void enableEdit()
    {}
    
    @Override
    public void disableEdit()
    {}
    
    /**
     * Click toggling acts on the Spinner itself rather than the row; the edit toggles above do
     * nothing for this item.
     */
    @Override
    public void enableItemClick()
    {
        icon.setVisibility(View.VISIBLE);
        content.setClickable(true);
    }
    
    @Override
    public void disableItemClick()
    {
        icon.setVisibility(View.INVISIBLE);
        content.setClickable(false);
    }
    
    @Override
    public void setValue(String value)
    {
        this.value = value;
    }
    
    @Override
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String getContent()
    {
        return value;
    }
    
    @Override
    public void setContent(String content)
    {
        this.value = content;
    }
    
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data)
    {}
    
    @Override
    public void onClick(View v)
    {}
    
    /**
     * The layout is inflated with a null parent, so the returned view is not attached to any
     * container here.
     */
    private void initView()
    {
        root = LayoutInflater.from(getContext()).inflate(R.layout.form_item_input_spinner,
                null);
        
        title = (TextView)root.findViewById(R.id.form_input_spinner_title);
        content = (Spinner)root.findViewById(R.id.form_input_spinner_content);
        icon = (ImageView)root.findViewById(R.id.form_input_spinner_icon);
        
        title.setText(titleName);
        
        // Fills the spinner's entries and attaches its selection listener; a SpinnerRuler built
        // with the no-argument constructor has a null entry list and listener.
        ruler.format(content);
    }
    
    /**
     * Non-static inner class, so it can only be created through an InputSpinnerItem instance;
     * value and item inside it refer to that enclosing instance.
     */
    public class SpinnerRuler implements Ruler
    {
        private String description = "";
        private List<String> spinnerShow;
        private ItemChangeListener listener;
        
        /**
         * 构造函数
         */
        public SpinnerRuler()
        {}
        
        /**
         * 构造函数
         * 
         * @param description
         *            检查说明
         */
        public SpinnerRuler(String description, List<String> spinnerShow, ItemChangeListener listener)
        {
            this.description = description;
            this.spinnerShow = spinnerShow;
            this.listener = listener;
        }
        
        @Override
        public void format(View view)
        {
            Spinner spinner = (Spinner)view;
            
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    view.getContext(), android.R.layout.simple_spinner_item, spinnerShow);
            spinnerAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            
            spinner.setOnItemSelectedListener(
                    new android.widget.AdapterView.OnItemSelectedListener()
                    {
                        
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                int position, long id)
                        {
                            // The position is zero-based, so choosing the third entry stores "2".
                            value = String.valueOf(position);
                            
                            // Requires a non-null listener, which only the three-argument
                            // constructor sets; item is the enclosing item's self-reference from
                            // Item.
                            listener.itemChange(item);
                            parent.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {
                            parent.setVisibility(View.VISIBLE);
                        }
                    });
        }
        
        @Override
        public String getDescription()
        {
            return description;
        }
        
        @Override
        public boolean check(Item item, Object object)
        {
            // Accepts every input, so validation never blocks this item.
            return true;
        }
    }
}
