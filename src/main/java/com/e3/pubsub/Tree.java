package com.e3.pubsub;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 树: the root nodes of a tree for the page; the tree is kept in the request as "#tree", where
 * TreeTag renders it.
 */
public class Tree {

	private static final String REQUEST_KEY = "#tree";

	private List<? extends TreeNode> nodes = new ArrayList<TreeNode>();

	public Tree(HttpServletRequest request) {
		request.setAttribute(REQUEST_KEY, this);
	}

	public void setTreeNodes(List<? extends TreeNode> nodes) {
		this.nodes = nodes;
	}

	/** The root nodes. */
	public List<? extends TreeNode> getNodes() {
		return nodes;
	}
}
