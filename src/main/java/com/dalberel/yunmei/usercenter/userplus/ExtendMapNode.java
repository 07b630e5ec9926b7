/*
 * Builds a tree of nodes from nested JSON objects, each keeping its JSON, its parent, its depth
 * and an open flag. The constructor recurses through each "children" array, so building the root
 * builds the whole tree.
 */
package com.dalberel.yunmei.usercenter.userplus;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是程序实现单元 推荐图谱节点
 */
public class ExtendMapNode {

	private int level;
	private List<ExtendMapNode> children;
	private ExtendMapNode parent;
	private boolean isOpen;
	private JSONObject data;

	/**
	 * Level is the parent's level plus one, so a root given a null parent is level 0 and its
	 * direct children are level 1.
	 */
	public ExtendMapNode(ExtendMapNode parent, JSONObject node) {
		this.parent = parent;
		if (parent == null) {
			level = 0;
		} else {
			level = parent.getLevel() + 1;
		}

		this.isOpen = false;

		this.data = node;
		init(node);
	}

	private void init(JSONObject node) {
		// Children stays null when the key is missing, is not an array, or is an empty array, and
		// that null is what makes isParent return false.
		if (node.has("children")) {
			JSONArray jchildren = node.optJSONArray("children");
			if ((jchildren != null) && (jchildren.length() > 0)) {
				children = new LinkedList<ExtendMapNode>();
				for (int i = 0; i < jchildren.length(); i++) {
					children.add(new ExtendMapNode(this, jchildren
							.optJSONObject(i)));
				}
			}
		}
	}

	public int getLevel() {
		return level;
	}

	public boolean isParent() {
		return !(children == null);
	}

	public ExtendMapNode getParent() {
		return parent;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject node) {
		this.data = node;
	}

	public List<ExtendMapNode> getChildren() {
		return children;
	}
}
