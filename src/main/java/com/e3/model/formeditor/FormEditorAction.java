/*
 * Backs a form designer through Struts dispatch methods. It fills request attributes for the
 * designer and rights pages, and it sends stored form HTML back with each saved field rebuilt as
 * the matching input, textarea or select tag. It also saves submitted form HTML together with the
 * fields parsed from it, and imports an uploaded .xsn cabinet. The import path runs resolveForm,
 * then outXsnImg to copy image entries into a per-form directory, then resolveXsn and
 * readFromArchive to load view1.xsl in memory. Next, iteratorElement walks that view recursively,
 * swapping each control for an HTML tag with a fresh UUID id and collecting one field record per
 * control. Only static constants are shared, and each request creates its own proxies.
 */
package com.e3.model.formeditor;

import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.manage.form.AdvanceFormParseUtil;
import com.e3.manage.form.AdvanceFormProxy;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.workflow.FlowFormProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.AdvanceFormField;
import com.e3.orm.e3.FormCatalog;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.ms.util.cab.CabDecoder;
import com.ms.util.cab.CabDecoderInterface;
import com.ms.util.cab.CabFileEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import com.e3.utils.CommonUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 表单编辑器控制类
 * 1.表单开发式样的显示 2.表单模板的保存 3.表单模板的修改
 * 
 */
