/*
 * Renders a sales form as an HTML string from the values held in T6Form. Header values from
 * mainFieldValues go into absolutely positioned divs, and the detail rows then become a scrollable
 * table followed by a totals row. The template sets which fields appear and in what order. Type 5
 * values are cut to ten characters, type 4 values are shown with exactly two decimals, and other
 * types are written as they are; each field value and caption is passed through escapeHtml.
 */
package com.e3.orm.t6;

import java.text.DecimalFormat;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SaleForm extends T6Form {
	@Override
	public String getHtml(OrderTemplate orderTemplate) {
		StringBuffer html = new StringBuffer("<div>");
		// iwidth adds up the template widths of the header items, and i counts the items on the
		// current line to space them.
		int iwidth = 0;
		int i=0;
		for (MainItem mainItem : orderTemplate.getMainItems()) {
			int left = 0;
			iwidth += mainItem.getIwidth();
			if(i == 0){
				left = 72;
			}else{
				// Each item sits 181px to the right of the previous one, starting at 72px; for
				// example, the third item on a line (i = 2) lands at 72 + 2*181 = 434px.
				left = 72 + i * 181;
			}
			i++;
			html.append("<div style='position:absolute;left:").append(left).append("px;'>");
			html.append(StringEscapeUtils.escapeHtml(mainItem.getFname()));
			html.append(":");
			String fieldValue = mainFieldValues.get(mainItem.getFieldName());
			
			if(mainItem.getFieldType() == 5){
				fieldValue = StringUtils.substring(fieldValue, 0, 10);
				html.append("<label ");
				html.append(" value=\"").append(StringEscapeUtils.escapeHtml(fieldValue)).append("\"");
				html.append(" fieldname=\"").append(StringEscapeUtils.escapeHtml(mainItem.getFname()));
				html.append("\">").append(StringEscapeUtils.escapeHtml(fieldValue)).append("</label>");
			}else if(mainItem.getFieldType() == 4){
				// 保留两位小数，不足补0
				if (StringUtils.isNotEmpty(fieldValue) && StringUtils.indexOf(fieldValue, ".") < 0) {
					fieldValue += ".";
				}
				// Keeps at most two digits after the point, and the loop below pads to two, with
				// no rounding: "7" becomes "7." and then "7.00", "3.5" becomes "3.50", and
				// "12.3456" becomes "12.34".
				fieldValue = StringUtils.substring(fieldValue, 0, StringUtils.indexOf(fieldValue, ".") + 3);
				int ii = StringUtils.substring(fieldValue, StringUtils.indexOf(fieldValue, ".")+1, fieldValue.length()).length();
				for (int j = 2; j > ii; j--) {
					if (j != 0) {
						fieldValue += "0";
					}
				}
				html.append("<label ");
				html.append(" value=\"").append(StringEscapeUtils.escapeHtml(fieldValue)).append("\"");
				html.append(" fieldname=\"").append(StringEscapeUtils.escapeHtml(mainItem.getFname()));
				html.append("\">").append(StringEscapeUtils.escapeHtml(fieldValue)).append("</label>");
			}else {
				html.append("<label ");
				html.append(" value=\"").append(StringEscapeUtils.escapeHtml(fieldValue)).append("\"");
				html.append(" fieldname=\"").append(StringEscapeUtils.escapeHtml(mainItem.getFname()));
				html.append("\">").append(StringEscapeUtils.escapeHtml(fieldValue)).append("</label>");
			}
			html.append("</div>");
			// Once the summed widths pass 8000, a line break is added and both counters reset, so
			// the next item starts again at 72px.
			if(iwidth > 8000){
				html.append("<br>");
				i=0;
				iwidth=0;
			}
		}
		html.append("<br>");
		html.append("<div style='width:800px; overflow-x:scroll; border:0px solid;scrollbar-shadow-color: #FFFFFF; scrollbar-highlight-color: #FFFFFF; scrollbar-arrow-color: #FFFFFF; scrollbar-face-color: #59ADBB; scrollbar-track-color: #FFFFFF; scrollbar-3dlight-color: #59ADBB; scrollbar-darkshadow-color: #59ADBB'>");
		html.append("<table border='1px' style='border: 1px solid #d1d1d1; border-collapse: collapse;'>").append("<thead>");
		// Captions are kept by column index so that the totals row can label each sum.
		String[] fieldNameS = new String[orderTemplate.getDetailItems().size()];
		int fIndex = 0;
		for (DetailItem detailItem : orderTemplate.getDetailItems()) {
			fieldNameS[fIndex] = detailItem.getFname();
			fIndex ++;
			html.append("<th nowrap>");
			html.append(StringEscapeUtils.escapeHtml(detailItem.getFname()));
			html.append("</th>");
		}
		double[] needSumS = new double[orderTemplate.getDetailItems().size()];
		html.append("</thead>");
		html.append("<tbody>");
		for (DetailRow row : rows) {
			html.append("<tr>");
			int iIndex = 0;
			for (DetailItem detailItem : orderTemplate.getDetailItems()) {
				String fieldValue = row.getFieldValue(detailItem.getFieldName());
				// Double.valueOf throws NumberFormatException on text that is not a number, so
				// flagged columns need numeric values in every row; unflagged columns are held at
				// 0, so no total is shown for them.
				if(detailItem.getNeedsum() == 1 && detailItem.getFieldType() == 4){
					needSumS[iIndex] = needSumS[iIndex] + Double.valueOf(fieldValue);
				}else{
					needSumS[iIndex] = 0L;
				}
				iIndex ++;
				html.append("<td nowrap>");
				if(detailItem.getFieldType() == 5){
					fieldValue = StringUtils.substring(fieldValue, 0, 10);
					html.append(StringEscapeUtils.escapeHtml(fieldValue));
				}else if(detailItem.getFieldType() == 4){
					if (StringUtils.isNotEmpty(fieldValue) && StringUtils.indexOf(fieldValue, ".") < 0) {
						fieldValue += ".";
					}
					fieldValue = StringUtils.substring(fieldValue, 0, StringUtils.indexOf(fieldValue, ".") + 3);
					int ii = StringUtils.substring(fieldValue, StringUtils.indexOf(fieldValue, ".")+1, fieldValue.length()).length();
					for (int j = 2; j > ii; j--) {
						if (j != 0) {
							fieldValue += "0";
						}
					}
					html.append(StringEscapeUtils.escapeHtml(fieldValue));
				}else {
					html.append(StringEscapeUtils.escapeHtml(fieldValue));
				}
				html.append("</td>");
			}
			html.append("</tr>");
		}
		html.append("<tr>");
		for (int kk = 0; kk < needSumS.length; kk++) {
			html.append("<td nowrap>");
			// The first column always shows the row count instead of a sum, so a total for column
			// 0 is never printed.
			if(kk==0){
				html.append("<strong>合计：共");
				html.append("<label fieldname=\"");
				html.append("记录数").append("\"");
				html.append(" value=\"").append(rows.size()).append("\">");
				html.append(rows.size()).append("</label>条</strong>");	
			}else{
				// A zero total leaves the cell empty; other totals are formatted with two decimals
				// and no grouping, so 1234.5 prints as 1234.50.
				if(needSumS[kk] != 0){
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("0.00");
					String sumValue = df.format(needSumS[kk]);
					html.append("<label fieldname=\"");
					html.append(StringEscapeUtils.escapeHtml(fieldNameS[kk])).append("合计").append("\"");
					html.append(" value=\"").append(sumValue).append("\"><strong>");
					html.append(sumValue).append("</strong></label>");	
				}
			}
			html.append("</td>");
		}
		html.append("</tr>");
		html.append("</tbody>").append("</table>");
		html.append("</div></div>");
		return html.toString();
	}

}
