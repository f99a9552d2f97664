/*
 * Serializes beans into JavaScript-object-style text, with unquoted keys and double-quoted string
 * values, and a few into XML. Plain Java beans are read through the getters that
 * getClassProperties finds, dynamic beans through their property lists, and tree nodes recursively
 * through their children. Each value passes through quoteText or a plain quote swap before it is
 * wrapped in quotes. listToJson sends each element of a collection to the matching per-bean method
 * and joins the results with commas, leaving any enclosing brackets to the caller.
 * replaceFormatValue lets a map keyed by property name rewrite chosen fields as user names, unit
 * names or formatted dates.
 */
package com.e3.utils;

import com.e3.Constants;
import com.e3.model.hr.HrCache;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.TreeNode;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.lang.StringUtils;

public class JsonUtil {

    
	/**
	 * Writes the list as datas:[{...},{...}]. The getters come from the first element's class
	 * only, so every later item must have that class's properties for invoke to succeed. Date
	 * values are formatted with the second pattern in Constants.simpleDateFormate.
	 */
	@Deprecated
	public static String commonBean2Json(List<Object> beanList)throws Exception{
    	StringBuffer sb = new StringBuffer();
    	sb.append("datas:[");
    	// A null or empty list returns datas:[] here, before beanList.get(0) is reached.
    	if (beanList==null || beanList.size()==0){
    		sb.append("]");
    		return sb.toString();
    	}
    	Object bean = beanList.get(0);
    	List<PropertyMethod> propertyMethods = getClassProperties(bean.getClass());
    	
    	for(int i=0;i<beanList.size();i++){
    		Object item = beanList.get(i);
			sb.append("{");
    		for(int j=0;j<propertyMethods.size();j++){
    			String propertyName = propertyMethods.get(j).getPropertyName();
    			sb.append(propertyName).append(":");
    			Object value =propertyMethods.get(j).getPropertyMethod().invoke(item);
    			String propertyValue = "";
    			if (value instanceof Date){
    				propertyValue = CommonUtils.format((Date)value, Constants.simpleDateFormate[1]);
    			}else{
    				propertyValue = value==null? "" : value.toString();
    				// Double quotes become single quotes so a value cannot end its literal early;
    				// backslashes and line breaks pass unchanged here, unlike in quoteText.
    				propertyValue = StringUtils.replace(propertyValue, "\"", "'");
    			}
    			sb.append("\"").append(propertyValue).append("\"");
    			// A comma follows every field but the last: with three properties, commas follow
    			// j=0 and j=1.
    			if (j<propertyMethods.size()-1){
    				sb.append(",");
    			}
    		}
			sb.append("}");
			
    		if (i<beanList.size()-1){
    			sb.append(",");
    		}
    	}
    	
    	sb.append("]");
    	return sb.toString();
    }
    /**
     * Works like the first overload, but the array is named by bodytag and Date values go through
     * toString with no pattern.
     */
    @Deprecated
    public static String commonBean2Json(List<Object> beanList,String bodytag)throws Exception{
    	StringBuffer sb = new StringBuffer();
    	sb.append(bodytag).append(":[");
    	if (beanList==null || beanList.size()==0){
    		sb.append("]");
    		return sb.toString();
    	}
    	Object bean = beanList.get(0);
    	List<PropertyMethod> propertyMethods = getClassProperties(bean.getClass());
    	
    	for(int i=0;i<beanList.size();i++){
    		Object item = beanList.get(i);
			sb.append("{");
    		for(int j=0;j<propertyMethods.size();j++){
    			String propertyName = propertyMethods.get(j).getPropertyName();
    			sb.append(propertyName).append(":");
    			Object value =propertyMethods.get(j).getPropertyMethod().invoke(item);
    			String propertyValue = "";
    			propertyValue = value==null? "" : value.toString();
    			propertyValue = StringUtils.replace(propertyValue, "\"", "'");
    			sb.append("\"").append(propertyValue).append("\"");
    			if (j<propertyMethods.size()-1){
    				sb.append(",");
    			}
    		}
			sb.append("}");
			
    		if (i<beanList.size()-1){
    			sb.append(",");
    		}
    	}
    	
    	sb.append("]");
    	return sb.toString();
    }

