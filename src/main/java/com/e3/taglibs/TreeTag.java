/*
 * Renders a zTree view of the Tree object stored in the request under "#tree". getHtml writes a
 * uniquely named ul element and a script. The script defines the tree settings from the tag's
 * drag, checkbox, radio and callback attributes, serializes the tree's nodes to JSON with
 * JsonUtil, and builds the tree through reloadTree. The private parseValue substitutes
 * [treeNode:xxx] expressions with node bean properties before delegating to the inherited
 * parseValue.
 */
package com.e3.taglibs;

import com.e3.pubsub.Tree;
import com.e3.pubsub.TreeNode;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeTag extends HtmlTag {

	private static final Log log = LogFactory
			.getLog(TreeTag.class);

	private static final long serialVersionUID = 6213990922509362915L;

	/**
	 * A single counter shared by all instances and threads; incrementAndGet gives each render a
	 * distinct number even within the same millisecond.
	 */
	private static final AtomicLong TREE_ID_SEQ = new AtomicLong();

	private String nodeClick;
	/**
	 * These handler attributes are inserted into the script as raw JavaScript, such as function
	 * names, not as quoted strings.
	 */
	private boolean isDrag = false;
	private String nodeBeforeDrop;
	private String nodeAfterDrop;

	/**
	 * 是否显示复选框
	 */
	private boolean showCheckbox = false;

	public boolean isShowRadio() {
		return showRadio;
	}

	public void setShowRadio(boolean showRadio) {
		this.showRadio = showRadio;
	}

	/**
	 * 是否显示radio选项
	 */
	private boolean showRadio = false;

	public String getTreeCheckboxChange() {
		return treeCheckboxChange;
	}

	public void setTreeCheckboxChange(String treeCheckboxChange) {
		this.treeCheckboxChange = treeCheckboxChange;
	}

	/**
	 * 选中节点是否选中关联的子节点
	 */
	private boolean selectRelatNode = false;

	/**
	 * 复选框被改变时的事件
	 */
	private String treeCheckboxChange;

	public boolean getSelectRelatNode() {
		return selectRelatNode;
	}

	public void setSelectRelatNode(boolean selectRelatNode) {
		this.selectRelatNode = selectRelatNode;
	}

	public boolean getShowCheckbox() {
		return showCheckbox;
	}

	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
	}

	/**
	 * @return the isDrag
	 */
	public boolean getIsDrag() {
		return isDrag;
	}

	/**
	 * @param isDrag
	 *            the isDrag to set
	 */
	public void setIsDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	/**
	 * @return the nodeBeforeDrop
	 */
	public String getNodeBeforeDrop() {
		return nodeBeforeDrop;
	}

	/**
	 * @param nodeBeforeDrop
	 *            the nodeBeforeDrop to set
	 */
	public void setNodeBeforeDrop(String nodeBeforeDrop) {
		this.nodeBeforeDrop = nodeBeforeDrop;
	}

	/**
	 * @return the nodeAfterDrop
	 */
	public String getNodeAfterDrop() {
		return nodeAfterDrop;
	}

	/**
	 * @param nodeAfterDrop
	 *            the nodeAfterDrop to set
	 */
	public void setNodeAfterDrop(String nodeAfterDrop) {
		this.nodeAfterDrop = nodeAfterDrop;
	}

	/**
	 * @return the nodeClick
	 */
	public String getNodeClick() {
		return nodeClick;
	}

	/**
	 * @param nodeClick
	 *            the nodeClick to set
	 */
	public void setNodeClick(String nodeClick) {
		this.nodeClick = nodeClick;
	}

	@Override
	protected String getHtml() throws Exception {
		// A missing tree is logged and then rethrown, so the render both records the error and
		// fails.
		Object o = pageContext.getRequest().getAttribute("#tree");
		if (o == null) {
			try {
				throw new NullPointerException("TreeView未能找到合适对象");
			} catch (Exception ex) {
				ex.printStackTrace(LogUtil.getErrorStream(log));
				throw ex;
			}
		}
		Tree tree = (Tree) o;

		StringBuffer sb = new StringBuffer();
		
		// The millisecond and sequence suffix gives each render its own ul id. zTree and treeData are page
		// globals, however, so a later tree on the same page replaces them.
		String treeId = new StringBuilder("treeView_zTree_ul_").append(new Date().getTime())
				.append("_").append(TREE_ID_SEQ.incrementAndGet()).toString();
		sb.append("<ul id=\"").append(treeId).append("\" class=\"tree\"></ul>");
		
		sb.append("<script type=\"text/javascript\">").append("var zTree;");

		

		
		// ----- 处理拖动、点击等附加事件开始-----
		sb.append("var _treeSetting_private={showLine: true");
		
		// 拖动
		if (isDrag) {
			sb.append(",dragCopy: false")
					.append(",dragMove: true").append(",editable:true")
					.append(",edit_removeBtn:false").append(",edit_renameBtn:false");
		}

		// 复选框
		if (showCheckbox) {
			sb.append(",checkable:true");
			// selectRelatNode picks checkType "s" for both check and uncheck; otherwise both are
			// empty strings.
			if(selectRelatNode){
				sb.append(",checkType:{\"Y\":\"s\", \"N\":\"s\"}");
			}else{
				sb.append(",checkType:{\"Y\":\"\", \"N\":\"\"}");
			}
		}

		// radio选项
		if(!showCheckbox && showRadio){
			sb.append(",checkable:true");
			sb.append(",checkStyle:\"radio\",checkRadioType:\"all\"");
		}
		

		// 事件
		if (StringUtils.isNotEmpty(nodeClick)
				|| StringUtils.isNotEmpty(nodeBeforeDrop)
				|| StringUtils.isNotEmpty(nodeAfterDrop)
				|| StringUtils.isNotEmpty(treeCheckboxChange)) {
			// The callback object is added only when at least one handler is set. Each entry ends
			// with a comma and the last one is trimmed, so nodeClick="onNode" alone yields
			// callback:{click:onNode}.
			sb.append(",callback:{");

			// 点击
			if (StringUtils.isNotEmpty(nodeClick)) {
				sb.append("click:").append(nodeClick).append(",");
			}

			// 拖动前
			if (StringUtils.isNotEmpty(nodeBeforeDrop)) {
				sb.append("beforeDrop:").append(nodeBeforeDrop).append(",");
			}

			// 拖动后
			if (StringUtils.isNotEmpty(nodeAfterDrop)) {
				sb.append("drop:").append(nodeAfterDrop).append(",");
			}
			
			// 复选框事件
			if (StringUtils.isNotEmpty(treeCheckboxChange)) {
				sb.append("change:").append(treeCheckboxChange).append(",");
			}

			// 去掉末尾逗号
			sb.setLength(sb.length() - 1);
			sb.append("}");
		}

		sb.append("};");

		// ----- 处理拖动、点击等附加事件结束-----

		String treeData = JsonUtil.CommonBean2JsonTree(tree.getNodes(), true);
		sb.append("var treeData = ").append(treeData).append(";");
		// reloadTree is a page-level function, so later scripts can rebuild the tree from the same
		// settings and data.
		sb.append("function reloadTree(){zTree=$(\"#").append(treeId)
				.append("\").zTree(_treeSetting_private, treeData);}");
		sb.append("reloadTree();");
		

		sb.append("</script>");
		return sb.toString();
	}

	// 用节点属性替换[treeNode:xxx]表达式
	private String parseValue(TreeNode node, String value) throws Exception {
		// Values without both brackets are returned untouched. Bracketed values with no colon go
		// straight to the inherited parseValue.
		if (StringUtils.contains(value, "[")
				&& StringUtils.contains(value, "]")) {
			if (!StringUtils.contains(value, ":")) {
				return super.parseValue(value);
			} else {
				// Each [treeNode:name] is replaced by the node's property of that name read
				// through BeanUtils; for example, "open([treeNode:id])" on a node whose id is 7
				// becomes "open(7)" before the inherited parseValue runs.
				String[] nodeExprs = StringUtils.substringsBetween(value,
						"[treeNode:", "]");
				for (String nodeExpr : nodeExprs) {
					String _value = BeanUtils.getProperty(node, nodeExpr);
					value = StringUtils.replace(value, "[treeNode:" + nodeExpr
							+ "]", _value);
				}
				return super.parseValue(value);
			}
		} else {
			return value;
		}
	}
}
