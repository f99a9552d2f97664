package com.e3.pubsub;

import java.util.List;

/**
 * 树结点表示类
 */
public abstract class TreeNode {
	/**
	 * 获取节点的树标识
	 * 
	 * @return
	 */
	public abstract String getTreeId();

	/**
	 * 获取父节点标识
	 * 
	 * @return
	 */
	public abstract String getParentId();

	/**
	 * 树的显示名称
	 * 
	 * @return
	 */
	public abstract String getTreeName();

	/**
	 * 设置孩子节点
	 * 
	 * @param children
	 *            孩子节点
	 */
	public abstract void setChildren(List<? extends TreeNode> children);

	/**
	 * 获取孩子节点
	 * 
	 * @return 孩子节点
	 */
	public abstract List<? extends TreeNode> getChildren();
}