    /**
     * Writes one bean's fields with no surrounding braces, so callers such as listToJson add them.
     * A field goes to replaceFormatValue only when its value is non-null, formatValues is non-null
     * and the map has an entry for that property name; every other field is written as
     * name:"quoted text".
     */
    public static String commonBeanToJson(Object bean,Map<String, String> formatValues)throws Exception{
    	StringBuffer sb = new StringBuffer();
    	
    	List<PropertyMethod> propertyMethods = getClassProperties(bean.getClass());
    	for(int j=0;j<propertyMethods.size();j++){
			String propertyName = propertyMethods.get(j).getPropertyName();
			Object value =propertyMethods.get(j).getPropertyMethod().invoke(bean);
			String propertyValue = "";

			//使用formatValues替换某些字段值
			if(value!=null && formatValues!=null){
				String format = formatValues.get(propertyName);
				if(format!=null){
					// The formatted text may use other keys than the property name, e.g. userName
					// and userId for a field in the username format.
					sb.append(replaceFormatValue(propertyName, value, format));
				}
				else{
					sb.append(propertyName).append(":");
					propertyValue = value==null? "" : value.toString();
					propertyValue = quoteText(propertyValue);
					sb.append("\"").append(propertyValue).append("\"");
				}
			}else{
				sb.append(propertyName).append(":");//正常字段不做处理
				propertyValue = value==null? "" : value.toString();
				propertyValue = quoteText(propertyValue);
				sb.append("\"").append(propertyValue).append("\"");
			}

			if (j<propertyMethods.size()-1){
				sb.append(",");//没到该bean的最后一个字段，需添加其他字段分隔符
			}
		}
    	
    	return sb.toString();
    }

    /**
     * The wrapper's property list, not the bean, decides which keys are written and in what order.
     * A null value is written as an empty string.
     */
    public static String dynaBeanToJson(DynaBean bean, BeanWrapper wrapper){
	    	List<DynaProperty> dynaBeanProperties = wrapper.getProperties();
	    	StringBuffer sb = new StringBuffer();
	    	for(int j=0;j<dynaBeanProperties.size();j++){
	    		DynaProperty property = dynaBeanProperties.get(j);
	    		String key = property.getName();
	    		Object value = bean.get(key);
	    		sb.append(key).append(":");
	    		if(value == null){
	    			sb.append("\"\"");
	    		}
	    		else{
	    			value = quoteText(value.toString());
	    			sb.append("\"").append(value).append("\"");
	    		}
	    		if(j<dynaBeanProperties.size()-1){
	    			sb.append(",");
	    		}
	    	}
    	return sb.toString();
    }

	/**
	 * Each property becomes an element named after it, with its value in a CDATA section; a null
	 * value gives an empty section.
	 */
	public static String dynaBeanToXml(Bean bean,String beanName){

		List<DynaProperty>dynaBeanProperties=bean.getProperties();

        StringBuffer sb=new StringBuffer();
        sb.append("<").append(beanName).append(">");
		for(int j=0;j<dynaBeanProperties.size();j++){

			DynaProperty property=dynaBeanProperties.get(j);
			String key=property.getName();
			Object value=bean.get(key);
			sb.append("<").append(key).append(">");
			sb.append("<![CDATA[").append(value==null ? "":value).append("]]>");
			sb.append("</").append(key).append(">");

		}
		sb.append("</").append(beanName).append(">");
		return sb.toString();
	}

	/**
	 * Wraps the XML of each bean, in list order, in one groupName element.
	 */
	public static String listDynaBeanToXml(List<Bean>beans,String beanName,String groupName){		
		StringBuffer sb=new StringBuffer();
		sb.append("<").append(groupName).append(">");
		for(Bean bean:beans){
			sb.append(dynaBeanToXml(bean,beanName));
		}
		sb.append("</").append(groupName).append(">");
		return sb.toString();		
	}


    /**
     * Same output as the wrapper overload, but the property list comes from the Bean itself.
     */
    public static String dynaBeanToJson(Bean bean){
    	List<DynaProperty> dynaBeanProperties = bean.getProperties();
    	StringBuffer sb = new StringBuffer();
    	for(int j=0;j<dynaBeanProperties.size();j++){
    		DynaProperty property = dynaBeanProperties.get(j);
    		String key = property.getName();
    		Object value = bean.get(key);
    		sb.append(key).append(":");
    		if(value == null){
    			sb.append("\"\"");
    		}
    		else{
    			value = quoteText(value.toString());
    			sb.append("\"").append(value).append("\"");
    		}
    		if(j<dynaBeanProperties.size()-1){
    			sb.append(",");
    		}
    	}
	return sb.toString();
    }
    
    public static String listToJson(Collection<Object> values,Map<String, String> formatValues)throws Exception{
        StringBuffer sb = new StringBuffer();
        int j = 0;
        for(Object value:values){
        	// The Serializable test runs first, so any value that implements Serializable is
        	// written as a quoted string, whatever other type it has.
        	if (value instanceof Serializable){//Integer类型等基本类型
        		value = StringUtils.replace(value.toString(), "\"", "'");
        		sb.append("\"").append(value).append("\"");
        	}else if(value instanceof Bean){
        		sb.append("{");
        		sb.append(dynaBeanToJson((Bean)value));
        		sb.append("}");
        	}else{
        		sb.append("{");
        		sb.append(commonBeanToJson(value, formatValues));
        		sb.append("}");
        	}
        	// j counts the commas written so far: with three values, commas follow the first and
        	// second, and the third gets none.
        	if(j<values.size()-1){
    			sb.append(",");
    			j++;
    		}
        }
        return sb.toString();
    }
    
