/*
 * Collects one mobile response and renders it as a single UTF-8 XML document rooted at mobile. The
 * response is made of a ResultBean status, raw extra fragments, and lists of title, content and
 * desk icon beans. Callers fill the lists through the getters or setters and add fragments with
 * appendDynaBeanXml; toXml reads whatever state is present when it is called.
 */
package com.e3.mobile.bean;

import java.util.ArrayList;
import java.util.List;

public class MobileResult { 
	
	private ResultBean result ;
	
	private	List<DeskIcoBean> deskIcos ;
	
	private List<ContentBean> contents;
	
	private List<TitleBean> titles ;
	
	private StringBuffer dynaBeanXml ; 
	
	/**
	 * Every collection and the result start non-null and empty, so a new instance can be filled
	 * directly through the getters.
	 */
	public MobileResult(){
		deskIcos = new ArrayList<DeskIcoBean>();
		contents = new ArrayList<ContentBean>();
		titles = new ArrayList<TitleBean>();
		dynaBeanXml = new StringBuffer();
		result = new ResultBean();
	}
	
	public ResultBean getResultBean() {
		return result;
	}

	public void setResultBean(ResultBean result) {
		this.result = result;
	}

	public List<DeskIcoBean> getDeskIcos() {
		return deskIcos;
	}
	
	public void setDeskIcos(List<DeskIcoBean> deskIcos) {
		this.deskIcos = deskIcos;
	}
	
	public List<ContentBean> getContents() {
		return contents;
	}
	
	public void setContents(List<ContentBean> contents) {
		this.contents = contents;
	}
	
	public List<TitleBean> getTitles() {
		return titles;
	}
	
	public void setTitles(List<TitleBean> titles) {
		this.titles = titles;
	}
	
	/**
	 * Fragments are concatenated as given, with no separator or escaping, and all of them end up
	 * inside the extra element in the order they were appended.
	 */
	public void appendDynaBeanXml(String xml){
		dynaBeanXml.append(xml);
	}
	
	public String toXml(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<mobile>");
		
		// Only the lists below are null-checked, so result must be non-null by the time toXml is
		// called.
		sb.append(result.xml());
		
		// The extra element is always written, even when it is empty, whereas each list section is
		// left out entirely when its list is null or empty.
		sb.append("<extra>");
		sb.append(dynaBeanXml.toString());
		sb.append("</extra>");
		
		// Sections follow a fixed order of titles, contents, then deskicos; with one title and no
		// contents, only a titles section follows extra.
		if(titles!=null && titles.size()>0){
			sb.append("<titles>");
			for(TitleBean bean:titles){
				sb.append(bean.xml());
			}
			sb.append("</titles>");
		}
		
		if(contents!=null && contents.size()>0){
			sb.append("<contents>");
			for(ContentBean bean:contents){
				sb.append(bean.xml());
			}
			sb.append("</contents>");
		}
		
		if(deskIcos!=null && deskIcos.size()>0){
			sb.append("<deskicos>");
			for(DeskIcoBean bean:deskIcos){
				sb.append(bean.xml());
			}
			sb.append("</deskicos>");
		}
		sb.append("</mobile>");
		
		return sb.toString();
	}
}
