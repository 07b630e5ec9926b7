/*
 * Turns a JSON array of referral trees into a flat, indented list for a ListView. The constructor
 * wraps each array element in an ExtendMapNode root, and init walks them depth first into
 * showNode, opening children below showLevel. ExpandOrCollapse flips one node's open flag and
 * rebuilds showNode from the roots with addNode, which descends only into open nodes. getView
 * reads each visible node's JSON for level, name, time and portrait, and indents the row by depth.
 */
package com.dalberel.yunmei.usercenter.userplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.PictureLoader;
import com.lanritor.android.application.support.utils.TimeTurner;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.Sculptor;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户推广关系树适配器
 */
public class UserExtendMapAdapter extends BaseAdapter{
	/**
	 * Visible nodes in display order; every adapter position indexes into this list, so it must be
	 * rebuilt after any open flag changes.
	 */
	private List<ExtendMapNode> showNode = new LinkedList<ExtendMapNode>();
	/**
	 * Depth limit for the first expansion; only init reads it, and init runs only in the
	 * constructor, so setting it later does not change the rows already built.
	 */
	private int showLevel = 1;
	private Context con;
	/**
	 * Top-level nodes, left null when the array is null or empty; showNode then stays empty and
	 * getCount returns 0.
	 */
	private List<ExtendMapNode> roots ;
	private LayoutInflater lif ;

	public UserExtendMapAdapter(Context context, JSONArray ja) {
		con = context;
		lif =  LayoutInflater.from(context);
		if(ja != null && ja.length() > 0){
			roots = new LinkedList<ExtendMapNode>();
			for(int i = 0 ; i < ja.length() ; i++){
				roots.add(new ExtendMapNode(null,ja.optJSONObject(i)));
			}
			for (ExtendMapNode node : roots) {
				init(node);  
			}  
		}
	}
	
	/**
	 * Pre-order walk: a node is added before its children, so a parent always sits directly above
	 * its subtree. A child is followed only when its level is under showLevel, and its parent is
	 * then marked open so later rebuilds keep it expanded.
	 */
	private void init(ExtendMapNode node) {  
        showNode.add(node); 
        
        if (node.isParent()) {
    		for(ExtendMapNode child : node.getChildren()){
    			if(child.getLevel() < showLevel){
    				child.getParent().setOpen(true);
    				init(child);  
    			}
    		}
        }
	}
	
	/**
	 * Same pre-order walk as init, but each node's open flag decides the descent instead of
	 * showLevel.
	 */
	private void addNode(ExtendMapNode node) {  
        showNode.add(node); 
        
        if (node.isParent() && node.isOpen()) {
    		for(ExtendMapNode child : node.getChildren()){
				addNode(child);  
    		}
        }
	}
	
	public void setExpandLevel(int level){
		this.showLevel = level;
	}
	
	public void ExpandOrCollapse(int position) {
		ExtendMapNode node = showNode.get(position);
		if (node.isParent()){
			node.setOpen(!node.isOpen());
			// Rebuilt from scratch rather than inserting or removing a subtree, so every position
			// below the toggled row shifts to match.
			showNode.clear();
			if(roots != null && roots.size() > 0){
				for (ExtendMapNode node_ : roots) {
					addNode(node_);  
				}
			}
			
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return showNode.size();
	}

	@Override
	public Object getItem(int position) {
		return showNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtendMapNode node = showNode.get(position);
		JSONObject json = node.getData();
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView =lif.inflate(R.layout.extend_map_item,null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.extend_map_item_content);
			viewHolder.extendHead = (ImageView) convertView.findViewById(R.id.extend_map_item_extendhead);
			viewHolder.toExtendHead = (ImageView) convertView.findViewById(R.id.extend_map_item_to_extendhead);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.extend_map_item_icon);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Level is shown one-based: a node whose getLevel() is 0 reads as 层级：1.
		viewHolder.content.setText("层级："+(node.getLevel() + 1)+"\n用户名："+json.optString("name")+"\n时间："+TimeTurner.longPaseTime(json.optLong("createtime")));
		
		ImageView image = viewHolder.extendHead;
		String headUrl = json.optString("portraiturl");
		if(headUrl != null && !"".equals(headUrl)){
			Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
			PictureLoader.loadImageFromUrl(con, ifif.getUrl(), headUrl,image, R.drawable.head_default);
		} else {
			image.setImageResource(R.drawable.head_default);
		}
		
		// Cleared first because a recycled row may still carry the arrow from another node; only
		// closed parents get it.
		viewHolder.icon.setImageResource(0);
		if (node.isParent() && !node.isOpen()) {
			viewHolder.icon.setImageResource(R.drawable.go);
		}
		
		// Indent of 50 px per level, e.g. level 2 gives 100 px of left padding.
		convertView.setPadding(node.getLevel()*50, 0, 0, 0);

		// Stored on every call so that a recycled view hands its holder back through getTag.
		convertView.setTag(viewHolder);
		return convertView;
	}

	public static class ViewHolder {
		public TextView content;
		public ImageView extendHead;
		public ImageView toExtendHead;
		public ImageView icon;
	}
}