    public static String listToJson(Collection<Object> values,Map<String, String> formatValues,BeanWrapper wrapper)throws Exception{
        StringBuffer sb = new StringBuffer();
        int j = 0;
        for(Object value:values){
        	// Here the DynaBean test comes before the Serializable test, and plain values go
        	// through quoteText rather than a bare quote swap.
        	if (value instanceof DynaBean){//DynaBean
        		sb.append("{");
        		sb.append(dynaBeanToJson((DynaBean)value,wrapper));
        		sb.append("}");
        	}else if(value instanceof Serializable){
        		value = quoteText(value.toString());
        		sb.append("\"").append(value).append("\"");
        	}else{
        		sb.append("{");
        		sb.append(commonBeanToJson(value, formatValues));
        		sb.append("}");
        	}
        	if(j<values.size()-1){
    			sb.append(",");
    			j++;
    		}
        }
        return sb.toString();
    }

    /**
     * A null getter result is replaced by the entry for that property name in defaultValues, so
     * the map must be non-null whenever any getter returns null. When neither gives a value, an
     * empty string is written.
     */
    @Deprecated
    public static String commonBean2Json(List<Object> beanList,Map<String , String> defaultValues)throws Exception{
    	StringBuffer sb = new StringBuffer();
    	sb.append("datas:[");
    	if (beanList==null || beanList.size()==0){
    		sb.append("]");
    		return sb.toString();
    	}
    	Object bean = beanList.get(0);
    	List<PropertyMethod> propertyMethods = getClassProperties(bean.getClass());
    	
    	for(int i=0;i<beanList.size();i++){
    		Object item = beanList.get(i);
			sb.append("{");
    		for(int j=0;j<propertyMethods.size();j++){
    			String propertyName = propertyMethods.get(j).getPropertyName();
    			sb.append(propertyName).append(":");
    			Object value =propertyMethods.get(j).getPropertyMethod().invoke(item);
    			String propertyValue = "";
    			if(null==value){
    				value = defaultValues.get(propertyName);
    			}
    			propertyValue = (value==null? "" : value.toString());
    			propertyValue = StringUtils.replace(propertyValue, "\"", "'");
    			sb.append("\"").append(propertyValue).append("\"");
    			if (j<propertyMethods.size()-1){
    				sb.append(",");
    			}
    		}
			sb.append("}");
			
    		if (i<beanList.size()-1){
    			sb.append(",");
    		}
    	}
    	
    	sb.append("]");
    	return sb.toString();
    }

    public static List<PropertyMethod> getClassProperties(Class cls)throws Exception{
    	// The "class" property that every object exposes through getClass is skipped, compared
    	// case-insensitively. A property with no getter keeps a null read method.
    	BeanInfo beanInfo = Introspector.getBeanInfo(cls);
    	List<PropertyMethod> propertyMethods = new ArrayList<PropertyMethod>();
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (PropertyDescriptor property: properties){
        	String propertyName = property.getName();
        	if (StringUtils.equalsIgnoreCase("class", propertyName)){
        		continue;
        	}
        	PropertyMethod pm = new PropertyMethod(propertyName,property.getReadMethod());
        	propertyMethods.add(pm);
        }
        return propertyMethods;
    }
    
    /**
     * Works like the other list writers, but the closing brace of each object is written after its
     * last property inside the inner loop.
     */
    @Deprecated
    public static String dynaBean2Json(List<DynaBean> beanList,BeanWrapper wrapper){
    	List<DynaProperty> dynaBeanProperties = wrapper.getProperties();
    	StringBuffer sb = new StringBuffer();
    	sb.append("datas:[");
    	if (beanList==null || beanList.size()==0){
    		sb.append("]");
    		return sb.toString();
    	}
    	
    	for(int i=0;i<beanList.size();i++){
    		DynaBean bean =beanList.get(i);
			sb.append("{");
    		for(int j=0;j<dynaBeanProperties.size();j++){
    			DynaProperty property = dynaBeanProperties.get(j);
    			String key = property.getName();
    			Object value = bean.get(key);
    			sb.append(key).append(":");
    			if(value == null){
    				sb.append("\"\"");
    			}
    			else{
    				value = quoteText(value.toString());
        			sb.append("\"").append(value).append("\"");
    			}
    			if(j<dynaBeanProperties.size()-1){
    				sb.append(",");
    			}
    				else sb.append("}");
    		}
    		if (i<beanList.size()-1){
    			sb.append(",");
    		}
    	}

    	sb.append("]");
    	return sb.toString();
    }
    
