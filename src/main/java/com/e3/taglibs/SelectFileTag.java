/*
 * Emits a file-picker button plus the client script that lists the chosen files under it. The
 * chosen ids and names live in jQuery data on the element whose id is target, with the input's
 * value holding the joined names. SelectBox.show is called with selectfile_function as its
 * callback, which redraws the list from that data. Each row's delete link calls
 * deleteSelectFile_function, which removes the entry and writes the data and value back.
 */
package com.e3.taglibs;

import org.apache.commons.lang.StringUtils;

public class SelectFileTag extends HtmlTag {

	// 目标
	private String target;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	// 独占窗口
	private boolean alone = false;

	public boolean getAlone() {
		return alone;
	}

	public void setAlone(boolean alone) {
		this.alone = alone;
	}

	@Override
	protected String getHtml() throws Exception {
		StringBuffer sb = new StringBuffer();
		// target is required, because every generated selector is built from it; a blank value
		// fails the render with an exception.
		if (StringUtils.isBlank(target)) {
			throw new Exception("缺少target参数");
		}

		sb.append("<script type='text/javascript'>");

		sb.append("function selectfile_function(){");

		sb.append("$(\"#selectfile_div_private\").html(\"\");");
		// An empty input value means nothing is selected, so the list stays cleared.
		sb.append("if($(\"#").append(target).append("\").val()===\"\"){");
		sb.append("return;");
		sb.append("}");

		sb.append("var ids=$(\"#").append(target).append("\").data(\"ids\");");
		sb.append("var names=$(\"#").append(target)
				.append("\").data(\"names\");");
		sb.append("for(var i=0;i<names.length;i++){");
		// The id is passed through an immediately invoked function so that each delete link keeps
		// its own ids[i], rather than sharing the loop variable.
		sb.append(
				"var html = $(\"<div style='height: 25px; line-height: 25px;'></div>\").text(names[i]).append(\"&nbsp;&nbsp;&nbsp;&nbsp;\").append($(\"<a href='#'><img style='vertical-align: middle;' border='0' src='../images/common/fudelete.gif'></a>\").click((function(id){return function(){deleteSelectFile_function($(this),id);};})(ids[i])));");
		sb.append("$(\"#selectfile_div_private\").append(html);");
		sb.append("}");

		sb.append("}");

		sb.append("function deleteSelectFile_function(obj,id){");
		sb.append("obj.parent().remove();");
		sb.append("var ids=$(\"#").append(target).append("\").data(\"ids\");");
		sb.append("var names=$(\"#").append(target)
				.append("\").data(\"names\");");
		sb.append("var idArray=new Array();var nameArray=new Array();");
		sb.append("for(var i=0;i<ids.length;i++){");
		// Every entry whose id equals the removed one is dropped. For example, ids [a,b,c] and
		// names [x,y,z] with b removed leave ids [a,c] and the input value "x；z", joined with a
		// full-width semicolon.
		sb.append("\tif(ids[i] !== id){");
		sb.append("idArray.push(ids[i]);");
		sb.append("nameArray.push(names[i]);");
		sb.append("}");
		sb.append("}");
		sb.append("$(\"#").append(target).append("\").data(\"ids\",idArray);");
		sb.append("$(\"#").append(target)
				.append("\").data(\"names\",nameArray);");
		sb.append("$(\"#").append(target)
				.append("\").val(nameArray.join(\"；\"));");
		sb.append("}");

		// The list is drawn once on document ready from whatever data the target already holds.
		sb.append(
				"$(function(){selectfile_function();})");
		sb.append("</script>");

		sb.append(
				"<a style='background: url(../images/columns/flow/yyzl.jpg) no-repeat;width:85px;height:22px;display:block;' href='#' onclick=\"SelectBox.show")
				.append("($('#");
		// alone is written as the JavaScript literal true or false.
		sb.append(target).append("'),").append(alone).append(",'file'")
				.append(",selectfile_function)\">");
		sb.append("</a>");
		sb.append("<div id='selectfile_div_private'></div>");
		return sb.toString();
	}

}