public class FormEditorAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(FormEditorAction.class);
	/**
	 * Class names that mark controls in the imported view; iteratorElement matches the first five
	 * by substring and the table one by exact class string.
	 */
	private static final String INFOPATH_TEXT_CLASS = "xdTextBox";
	private static final String INFOPATH_DATA_CLASS = "xdDTPicker";
	private static final String INFOPATH_TEXTAREA_CLASS = "xdRichTextBox";
	private static final String INFOPATH_TABLE_CLASS = "xdRepeatingTable msoUcTable";
	private static final String INFORPATH_SELECT_CLASS = "xdComboBox xdBehavior_Select";
	private static final String INFORPATH_SINGLECHECKBOX_CLASS = "xdBehavior_Boolean";
	private static final String INFOPATH_XSL_SUFFIX = "xsl";
	/**
	 * Extensions whose cabinet entries outXsnImg writes to disk; they are compared
	 * case-sensitively, so an entry named logo.PNG is not extracted.
	 */
	private static final String[] IMGEARR = {"bmp", "dib", "gif", "jfif", "jpeg", "jpe", "jpg", "png", "tif", "tiff", "ico"};
	/**
	 * Keys of the map that resolveXsn returns; resolveForm only reads the HTML entry.
	 */
	private static final String MAP_JSON_FIELD = "fieldMap";
	private static final String MAP_JSON_HTML = "htmlMap";
	private static final String INFOPATH_INSER_PROJECT = "optionalPlaceholder";
	/**
	 * Field type codes stored as a field's ftype and written into the extra and commponent
	 * attributes; getFormHtml and replaceHtmlTag compare them ignoring case.
	 */
	protected static final String FORM_FIELD_SINGLELINE = "singleLine";
	protected static final String FORM_FIELD_MULTILINE = "multiLine";
	protected static final String FORM_FIELD_NUMLINE = "numLine";
	protected static final String FORM_FIELD_DATEPICKER = "datepicker";
	protected static final String FORM_FIELD_RADIO = "radio";
	protected static final String FORM_FIELD_CHECKBOX = "checkbox";
	protected static final String FORM_FIELD_SELECTUSER = "selectuser";
	protected static final String FORM_FIELD_SELECTDEPT = "selectdept";
	protected static final String FORM_FIELD_INITUSER = "inituser";
	protected static final String FORM_FIELD_INITDEPT = "initdept";
	protected static final String FORM_FIELD_INITDATE = "initdate";
	protected static final String FORM_FIELD_UPPCURRENCY = "uppcurrency";
	protected static final String FORM_FIELD_LOWERCURRENCY = "lowercurrency";
	protected static final String FORM_FIELD_ENUM = "enum";
	protected static final String FORM_FIELD_IMGUPLOAD = "imgupload";
	protected static final String FORM_FIELD_COMPTEXT = "comptext";
	protected static final String FORM_FIELD_RELATEDTEXT = "relatedtext";
	protected static final String FORM_FIELD_SERIALNUM = "serialnum";
	protected static final String FORM_FIELD_CURRENT_DAY = "current_day";
	protected static final String FORM_FIELD_CURRENT_MONTH = "current_month";
	protected static final String FORM_FIELD_VOUCHER = "voucher";
	protected static final String FORM_FIELD_LINKAGE = "linkage";

	/**
	 * 显示表单创建界面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toFormCreate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Stays "error" if loading the catalog list throws, so the user is sent to the error
		// forward.
		String returnUrl = "error";
		String catalogId = request.getParameter("catalogId");
		FlowFormProxy formProxy = new FlowFormProxy();
		try {
			List<FormCatalog> formCatalogList = formProxy.getFormCatalogList("4");
			request.setAttribute("formCatalogList", formCatalogList);
			request.setAttribute("fname", "");
			request.setAttribute("ftype", 1);
			request.setAttribute("catalogId", catalogId);
			// A new form has no stored record yet, so a random UUID becomes its id and is carried
			// into the later save as the fid parameter.
			String fid = UUID.randomUUID().toString();
			request.setAttribute("fid", fid);
			returnUrl = "toFormEditor";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 跳转到表单编辑器
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toFormEditor(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		FlowFormProxy formProxy = new FlowFormProxy();
		AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
		try {
			List<FormCatalog> formCatalogList = formProxy.getFormCatalogList("4");
			// A missing fid parameter yields a fresh UUID, which finds no record and so falls into
			// the blank-form branch below.
			String fid = request.getParameter("fid") != null ? request.getParameter("fid") : UUID.randomUUID().toString();
			request.setAttribute("formCatalogList", formCatalogList);
			request.setAttribute("fid", fid);
			// Only the presence of optype is tested: optype=update or any other value gives
			// "copy", and only an absent parameter gives "update".
			request.setAttribute("optype", request.getParameter("optype") != null ? "copy" : "update");
			// The lookup result decides whether name, type and catalog come from the stored record
			// or fall back to an empty name and type 1.
			AdvanceFormBase advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, fid);
			if (advanceFormBase != null) {
				request.setAttribute("fname", advanceFormBase.getFname());
				request.setAttribute("ftype", advanceFormBase.getFtype());
				request.setAttribute("catalogId", advanceFormBase.getCatalogId());
			} else {
				request.setAttribute("fname", "");
				request.setAttribute("ftype", 1);
			}
			// pageid defaults to "0" when the request has none.
			request.setAttribute("pageid", request.getParameter("pageid") != null ? request.getParameter("pageid") : "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapping.findForward("toFormEditor");
	}

	/**
	 * 跳转到编辑表单编辑器
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editFormEditor(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Same preparation as toFormEditor; only the forward name at the end differs.
		FlowFormProxy formProxy = new FlowFormProxy();
		AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
		try {
			List<FormCatalog> formCatalogList = formProxy.getFormCatalogList("4");
			String fid = request.getParameter("fid") != null ? request.getParameter("fid") : UUID.randomUUID().toString();
			request.setAttribute("formCatalogList", formCatalogList);
			request.setAttribute("fid", fid);
			request.setAttribute("optype", request.getParameter("optype") != null ? "copy" : "update");
			AdvanceFormBase advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, fid);
			if (advanceFormBase != null) {
				request.setAttribute("fname", advanceFormBase.getFname());
				request.setAttribute("ftype", advanceFormBase.getFtype());
				request.setAttribute("catalogId", advanceFormBase.getCatalogId());
			} else {
				request.setAttribute("fname", "");
				request.setAttribute("ftype", 1);
			}
			request.setAttribute("pageid", request.getParameter("pageid") != null ? request.getParameter("pageid") : "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapping.findForward("editFormEditor");
	}

	/**
	 * 根据表单根据转化为表单表单编辑器上的信息 HTML
	 * 获取该表单名称为fid的模板，并且将模板中所有的表单组件在编辑器中呈现为相应的样式
	 * 1.单行文本框,数字文本框,日期文本框,动态下拉列表框->input标签加上extra属性值来区分
	 * 2.多行文本框->textarea标签加上extra属性值
	 * 3.下拉列表->select标签加上extra属性值
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getFormHtml(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// trimToEmpty turns a missing fid into "", which finds no record and leads to the failed
		// response below.
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
		try {
			AdvanceFormBase advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, fid);
			if (advanceFormBase == null) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			// Stored field rows are matched to HTML elements by the field's fid, which must equal
			// the element's id attribute.
			List<AdvanceFormField> formFields = aFormProxy.getAdvanceFormFieldListByFormId(fid);
			String fromHtml = advanceFormBase.getHtml();
			// Stored HTML is parsed with "UTF-8" as the base URI argument, not as a charset.
			Document doc = Jsoup.parse(fromHtml, "UTF-8");//将fromHtml解析为docment对象
			for (AdvanceFormField field : formFields) {
				Element element = doc.getElementById(field.getFid());//根据id获取Element标签元素
				// Fields with no matching element in the stored HTML are skipped without error.
				if (element == null) continue;
				// When the field's saved type equals the element's extra attribute, ignoring case,
				// the tag already fits and only its descriptive attributes are refreshed;
				// otherwise the tag is rebuilt for the saved type.
				if (StringUtils.equalsIgnoreCase(field.getFtype(), element.attr("extra"))) {//替换fielddes的值
					replaceHtmlFielddes(doc, field, element);
				} else {//替换element元素的html标签
					Element newElement = replaceHtmlTag(doc, field, element);
					// An empty fieldname falls back to the title; for example, fieldname "" and
					// title "Amount" give fieldname "Amount".
					newElement.attr("fieldname", ((newElement.attr("fieldname").length() == 0) ? newElement.attr("title") : newElement.attr("fieldname")));
					// The rebuilt element replaces the old one in place, so it keeps its position
					// in the layout.
					element.replaceWith(newElement);
				}
			}

			// The whole rewritten document, including the html and head wrappers that Jsoup adds,
			// is written as the response body.
			ResponseUtil.write(response, doc.toString());//将已将解析好了数据反显到编辑器中
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 替换字段中的fielddes的值
	 * @param doc
	 * @param field
	 * @param element
	 * @return
	 */
	private Element replaceHtmlFielddes(Document doc, AdvanceFormField field, Element element) {
		// Updates the existing element in place; doc is not used here.
		element.attr("fielddes", field.getFielddes());
		element.attr("fieldname", ((element.attr("fieldname").length() == 0) ? element.attr("title") : element.attr("fieldname")));
		// The value is concatenated with "" to store its string form as the attribute.
		element.attr("toatoldes", field.getToatoldes() + "");
		String initValue = field.getInitValue();
		// A null initial value becomes "", so the value attribute is always set and any previous
		// value is overwritten.
		if (initValue == null) initValue = "";
		element.attr("value", initValue);
		return element;
	}

	/**
	 * 替换表单模板中原始HTML文本转化为模板表单text、textarea、select标签
	 * @param doc
	 * @param field
	 * @param element
	 * @return
	 */
	private Element replaceHtmlTag(Document doc, AdvanceFormField field, Element element) {
		// Builds a new element from the field's type, copying id, title and fieldname from the old
		// one; the caller then swaps it into the document.
		Element newElement = null;
		String fileidType = field.getFtype();
		//单行文本，多行文本框，select下拉框三种用于数据接收的组件

		//1.根据组件的类型生成相应的标签
		if (StringUtils.equalsIgnoreCase(fileidType, FORM_FIELD_MULTILINE))
			newElement = doc.createElement("textarea");
		else if (StringUtils.equalsIgnoreCase(fileidType, FORM_FIELD_ENUM))
			newElement = doc.createElement("select");
		else newElement = doc.createElement("input");
		// These common attributes are set before the per-type branch, so each branch only adds to
		// or overrides them; imgupload adds nothing and keeps just this common set.
		newElement.attr("elementtype", element.attr("elementtype"));
		newElement.attr("extra", fileidType);
		newElement.attr("id", element.attr("id"));
		newElement.attr("title", element.attr("title"));
		newElement.attr("fieldname", ((element.attr("fieldname").length() == 0) ? element.attr("title") : element.attr("fieldname")));;
		// Starts empty; numLine, the currency types, comptext, relatedtext and the day and month
		// types then reset it to "0".
		newElement.attr("value", "");
		newElement.attr("fielddes", field.getFielddes());
		// A toatoldes of exactly 1 gives "1", and every other value gives "0".
		newElement.attr("toatoldes", field.getToatoldes() == 1 ? "1" : "0");

		// The branches compare with the constant first, ignoring case; a type that matches none
		// falls through to the last else.
		if (StringUtils.equalsIgnoreCase(FORM_FIELD_SINGLELINE, fileidType)) {
			newElement.addClass("input");
			newElement.attr("type", "text");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_MULTILINE, fileidType)) {
			newElement.addClass("textarea");
			newElement.attr("type", "text");
			newElement.attr("style", "height:40px;");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_NUMLINE, fileidType)) {
			// numLine sets extra again to the constant, which normalises case; a stored type
			// "NUMLINE" ends up as extra="numLine".
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_NUMLINE);
			newElement.attr("extra", FORM_FIELD_NUMLINE);
			newElement.attr("value", "0");
			newElement.attr("fielddes", "");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_DATEPICKER, fileidType)) {
			// Date, init and currency fields are marked readonly, so values come from the page
			// script and not from typing.
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_DATEPICKER);
			newElement.attr("fielddes", "");
			newElement.addClass("form_wdate xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_RADIO, fileidType)) {
			newElement.attr("type", "radio");
			newElement.attr("commponent", FORM_FIELD_RADIO);
			newElement.attr("fielddes", "");
			newElement.removeClass("xdTextBox");
			newElement.addClass("commponent");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_CHECKBOX, fileidType)) {
			newElement.attr("type", "checkbox");
			newElement.attr("commponent", FORM_FIELD_CHECKBOX);
			newElement.attr("fielddes", "");
			newElement.removeClass("xdTextBox");
			newElement.addClass("commponent");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_SELECTUSER, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_SELECTUSER);
			newElement.attr("fielddes", "");
			newElement.addClass("c_select_commponent xdTextBox commponent");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_SELECTDEPT, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_SELECTDEPT);
			newElement.attr("fielddes", "");
			newElement.addClass("c_select_commponent xdTextBox commponent");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_INITUSER, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_INITUSER);
			newElement.attr("fielddes", "");
			newElement.addClass("commponent");
			newElement.removeClass("xdTextBox");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_INITDEPT, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_INITDEPT);
			newElement.attr("fielddes", "");
			newElement.addClass("commponent");
			newElement.removeClass("xdTextBox");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_INITDATE, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_INITDATE);
			newElement.attr("fielddes", "");
			newElement.addClass("form_wdate xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_UPPCURRENCY, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_UPPCURRENCY);
			newElement.attr("value", "0");
			newElement.attr("fielddes", "");
			newElement.addClass("xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_LOWERCURRENCY, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_LOWERCURRENCY);
			newElement.attr("value", "0");
			newElement.addClass("xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_ENUM, fileidType)) {
			newElement.attr("commponent", FORM_FIELD_ENUM);
			newElement.addClass("xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_IMGUPLOAD, fileidType)) {
			// 图片上传组件保留通用属性，不再追加其他属性
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_COMPTEXT, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_COMPTEXT);
			newElement.attr("value", "0");
			newElement.attr("fielddes", "");
			newElement.addClass("c_comptext_value");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_RELATEDTEXT, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_RELATEDTEXT);
			newElement.attr("value", "0");
			newElement.attr("fielddes", "");
			newElement.addClass("c_select_commponent xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_SERIALNUM, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_SERIALNUM);
			newElement.attr("value", "");
			newElement.attr("fielddes", "");
			newElement.addClass("xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_CURRENT_DAY, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_CURRENT_DAY);
			newElement.attr("value", "0");
			newElement.attr("fielddes", "");
			newElement.addClass("xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_CURRENT_MONTH, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_CURRENT_MONTH);
			newElement.attr("value", "0");
			newElement.attr("fielddes", "");
			newElement.addClass("xdTextBox commponent");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_VOUCHER, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_VOUCHER);
			newElement.attr("value", "0");
			newElement.addClass("xdTextBox commponent");
			newElement.attr("targetelement", "");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else if (StringUtils.equalsIgnoreCase(FORM_FIELD_LINKAGE, fileidType)) {
			newElement.attr("type", "text");
			newElement.attr("commponent", FORM_FIELD_LINKAGE);
			newElement.addClass("c_select_commponent xdTextBox commponent");
			newElement.attr("targetelement", "");
			newElement.attr("style", "height:20px;");
			newElement.attr("readonly", "true");
		} else {
			// For an unknown type the original element is reused instead of the new one, so the
			// caller's replaceWith puts the element back in its own place.
			newElement = element;
			newElement.attr("fieldname", ((element.attr("fieldname") == null) ? element.attr("title") : element.attr("fieldname")));
			newElement.attr("elementtype", element.attr("elementtype"));
			newElement.attr("extra", fileidType);
			newElement.attr("id", element.attr("id"));
			newElement.attr("title", element.attr("title"));
		}
		return newElement;
	}

	/**
	 * 保存表单信息
	 * 这个是保存表单的公共方法，用于更新表单，新建 表单
	 */
	public ActionForward saveAdvanceForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Handles both new and existing forms; the existing record, if any, decides between insert
		// and update, whatever optype says.
		AdvanceFormBase advanceFormBase = null;
		String params = StringUtils.trimToEmpty(request.getParameter("params"));
		String html = StringUtils.trimToEmpty(request.getParameter("formHtml"));
		String formId = StringUtils.trimToEmpty(request.getParameter("fid"));
		String optype = StringUtils.trimToEmpty(request.getParameter("optype"));
		boolean isCreate = true;
		// isCreate starts true unless optype is "update", and the lookup below then forces it
		// false if a record exists. For example, optype "update" with no record gives a new object
		// that is saved with isCreate false and no builder.
		if (optype.equals("update")) isCreate = false;
		try {
			AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
			// An empty fid still gets looked up; when nothing is found, a new record is built with
			// that empty id.
			advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, formId);
			if (advanceFormBase != null) {
				isCreate = false;
			} else {
				advanceFormBase = new AdvanceFormBase();
			}
			// Builder name and date are set only on creation. A failed session or user lookup
			// throws into the catch, so nothing is saved.
			if (isCreate) {
				HttpSession session = request.getSession();
				String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
				String userName = HrCache.getInstance().getUser(userId).getFname();
				advanceFormBase.setBuilder(userName);
				advanceFormBase.setBuilderDate(new Date());
			}
			//格式化FormBase栏位属性值
			JSONObject jb = JSONObject.fromObject(params);
			// params must be a JSON object with a formbase object holding fname, catalogId,
			// htmlimg, ftype and accessoryId. A missing key makes getString throw, and the catch
			// writes a failure.
			JSONObject formbase = jb.getJSONObject("formbase");
			// This value is overwritten at the later setHtml, so the stored HTML is the one with
			// "x-small" replaced by "10pt".
			advanceFormBase.setHtml(html);
			advanceFormBase.setIsDel(false);
			advanceFormBase.setFid(formId);
			advanceFormBase.setFname(StringUtils.trimToEmpty(formbase.getString("fname")));
			advanceFormBase.setCatalogId(StringUtils.trimToEmpty(formbase.getString("catalogId")));
			html = StringUtils.replace(html, "x-small", "10pt");// 模板字号替换
			advanceFormBase.setHtml(html);
			advanceFormBase.setHtmlImg(StringUtils.trimToEmpty(formbase.getString("htmlimg")));
			// An empty ftype means 1, and "3" means 3. A non-numeric value throws
			// NumberFormatException, and the handler answers with a failure.
			advanceFormBase.setFtype(StringUtils.trimToEmpty(formbase.getString("ftype")).equals("") ? 1 : Integer.parseInt(StringUtils.trimToEmpty(formbase.getString("ftype"))));
			advanceFormBase.setAccessoryId(StringUtils.trimToEmpty(formbase.getString("accessoryId")));

			//----------------把html中所有的字段解析为FormField对象-----------------------
			AdvanceFormParseUtil formUtil = new AdvanceFormParseUtil();
			// Fields are parsed from the font-adjusted HTML, so field parsing sees the same markup
			// that is stored.
			List<AdvanceFormField> formFields = formUtil.resolveXsn(html, formId);

			//如果是更新用:为了保留字段的类型，需要找到它的上一个版本
			if (!isCreate) {
				// On update the stored fields are loaded and merged into the parsed list before
				// saving.
				List<AdvanceFormField> dbFormFields = aFormProxy.getAdvanceFormFieldListByFormId(advanceFormBase.getFid());
				aFormProxy.setFormFieldsProperty(formFields, dbFormFields);
			}

			// Form record and fields are saved in one proxy call, and success is written only
			// after it returns without throwing.
			aFormProxy.batchSave(advanceFormBase, formFields, isCreate);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			// The operation log gets an entry only on failure, flagged false.
			OperateLogManager.addManagerOperation(request, "\u9ad8\u7ea7\u8868\u5355\u4fdd\u5b58\u8868\u5355\u57fa\u7840\u5b9a\u4e49", false, 30);
		}

		return null;
	}

	/**
	 * 保存编辑后的表单信息
	 * 用于更新已有的表单
	 */
	public ActionForward saveEditAdvanceForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Update-only twin of saveAdvanceForm, with no create branch and no builder fields.
		AdvanceFormBase advanceFormBase = null;
		String params = StringUtils.trimToEmpty(request.getParameter("params"));
		String html = StringUtils.trimToEmpty(request.getParameter("formHtml"));
		String formId = StringUtils.trimToEmpty(request.getParameter("fid"));
		String optype = StringUtils.trimToEmpty(request.getParameter("optype"));

		try {
			AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
			// No null check follows. An unknown fid throws a NullPointerException at the first
			// setter, and the catch then writes a failure and logs it.
			advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, formId);
			//格式化FormBase栏位属性值
			JSONObject jb = JSONObject.fromObject(params);
			JSONObject formbase = jb.getJSONObject("formbase");
			advanceFormBase.setHtml(html);
			advanceFormBase.setIsDel(false);
			advanceFormBase.setFid(formId);
			advanceFormBase.setFname(StringUtils.trimToEmpty(formbase.getString("fname")));
			advanceFormBase.setCatalogId(StringUtils.trimToEmpty(formbase.getString("catalogId")));
			html = StringUtils.replace(html, "x-small", "10pt");// 模板字号替换
			advanceFormBase.setHtml(html);
			advanceFormBase.setHtmlImg(StringUtils.trimToEmpty(formbase.getString("htmlimg")));
			advanceFormBase.setFtype(StringUtils.trimToEmpty(formbase.getString("ftype")).equals("") ? 1 : Integer.parseInt(StringUtils.trimToEmpty(formbase.getString("ftype"))));
			advanceFormBase.setAccessoryId(StringUtils.trimToEmpty(formbase.getString("accessoryId")));

			//----------------把html中所有的字段解析为FormField对象-----------------------
			AdvanceFormParseUtil formUtil = new AdvanceFormParseUtil();
			// Parsing and merging with stored fields happen the same way as in the update path of
			// saveAdvanceForm.
			List<AdvanceFormField> formFields = formUtil.resolveXsn(html, formId);
			//如果是更新用:为了保留字段的类型，需要找到它的上一个版本
			List<AdvanceFormField> dbFormFields = aFormProxy.getAdvanceFormFieldListByFormId(advanceFormBase.getFid());
			aFormProxy.setFormFieldsProperty(formFields, dbFormFields);

			// Saved through batchEditSave instead of batchSave.
			aFormProxy.batchEditSave(advanceFormBase, formFields);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			OperateLogManager.addManagerOperation(request, "\u9ad8\u7ea7\u8868\u5355\u4fdd\u5b58\u8868\u5355\u57fa\u7840\u5b9a\u4e49", false, 30);
		}

		return null;
	}
	/**
	 * 根据用户上传的xsn文件解析资源文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward resolveForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// fid names both the form and the attachment group, and it is the directory name for
		// extracted images.
		String fid = request.getParameter("fid");//表单ID(由js后台自动生成的uuid)
		UploadProxy proxy = new UploadProxy();
		// Only the first attachment is used. With no attachments nothing is written to the
		// response.
		List<AccessoryBase> accessorys = proxy.getAccessorys(fid);//从数据库中查询到所有与表单相关的附件(可能不止一个附件)
		String accessoryId = "";
		if (accessorys != null && !accessorys.isEmpty()) {
			AccessoryBase accessoryBase = accessorys.get(0);
			accessoryId = accessoryBase.getFid();
			String sourceFilePathName = accessoryBase.getFilePath();
			// The extension is taken after the last dot, so "/data/f.xsn" gives "xsn". A path with
			// no dot gives the whole path, and the contains test below then checks that full path.
			String type = StringUtils.substring(sourceFilePathName, sourceFilePathName.lastIndexOf(".") + 1);
			if (!StringUtils.contains(type, "xsn")) {//只允许上传xsn格式的附件
				ResponseUtil.writeFailed(response);
				return null;
			}
			// The stored path is tried as-is first, then prefixed with ServerConfig.HOMEPATH. A
			// failure only after both attempts writes a failed response.
			File file = new File(sourceFilePathName);
			if (!file.exists()) {
				sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
				file = new File(sourceFilePathName);
				if (!file.exists()) {//如果还不存在，则直接返回提示错误
					ResponseUtil.writeFailed(response);
					return null;
				}
			}//否则至少把附件中的资源文件和图片解析到服务器目录下
				// The target is HOMEPATH/uploads/formimages/<fid>. iteratorElement points img tags
				// at this same folder through the ShowPic servlet.
				StringBuffer imgPath = new StringBuffer(ServerConfig.HOMEPATH).append(File.separator).append("uploads").append(File.separator).append("formimages").append(File.separator).append(fid);
				File imgFile = new File(imgPath.toString());//表单对应资源图片存放的目录
				if (!imgFile.exists()) {
					imgFile.mkdirs();
				}
				try {
					// Images are extracted before the view is parsed. If extraction throws, the
					// method stops and no HTML is returned.
					outXsnImg(file, imgPath.toString());
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					ResponseUtil.writeFailed(response);
					return null;
				}
				try {
					// Each read of the cabinet opens its own file stream, so the images and the
					// view come from two separate passes.
					Map<String, String> map = resolveXsn(file, fid);
					AdvanceFormProxy proxy2 = new AdvanceFormProxy();
					AdvanceFormBase aBase = (AdvanceFormBase) proxy2.getObjectById(AdvanceFormBase.class, fid);
					// The attachment id is stored only if a form record already exists; a new form
					// gets it later through the accessoryId sent with the save.
					if (aBase != null) {
						aBase.setAccessoryId(accessoryId);
						proxy2.updateObject(aBase);
					}
					// Only the converted HTML is sent back; the fields JSON in the map is not used
					// here.
					ResponseUtil.write(response, map.get(MAP_JSON_HTML));
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					ResponseUtil.writeFailed(response);
				}
		}
		return mapping.findForward(null);
	}

	/**
	 * 显示表单权限编辑界面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toAdvanceFormRights(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Forwards to "error" when the lookup fails or finds nothing. A null record makes getFname
		// throw, and the catch handles it.
		String returnUrl = "error";
		AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
		AdvanceFormBase advanceFormBase = new AdvanceFormBase();
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		try {
			// The operation log records success only after every attribute is set.
			advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, fid);
			request.setAttribute("fname", advanceFormBase.getFname());
			request.setAttribute("fid", fid);
			request.setAttribute("ftype", advanceFormBase.getFtype());
			OperateLogManager.addOperation(request, "\u8fdb\u5165\u9ad8\u7ea7\u8868\u5355\u6743\u9650\u7ba1\u7406\u754c\u9762", true, 30);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "\u8fdb\u5165\u9ad8\u7ea7\u8868\u5355\u6743\u9650\u7ba1\u7406\u754c\u9762", false, 30);
			e.printStackTrace(LogUtil.getErrorStream(log));
			// Returns early so the rights page is not shown after a failure.
			return mapping.findForward(returnUrl);
		}
		returnUrl = "toFormEditorRights";
		return mapping.findForward(returnUrl);
	}

	public ActionForward toEditFormRights(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The initial "error" is never used: the catch below logs and then falls through, so the
		// edit rights page opens even when the lookup failed.
		String returnUrl = "error";
		AdvanceFormProxy aFormProxy = new AdvanceFormProxy();
		AdvanceFormBase advanceFormBase = new AdvanceFormBase();
		String fid = StringUtils.trimToEmpty(request.getParameter("fid"));
		try {
			advanceFormBase = (AdvanceFormBase) aFormProxy.getObjectById(AdvanceFormBase.class, fid);
			request.setAttribute("fname", advanceFormBase.getFname());
			request.setAttribute("fid", fid);
			request.setAttribute("ftype", advanceFormBase.getFtype());
			OperateLogManager.addOperation(request, "\u8fdb\u5165\u9ad8\u7ea7\u8868\u5355\u6743\u9650\u7ba1\u7406\u754c\u9762", true, 30);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "\u8fdb\u5165\u9ad8\u7ea7\u8868\u5355\u6743\u9650\u7ba1\u7406\u754c\u9762", false, 30);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "editFormEditorRights";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 根据路径输出xsn源文件中的图片信息
	 * @param sourceFile
	 * @param filePath
	 * @throws Exception
	 */
	private void outXsnImg(File sourceFile, final String filePath) throws Exception {
		// Runs a full extraction pass over the cabinet. Image entries go to files under filePath,
		// and all other entries get no output stream.
		FileInputStream fis = null;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			fis = new FileInputStream(sourceFile);
			// CabDecoder pulls each entry and calls back to get a stream, write the entry and
			// close the stream. Extraction is synchronous, so the finally block closes the file
			// only after it ends.
			new CabDecoder(fis, new CabDecoderInterface() {

				// Closes the stream opened for an image entry after first copying the contents of
				// baos into it; the method returns true on every path.
				public boolean closeOutputStream(OutputStream outputStream, CabFileEntry cabFileEntry, boolean success) {
					try {
						if (outputStream != null) {
							InputStream in = new ByteArrayInputStream(baos.toByteArray());
							byte[] buffer = new byte[1024];
							int ins;
							while ((ins = in.read(buffer)) != -1) {
								outputStream.write(buffer, 0, ins);
							}
							in.close();
							outputStream.flush();
							outputStream.close();
							outputStream.close();
							return true;
						}
					} catch (IOException e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
					return true;
				}

				public InputStream openCabinet(String nextCabName, String currentCab) {
					return null;// Never open the next cabinet.
				}

				/**
				 * 只为图片类型的条目打开输出流
				 */
				public OutputStream openOutputStream(CabFileEntry cabFileEntry) {
					// Stays null for entries that are not images, that resolve outside the
					// directory, or whose file cannot be created.
					OutputStream out = null;
					try {
						// The extension is the text after the last dot: "pic/logo.png" gives
						// "png", and a name with no dot is compared as a whole.
						String imgSing = StringUtils.substring(cabFileEntry.getName(), cabFileEntry.getName().lastIndexOf(".") + 1);
						boolean found = false;
						for (String imgType : IMGEARR) {
							if (StringUtils.equals(imgType, imgSing)) {
								found = true;
								break;
							}
						}
						if (found) {
							// Both paths are made canonical, so ".." segments are resolved before
							// the prefix test.
							File baseDir = new File(filePath).getCanonicalFile();
							File target = new File(baseDir, cabFileEntry.getName()).getCanonicalFile();
							// With base /h/formimages/abc, the entry "a.png" gives
							// /h/formimages/abc/a.png, which passes. The entry "../x.png" gives
							// /h/formimages/x.png, which fails, so no stream is opened and nothing
							// is written.
							if (target.getPath().startsWith(baseDir.getPath() + File.separator)) {
								out = new FileOutputStream(target);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
					} catch (IOException e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
					return out;
				}

				public Object progress(int eventType, long current, long max, Object[] userData) {
					return null;
				}

				public boolean reservedAreaData(int areaType, byte[] buffer, int offset, byte[] bufferLength, int dataLength) {
					return false;
				}
			}).extract();
		} finally {
			// The file stream is closed even when decoding throws; the exception still reaches
			// resolveForm.
			if (fis != null) fis.close();
		}
	}

	/**
	 * 通过一个已有的xsn文件配置表单
	 * @throws Exception
	 */
	private Map<String, String> resolveXsn(File file, final String fid) throws Exception {
		InputStream in = null;
		Map<String, String> map = null;
		try {
			// Returns the converted HTML and a JSON table of the found fields under the two map
			// keys.
			map = new HashMap<String, String>();
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			in = readFromArchive(file, "view1.xsl");
			// If the cabinet has no view1.xsl, readFromArchive returns an empty stream and this
			// read throws.
			org.dom4j.Document document = reader.read(in);
			org.dom4j.Element root = document.getRootElement();
			String html = "";
			int sign = 0;
			// Walks every template element's direct child nodes and keeps the first whose XML
			// contains "<head>". With no match, html ends up as the XML of the last child seen, or
			// "" if no template has children.
			Iterator i = root.elementIterator("template");
			while (i.hasNext()) {
				org.dom4j.Element element = (org.dom4j.Element) i.next();
				int size = element.nodeCount();
				for (int j = 0; j < size; j++) {
					Node node = element.node(j);
					// The node's XML becomes the page markup, which Jsoup then parses as HTML.
					html = node.asXML();
					if (StringUtils.contains(html, "<head>")) {
						sign = 1;
						break;
					}
				}
				if (sign == 1) break;
			}
			// Jsoup always wraps the input in an html element, so the loop below sees one root to
			// convert.
			Document doc = Jsoup.parse(html);
			Elements elements = doc.getElementsByTag("html");
			Iterator iterator = elements.iterator();
			List<AdvanceFormField> fields = new ArrayList<AdvanceFormField>();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				fields.addAll(iteratorElement(element, fid));
			}
			// The HTML is taken from the elements after iteratorElement has rewritten them in
			// place.
			map.put(MAP_JSON_HTML, elements.toString());
			// The collected fields are wrapped as a table dataset named "fields" and turned into
			// one JSON string.
			TableValue tableValue = new TableValue();
			tableValue.setDatasetName("fields");
			tableValue.setTableDatas(fields);
			JsonResult jsonResult = new JsonResult();
			jsonResult.addTableValue(tableValue);
			map.put(MAP_JSON_FIELD, jsonResult.toJsonString());
			return map;
		} finally {
			if (in != null) in.close();
		}
	}

	/**
	 * 从xsn压缩包中读取指定文件
	 * @param sourceFile
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	private InputStream readFromArchive(File sourceFile, final String fileName) throws Exception {
		// Decodes the whole cabinet but keeps only the entry whose name equals fileName, and
		// returns its bytes as an in-memory stream.
		FileInputStream fis = null;
		try {
			// baos is the only sink. Entries with other names get a null stream, so only the
			// requested entry's bytes land here.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			fis = new FileInputStream(sourceFile);
			// The matching entry is captured entirely in memory, which is why the source file can
			// be closed before the caller reads.
			new CabDecoder(fis, new CabDecoderInterface() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see com.ms.util.cab.CabDecoderInterface#openCabinet(java.lang.String,
				 * java.lang.String)
				 */
				public InputStream openCabinet(String nextCabName, String currentCab) {
					return null;// Never open the next cabinet.
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.ms.util.cab.CabDecoderInterface#closeOutputStream(java.io.OutputStream
				 * , com.ms.util.cab.CabFileEntry, boolean)
				 */
				public boolean closeOutputStream(OutputStream outputStream, CabFileEntry cabFileEntry, boolean success) {
					// The stream for the matching entry is baos, and closing it has no effect, so
					// its bytes stay readable afterwards.
					try {
						if (outputStream != null) outputStream.close();
					} catch (IOException e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
					if (fileName.equals(cabFileEntry.getName())) return true;
					return false;
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.ms.util.cab.CabDecoderInterface#openOutputStream(com.ms.util.cab.CabFileEntry
				 * )
				 */
				public OutputStream openOutputStream(CabFileEntry cabFileEntry) {

					// Name matching is exact and case-sensitive: "View1.xsl" would not match
					// "view1.xsl".
					if (fileName.equals(cabFileEntry.getName())) return baos;;
					return null;
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.ms.util.cab.CabDecoderInterface#reservedAreaData(int, byte[], int,
				 * byte[], int)
				 */
				public boolean reservedAreaData(int areaType, byte[] buffer, int offset, byte[] bufferLength, int dataLength) {
					return false;
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see com.ms.util.cab.CabDecoderInterface#progress(int, long, long,
				 * java.lang.Object[])
				 */
				public Object progress(int eventType, long current, long max, Object[] userData) {
					return null;
				}

			}).extract();
			// If no entry matched, this is an empty stream, not null.
			return new ByteArrayInputStream(baos.toByteArray());
		} finally {
			if (fis != null) try {
				fis.close();
			} catch (IOException ioe) {
				ioe.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
	}

	/**
	 * 递归html的Element标签元素
	 * @param element
	 * @param fid 表单ID
	 * @return 返回解析出来的AdvanceFormField对象列表
	 */
	@SuppressWarnings("rawtypes")
	private List<AdvanceFormField> iteratorElement(Element element, String fid) {
		// Visits one element. A control is replaced and returned without descending into it; a
		// repeating table is handled in place. An img gets its src rewritten, and markup to drop
		// is removed with null returned. Anything else recurses into its children and gathers
		// their fields.
		StringBuffer sb = new StringBuffer();
		List<AdvanceFormField> fields = new ArrayList<AdvanceFormField>();//所有组件的集合
		String uuid = "";

		//当Element中的class属性值包含special项时，表示该标签组件为特殊组件，需要转化为html表单组件
		if (StringUtils.contains(element.className(), INFOPATH_TEXT_CLASS) || StringUtils.contains(element.className(), INFOPATH_DATA_CLASS) ||
				StringUtils.contains(element.className(), INFOPATH_TEXTAREA_CLASS) || StringUtils.contains(element.className(), INFORPATH_SELECT_CLASS) || StringUtils.contains(element.className(), INFORPATH_SINGLECHECKBOX_CLASS)) {

			// The exact class "xdBehavior_Boolean" marks a boolean control. Its binding, minus the
			// first three characters, becomes name, so "ab:flag" gives "flag", and value and title
			// both take the xd:onValue attribute.
			if (StringUtils.equals(element.className(), INFORPATH_SINGLECHECKBOX_CLASS)) {//如果是单选或者复选
				String radioName = element.attr("xd:binding");
				// A binding shorter than three characters gives "".
				radioName = StringUtils.substring(radioName, 3);
				element.attr("name", radioName);
				element.attr("value", element.attr("xd:onValue"));
				element.attr("title", element.attr("xd:onValue"));
				element.attr("name", radioName);
			}
			// The new tag text starts with the prefix from className2InputType and the fresh id,
			// then copies the attributes it keeps.
			AdvanceFormField field = new AdvanceFormField();
			Attributes attributes = element.attributes();
			List<Attribute> attirbuteList = attributes.asList();
			// The same UUID becomes the new tag's id and the field's fid, so getFormHtml can later
			// match the field to its element.
			uuid = UUID.randomUUID().toString();
			// Here the class is tested by substring, but typeConversion below compares the whole
			// class string. "xdTextBox other" therefore builds an input and gets the type
			// singleLine.
			String[] intputs = className2InputType(element.className());//将特殊的组件转化为表单组件
			sb.append(intputs[0]).append(" id=\"").append(uuid).append("\" ");
			// Attributes whose key contains "xd" are dropped, so binding and behaviour attributes
			// do not reach the output.
			for (Attribute attr : attirbuteList) {
				if (StringUtils.contains(attr.getKey(), "xd")) {
					continue;
				}
				// A value that contains "generate-id" becomes empty, since that stylesheet
				// expression has no meaning once the markup is served as plain HTML.
				if (StringUtils.contains(attr.getValue(), "generate-id")) {
					sb.append(attr.getKey()).append("=\"").append("").append("\" ");
				} else {
					sb.append(attr.getKey()).append("=\"").append(attr.getValue()).append("\" ");
				}
			}
			sb.append(">");
			sb.append(intputs[1]);
			field.setFid(uuid);
			field.setFname(attributes.get("title"));
			field.setFormId(fid);
			// Class strings other than exactly the date or rich-text class map to singleLine,
			// including the select and boolean classes.
			field.setFtype(typeConversion(attributes.get("class")));
			fields.add(field);
			// The new markup is inserted after the element before the element is removed, because
			// inserting a sibling needs the original to still have a parent.
			element.after(sb.toString());//在该Element标签后面追加另一个Element标签
			element.remove();//清空原来的Element标签
			return fields;
		} else if (StringUtils.equals(element.className(), INFOPATH_TABLE_CLASS)) {
			// Every tbody in the table gets the same groupId, so header cells and body inputs are
			// tied to one group.
			Elements elements = element.select("tbody");//tbody
			String groupId = UUID.randomUUID().toString();
			elements.attr("id", groupId);
			ArrayList fieldlist = new ArrayList();
			Iterator iterator = elements.iterator();
			while (iterator.hasNext()) {
				Element ele = (Element) iterator.next();
				// A header tbody turns each cell into a field named from the cell text and
				// remembers that text by column position. The header must come before the
				// repeating body, or the body finds no names.
				if (StringUtils.equals(ele.attr("class"), "xdTableHeader")) {//tr
					Elements trElements = ele.children().tagName("tr");
					Iterator triter = trElements.iterator();
					while (triter.hasNext()) {
						Elements tdElements = ((Element) triter.next()).children();
						Iterator tditer = tdElements.iterator();
						while (tditer.hasNext()) {
							Element tdElement = (Element) tditer.next();
							String tdId = UUID.randomUUID().toString();
							// Cell text comes from the deepest last child of the cell; see
							// getTdValue.
							String tdValue = getTdValue(tdElement);
							AdvanceFormField field = new AdvanceFormField();
							field.setFid(tdId);
							field.setFname(tdValue);
							field.setFormId(fid);
							field.setGroupId(groupId);
							fields.add(field);
							fieldlist.add(tdValue);
						}
					}
					continue;
				}
				// In the repeating body each cell's contents are replaced by a singleLine input
				// whose title and fieldname are the header text for the same column.
				if (StringUtils.equalsIgnoreCase(ele.attr("xd:xctname"), "repeatingtable")) {//tbody
					Elements trElements = ele.children().tagName("tr");
					Iterator triter = trElements.iterator();
					while (triter.hasNext()) {
						Elements tdElements = ((Element) triter.next()).children();
						Iterator tditer = tdElements.iterator();
						// The column index restarts at 0 for each row, so every row reads the same
						// header names.
						int itds = 0;
						while (tditer.hasNext()) {
							Element tdElement = (Element) tditer.next();
							try {
								// The header text is escaped before it is placed inside the
								// single-quoted attribute values.
								String fieldname = CommonUtils.escapeMarkup(fieldlist.get(itds).toString());
								tdElement.html("<input title='" + fieldname + "' class='input' id='" + UUID.randomUUID().toString() + "' type='text' notnull='false' style='width:100%' extra='" + FORM_FIELD_SINGLELINE + "' fieldname='" + fieldname + "' elementtype='FormEditorElement'/>");
							} catch (Exception e) {
								// A cell with no header at its index, for example the fourth cell
								// when there are three headers, makes get throw and gets a
								// non-breaking space instead.
								tdElement.html("&nbsp");
							}
							itds++;
						}
					}
				}
			}
			return fields;
		} else if (StringUtils.equals(element.tagName(), "img")) {//图片加上相应的路径
			String imgName = element.attr("src");
			StringBuffer imgPath = new StringBuffer("/servlet/ShowPic?filePath=uploads").append(File.separator).append("formimages").append(File.separator).append(fid).append(File.separator).append(imgName);
			element.attr("src", imgPath.toString());
		} else if (StringUtils.contains(element.tagName(), INFOPATH_XSL_SUFFIX)) {
			element.remove();
			return null;
		} else if (StringUtils.equalsIgnoreCase(element.attr("class"), INFOPATH_INSER_PROJECT)) {
			// Elements whose class is exactly the optional placeholder class, ignoring case, are
			// dropped together with their children.
			element.remove();
			return null;
		}
		// Recursion collects fields from every child; a child that returns null or an empty list
		// adds nothing.
		Elements elements = element.children();
		Iterator iterator = elements.iterator();
		while (iterator.hasNext()) {
			Element ele = (Element) iterator.next();
			if (ele.children().size() >= 0) {
				List<AdvanceFormField> temp = iteratorElement(ele, fid);
				if (temp != null && temp.size() > 0) fields.addAll(temp);
			}
		}
		return fields;
	}

	/**
	 * 根据className属性值转化为FormField的ftype属性值
	 * @param className
	 * @return ftype属性值
	 */
	private String typeConversion(String className) {
		// Only an exact, case-insensitive match on the whole class string picks datepicker or
		// multiLine; every other class string gives singleLine.
		String type = FORM_FIELD_SINGLELINE;
		if (StringUtils.equalsIgnoreCase(className, INFOPATH_DATA_CLASS)) {
			type = FORM_FIELD_DATEPICKER;
		} else if (StringUtils.equalsIgnoreCase(className, INFOPATH_TEXTAREA_CLASS)) {
			type = FORM_FIELD_MULTILINE;
		}
		return type;
	}

	/**
	 * 根据className值将其转化为相对项目项目的html标签类型
	 * @param className
	 * @return
	 */
	private String[] className2InputType(String className) {
		// Element 0 is the opening tag text without its closing ">", which iteratorElement appends
		// after the attributes. Element 1 is the closing tag, if there is one.
		String[] inputs = new String[2];
		// Substring tests in this order: text, date, rich text, select, boolean. The first match
		// wins.
		if (StringUtils.contains(className, INFOPATH_TEXT_CLASS)) {
			inputs[0] = "<input type='text' extra='" + FORM_FIELD_SINGLELINE + "' ";
			inputs[1] = "</input>";
		} else if (StringUtils.contains(className, INFOPATH_DATA_CLASS)) {
			inputs[0] = "<input type='text' class='Wdate' onClick=\"WdatePicker()\" extra='" + FORM_FIELD_DATEPICKER + "' ";
			inputs[1] = "</input>";
		} else if (StringUtils.contains(className, INFOPATH_TEXTAREA_CLASS)) {
			inputs[0] = "<textarea extra='" + FORM_FIELD_MULTILINE + "' ";
			inputs[1] = "</textarea>";
		} else if (StringUtils.contains(className, INFORPATH_SELECT_CLASS)) {
			inputs[0] = "<select extra='" + FORM_FIELD_ENUM + "' ";
			inputs[1] = "</select>";
		} else if (StringUtils.contains(className, INFORPATH_SINGLECHECKBOX_CLASS)) {
			inputs[0] = "<input  extra='" + FORM_FIELD_RADIO + "' ";
			inputs[1] = "";
		} else {
			// Only reached for a class that contains none of the five markers, a case
			// iteratorElement never passes in.
			inputs[0] = "<";
			inputs[1] = "";
		}
		return inputs;
	}

	/**
	 * 获取表格类型的Element标签元素
	 * @param element
	 * @return
	 */
	private static String getTdValue(Element element) {
		// Returns "" for a cell with no child elements; the cell's own text is not read.
		String returnValue = "";
		Elements elements = element.children();
		Iterator iterator = elements.iterator();
		while (iterator.hasNext()) {
			Element ele = (Element) iterator.next();
			// Each child overwrites the result, so the last child wins: a td holding spans "A" and
			// "B" gives "B". Non-breaking spaces are removed from the leaf text.
			if (ele.children().size() > 0) returnValue = getTdValue(ele);
			else returnValue = StringUtils.replace(ele.text(), "\u00A0", "");// 去掉&nbsp
		}
		return returnValue;
	}
}
