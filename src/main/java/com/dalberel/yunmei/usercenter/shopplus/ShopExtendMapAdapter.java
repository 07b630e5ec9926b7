/*
 * Flattens a JSON forest of ExtendMapNode trees into the rows a ListView shows. The constructor
 * wraps each top-level object as a root and calls init, which adds a node and recurses into
 * children below showLevel, marking their parent open. ExpandOrCollapse flips one parent's open
 * flag and rebuilds showNode from the roots with addNode, which descends only into open parents.
 * Both walks are depth-first, so a node's visible descendants always follow it directly. getView
 * renders the node at each showNode index, indented by its level.
 */
package com.dalberel.yunmei.usercenter.shopplus;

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
import com.dalberel.yunmei.usercenter.userplus.ExtendMapNode;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopExtendMapAdapter extends BaseAdapter{
	
	/**
	 * Stays null when the JSON array is null or empty, which leaves showNode empty and getCount at
	 * 0.
	 */
	private List<ExtendMapNode> roots;
	/**
	 * Visible rows in display order; adapter positions index straight into this list.
	 */
	private List<ExtendMapNode> showNode = new LinkedList<ExtendMapNode>();
	private LayoutInflater lif;
	private Context con;
	/**
	 * Only init reads this, and init runs in the constructor, so setExpandLevel changes nothing
	 * for rows already built. With the default of 1, only children whose getLevel() is 0 are
	 * opened at the start.
	 */
	private int showLevel = 1;
	
	public ShopExtendMapAdapter(Context con,JSONArray ja) {
		this.con = con;
		this.lif = LayoutInflater.from(con);
		if(ja!=null&&ja.length()>0){
			roots = new LinkedList<ExtendMapNode>();
			for(int i=0;i<ja.length();i++){
				roots.add(new ExtendMapNode(null, ja.optJSONObject(i)));
			}
			for(ExtendMapNode node : roots){
				init(node);
			}
		}
	}
	
	// shows the node and opens its descendants up to showLevel
	private void init(ExtendMapNode node){
		showNode.add(node);
		if(node.isParent()){
			for(ExtendMapNode childrenNode : node.getChildren()){
				if(childrenNode.getLevel()<showLevel){
					// The parent is flagged open only when at least one child qualifies, so a
					// parent with no child below showLevel starts collapsed and shows the closed
					// icon.
					childrenNode.getParent().setOpen(true);
					init(childrenNode);
				}
			}
		}
	}
	
	/**
	 * Unlike init, this ignores showLevel and follows the stored open flags. Collapsing a node
	 * keeps the open flags inside its subtree, so re-opening it brings back the inner rows as they
	 * were.
	 */
	private void addNode(ExtendMapNode node){
		showNode.add(node);
		if(node.isParent()&&node.isOpen()){
			for(ExtendMapNode childrenNode : node.getChildren()){
				addNode(childrenNode);
			}
		}
	}
	
	public void setExpandLevel(int level){
		this.showLevel = level;
	}
	
	/**
	 * index is a showNode position; the activity has already subtracted the header row. A leaf tap
	 * changes nothing. For a parent the whole visible list is rebuilt rather than patched, so
	 * closing one root removes all of its shown descendants at once.
	 */
	public void ExpandOrCollapse(int index){
		ExtendMapNode node = showNode.get(index);
		if(node.isParent()){
			node.setOpen(!node.isOpen());
			showNode.clear();
			if(roots!=null&&roots.size()>0){
				for(ExtendMapNode rootNode : roots){
					addNode(rootNode);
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
	public Object getItem(int i) {
		return showNode.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtendMapNode node = showNode.get(position);
		JSONObject json = node.getData();
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = lif.inflate(R.layout.extend_map_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.extend_map_item_content);
			viewHolder.extendHead = (ImageView) convertView.findViewById(R.id.extend_map_item_extendhead);
			viewHolder.toExtendHead = (ImageView) convertView.findViewById(R.id.extend_map_item_to_extendhead);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.extend_map_item_icon);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StringBuilder sb = new StringBuilder();
		// Levels are shown one-based, so a node whose getLevel() is 0 reads as level 1.
		sb.append("层级：").append(node.getLevel()+1).append("\n")
		  .append("商户名：").append(json.optString("name")).append("\n")
		  .append("时间：").append(TimeTurner.longPaseTime(json.optLong("createtime")));
		viewHolder.content.setText(sb.toString());
		
		Communication ifif = Sculptor.summonSculptor(con).getCommunication("loadImageByUrl");
		// The logo is requested even when "logourl" is empty; head_default is passed to
		// PictureLoader as the fallback image.
		PictureLoader.loadImageFromUrl(con, ifif.getUrl(), json.optString("logourl"), viewHolder.extendHead, R.drawable.head_default);
		
		if(node.isParent()){
			if(node.isOpen()){
				viewHolder.icon.setImageResource(R.drawable.down_);
			}else{
				viewHolder.icon.setImageResource(R.drawable.go);
			}
		}else{
			// Resource 0 is set for leaves so that a recycled row does not keep the previous row's
			// arrow.
			viewHolder.icon.setImageResource(0);
		}
		// The indent is 50 px per level; for example, getLevel() 2 gives 100 px of left padding.
		convertView.setPadding(node.getLevel()*50, 0, 0, 0);
		// The tag is set on every call, which lets the recycled branch above read the holder back.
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