    /**
     * 专门转换 通用Tree格式 Bean->Json
     * 此方法要求节点类实现TreeNode接口
     * @param collection 树节点集合
     * @param isRoot 标识该集合是否是Tree的根部集合，即true，需直接将数组以[]包围，false则以nodes:[]包围
     */
    public static String CommonBean2JsonTree(Collection<? extends TreeNode> collection,boolean isRoot)throws Exception{ 
    	
    	// The root array is bare; nested arrays become the nodes property of their parent object.
    	StringBuffer json = new StringBuffer("");//enclose the datas
    	if(isRoot){
    		json.append("[");
    	}
    	else{
    		json.append("nodes:[");
    	}
    	
    	// A null collection still yields an empty array, e.g. [] at the root or nodes:[] below it.
    	if(collection!=null){
    	
    	int i=0;
    	for(TreeNode node:collection){
    		json.append("{id:\"").append(node.getTreeId()).append("\",").
    			 append("name:\"").append(node.getTreeName()).append("\",").
    			 append("parentId:\"").append(node.getParentId()).append("\"");
    		// Only nodes at the top level are marked open:true; nested levels omit the flag.
    		if(isRoot){
    			json.append(",open:true");
    		}
    		
    		List<? extends TreeNode> childNodes = node.getChildren();
    		if(childNodes!=null && childNodes.size()>0){
	    		// The recursive call with isRoot false returns nodes:[...], which becomes one more
	    		// property of this node, so nesting depth follows the tree depth.
	    		String childJson = CommonBean2JsonTree(childNodes, false);
	    		json.append(",").append(childJson);
    		}
    		json.append("}");
    		// The counter i places commas between siblings only, never after the last one.
    		if(i<collection.size()-1){
    			json.append(",");
    		}
    		i++;
    	}
    	}
    	
    	json.append("]");
    	return json.toString();
    }
    
    /** Text for a quoted literal: backslashes and line breaks escaped, double quotes turned into single ones. */
    public static String quoteText(String text) {
        // Backslashes are doubled before the line breaks are escaped, so the backslashes added for
        // \r and \n are not doubled again: a, backslash, b, newline becomes a\\b\n.
        text = StringUtils.replace(StringUtils.replace(text, "\\", "\\\\"), "\"", "'");
        return StringUtils.replace(StringUtils.replace(text, "\r", "\\r"), "\n", "\\n");
    }

    /**
     * Pairs a property name with its getter, as found once per class by getClassProperties and
     * reused for every item.
     */
    public static class PropertyMethod {
		private final String propertyName;
		private final Method propertyMethod;
		public PropertyMethod(String propertyName, Method propertyMethod) {
			super();
			this.propertyName = propertyName;
			this.propertyMethod = propertyMethod;
		}
		public String getPropertyName() {
			return propertyName;
		}
		public Method getPropertyMethod() {
			return propertyMethod;
		}
    	
    }
    
    /**
     * The format key is compared case-insensitively. For username and unitname the value must be a
     * String id, and HrCache must hold a user or unit for it. The output is then
     * name:"fname",id:"value", with an empty name when the id is blank.
     */
    public static String replaceFormatValue(String propertyName,Object value,String format){
    	StringBuffer result = new StringBuffer("");
    	if(StringUtils.equalsIgnoreCase(format, "username")){//字段值是用户ID，输出用户名和用户ID
    		result.append("userName").append(":");
    		if(StringUtils.isNotBlank((String)value))
    			result.append("\"").append(HrCache.getInstance().getUser((String)value).getFname()).append("\"");
    		else result.append("\"\"");//如果没有该用户ID，则用户名就为""
    		result.append(",userId:\"").append(String.valueOf(value)).append("\"");
    	}
    	else if(StringUtils.equalsIgnoreCase(format, "unitname")){
    		result.append("unitName").append(":");
    		if(StringUtils.isNotBlank((String)value))
    			result.append("\"").append(HrCache.getInstance().getUnit((String)value).getFname()).append("\"");
    		else result.append("\"\"");
    		result.append(",unitId:\"").append(String.valueOf(value)).append("\"");
    	}
    	else{
    		// For any other format, a Date is formatted with the format text as its pattern; other
    		// values ignore the format and are only quoted.
    		result.append(propertyName).append(":");
    		//如果该字段是Date型
    		if(value instanceof Date){
    			result.append("\"").append(CommonUtils.format((Date)value,format)).append("\"");
    		}
    		else{
    			value = quoteText(value.toString());
    			result.append("\"").append(value.toString()).append("\"");
    		}
    	}
    	return result.toString();
    }
}
