/*
 * Renders a voucher as one HTML string: a header of main fields laid out as absolutely positioned
 * label divs, then a horizontally scrollable table with one row per detail row and a closing
 * totals row. Main field values come from the mainFieldValues map and detail values from the rows
 * list, each looked up by field name. Type 5 values keep only their first 10 characters, and type
 * 4 values are cut or padded to exactly two decimals. All cell and label text is HTML-escaped.
 */
package com.e3.orm.t6;

import java.text.DecimalFormat;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class VoucherForm  extends T6Form {
    @Override
    public String getHtml(OrderTemplate orderTemplate) {

        StringBuffer html = new StringBuffer("<div>");

        // Running sum of header item widths; once it passes 8000 the header wraps to a new line.
        int iwidth = 0;
        // Horizontal slot of the next header item within the current line.
        int index = 0;
        for (MainItem mainItem : orderTemplate.getMainItems()) {
            iwidth += mainItem.getIwidth();
            int left = 0;
            if (index == 0) {
                left = 72;
            } else {
                // Slots are 181px apart starting at 72px, and the index 0 branch gives the same 72
                // as the formula, so the third item of a line (index 2) lands at 72 + 2*181 =
                // 434px.
                left = 72 + index * 181;
            }
            index++;
            html.append("<div style='position:absolute;left:").append(left)
            .append("px;'>");
            html.append(mainItem.getFname());
            html.append(":");
            String fieldValue = mainFieldValues.get(mainItem
                    .getFieldName());

            // 单据日期显示为yyyy-MM-dd
            if (mainItem.getFieldType() == 5) {
                // Keeps the yyyy-MM-dd part of a timestamp string; shorter strings pass through
                // unchanged.
                fieldValue = StringUtils.substring(fieldValue, 0, 10);
                String escapedValue = StringEscapeUtils.escapeHtml(fieldValue);
                html.append("<label ");
                html.append(" value=\"").append(escapedValue).append("\"");
                html.append(" fieldname=\"").append(mainItem.getFname());
                html.append("\">").append(escapedValue).append("</label>");
            } else if (mainItem.getFieldType() == 4) {
                // 保留两位小数
                // 小数点后两位
                if (StringUtils.isNotEmpty(fieldValue) && fieldValue.indexOf('.') < 0) {
                    // A value with no decimal point gets one, so that the cut and padding below
                    // have a point to measure from.
                    fieldValue = fieldValue + ".";
                }
                // Truncates rather than rounds: "3.149" becomes "3.14". For "12." the end index 5
                // runs past the length, and StringUtils clamps it, leaving "12.".
                fieldValue = StringUtils
                        .substring(fieldValue, 0, StringUtils.indexOf(
                                fieldValue, ".") + 3);

                int length = StringUtils.substring(fieldValue,
                        StringUtils.indexOf(fieldValue, ".") + 1,
                        fieldValue.length()).length();

                // Pads the value out to two decimals: "12." gets two zeros and becomes "12.00",
                // "3.1" becomes "3.10", and "3.14" is left as it is.
                for (int i = 2; i > length; i--) {
                    if (i == 0) {
                        break;
                    }
                    fieldValue = fieldValue + "0";
                }
                String escapedValue = StringEscapeUtils.escapeHtml(fieldValue);
                html.append("<label ");
                html.append(" value=\"").append(escapedValue).append("\"");
                html.append(" fieldname=\"").append(mainItem.getFname());
                html.append("\">").append(escapedValue).append("</label>");
            } else {
                String escapedValue = StringEscapeUtils.escapeHtml(fieldValue);
                html.append("<label ");
                html.append(" value=\"").append(escapedValue).append("\"");
                html.append(" fieldname=\"").append(mainItem.getFname());
                html.append("\">").append(escapedValue).append("</label>");
            }
            html.append("</div>");

            // The wrap test runs after the item is written, so the item that pushes the sum past
            // 8000 stays on the old line and the next item restarts at slot 0.
            if (iwidth > 8000) {

                html.append("<br>");

                index = 0;

                iwidth = 0;

            }
        }
        html.append("<br>");
        html
        .append("<div style='width:800px; overflow-x:scroll; border:0px solid;scrollbar-shadow-color: #FFFFFF; scrollbar-highlight-color: #FFFFFF; scrollbar-arrow-color: #FFFFFF; scrollbar-face-color: #59ADBB; scrollbar-track-color: #FFFFFF; scrollbar-3dlight-color: #59ADBB; scrollbar-darkshadow-color: #59ADBB'>");
        html.append(
                "<table border='1px' style='border:1px solid #d1d1d1; border-collapse: collapse;'>")
                .append("<thead>");
        // Header names kept in column order so the totals row can label each sum.
        String[] fieldNameS = new String[orderTemplate.getDetailItems().size()];
        int fieldIndex = 0;
        for (DetailItem detailItem : orderTemplate.getDetailItems()) {

            fieldNameS[fieldIndex] = detailItem.getFname();
            fieldIndex++;

            html.append("<th nowrap>");
            html.append(detailItem.getFname());
            html.append("</th>");
        }
        html.append("</thead>");

        // One running total per detail column, indexed the same way as fieldNameS.
        double[] needSumS = new double[orderTemplate.getDetailItems().size()];
        html.append("<tbody>");
        for (DetailRow row : rows) {

            html.append("<tr>");
            int colIndex = 0;
            for (DetailItem detailItem : orderTemplate.getDetailItems()) {
                html.append("<td nowrap>");
                String fieldValue = (row.getFieldValue(detailItem
                        .getFieldName()));

                // 如果是数字累加
                if (detailItem.getNeedsum() == 1
                        && detailItem.getFieldType() == 4) {

                    // Only columns flagged needsum 1 and of type 4 accumulate, and Double.valueOf
                    // throws on non-numeric text. Every other column is reset to 0 on each row, so
                    // its total stays 0 and shows blank below.
                    needSumS[colIndex] += Double.valueOf(fieldValue);
                } else {
                    // 清零
                    needSumS[colIndex] = 0;
                }
                // Advanced before formatting so the next column of this row uses the next slot.
                colIndex++;
                // 单据日期显示为yyyy-MM-dd
                if (detailItem.getFieldType() == 5) {
                    fieldValue = StringUtils.substring(fieldValue, 0, 10);
                    html.append(StringEscapeUtils.escapeHtml(fieldValue));
                } else if (detailItem.getFieldType() == 4) {
                    // 保留两位小数
                    // 小数点后两位
                    if (StringUtils.isNotEmpty(fieldValue) && fieldValue.indexOf('.') < 0) {
                        // Same two-decimal truncate-and-pad rule as the header values above.
                        fieldValue = fieldValue + ".";
                    }
                    fieldValue = StringUtils
                            .substring(fieldValue, 0, StringUtils.indexOf(
                                    fieldValue, ".") + 3);

                    int length = StringUtils.substring(fieldValue,
                            StringUtils.indexOf(fieldValue, ".") + 1,
                            fieldValue.length()).length();

                    for (int i = 2; i > length; i--) {
                        if (i == 0) {
                            break;
                        }
                        fieldValue = fieldValue + "0";
                    }
                    html.append(StringEscapeUtils.escapeHtml(fieldValue));

                } else {

                    html.append(StringEscapeUtils.escapeHtml(fieldValue));
                }
                html.append("</td>");
            }
            html.append("</tr>");
        }

        html.append("<tr>");
        // Builds the totals row with one cell per detail column.
        for (int index2 = 0; index2 < needSumS.length; index2++) {
            // 如果要求累加，则显示累加结果
            html.append("<td nowrap>");

            // The first cell always shows the record count, so a sum in column 0 is never
            // displayed.
            if (index2 == 0) {
                html.append("<strong>合计:共");

                html.append("<label fieldname=\"");
                html.append("记录数").append("\"");
                html.append(" value=\"").append(rows.size()).append("\">");
                html.append(rows.size()).append("</label>条</strong>");
            } else if (needSumS[index2] != 0) {

                // A total of exactly 0 leaves the cell empty. Any other total prints with two
                // decimals and no grouping, e.g. 1234.5 gives "1234.50".
                DecimalFormat df = new DecimalFormat();
                df.applyPattern("0.00");
                String sumValue = df.format(needSumS[index2]);
                html.append("<label fieldname=\"");
                html.append(fieldNameS[index2]).append("合计").append("\"");
                html.append(" value=\"").append(sumValue).append("\"><strong>");
                html.append(sumValue).append("</strong></label>");
            }

            html.append("</td>");
        }
        html.append("</tr>");

        html.append("</tbody>").append("</table>");
        // Closes the scroll div and then the outer div opened at the start.
        html.append("</div>").append("</div>");
        return html.toString();
    }
}
