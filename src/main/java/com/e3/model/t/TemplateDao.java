/*
 * Reads document layouts and pending documents from per-account databases named
 * ufdata_<accId>_<accYear>, using the Hibernate session's raw JDBC connection, and writes approval
 * results back to them. The template loaders sort VoucherItems rows into an OrderTemplate of
 * header fields (MainItem) and line fields (DetailItem). The form loaders then use that template's
 * field names to copy each pending document's header and body columns into VoucherForm or SaleForm
 * objects, so a template has to be loaded before the forms that use it. The update methods record
 * a status on a document, and updateAuditOrderForm then closes or verifies it. That last step only
 * matches rows whose coutstatus is already set. The session owns the connection, so methods here
 * close only the statements they create.
 */
package com.e3.model.t;

import com.e3.Constants;
import com.e3.db.ProxyDao;
import com.e3.orm.e3.T6Param;
import com.e3.orm.t6.DetailItem;
import com.e3.orm.t6.DetailRow;
import com.e3.orm.t6.MainItem;
import com.e3.orm.t6.OrderBase;
import com.e3.orm.t6.OrderControl;
import com.e3.orm.t6.OrderTemplate;
import com.e3.orm.t6.SaleForm;
import com.e3.orm.t6.VoucherForm;
import com.e3.utils.LogUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Each method builds its SQL from the accId and accYear it receives, so one instance can read any
 * account year the connection can reach. Between calls it keeps no state except the inherited
 * session.
 */
public class TemplateDao extends ProxyDao
{
    /**
     * Used only to send stack traces from failed closes and failed audit updates to the error
     * stream that LogUtil provides.
     */
    private static final Log log = LogFactory.getLog(TemplateDao.class);

    /**
     * Every JDBC method here borrows this session's connection, so the session must stay open for
     * the whole of each call.
     */
    public TemplateDao(Session session)
    {
        super(session);
    }

    /**
     * 从U8取得表单模板,采购订单
     */
    @SuppressWarnings("deprecation")
    public OrderTemplate getVoucherTemplate(String accId, String accYear)
            throws Exception
    {
        // Items are added in result-set order. A row whose section is neither t nor b adds
        // nothing, so an empty result gives an empty template, not null.
        OrderTemplate orderTemplate = new OrderTemplate();

        // Session.connection() is deprecated, which is why the method suppresses deprecation
        // warnings. The connection belongs to the session and is not closed here.
        Connection conn = session.connection();
        // The database name is built as ufdata_<accId>_<accYear>: accId A and accYear Y give
        // ufdata_A_Y.dbo.VoucherTemplates. The same prefix is repeated for each joined table.
        StringBuffer hSql = new StringBuffer("SELECT a.*,c.*,b.* FROM ufdata_"
                + accId + "_" + accYear
                + ".dbo.VoucherTemplates a INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.VoucherItems b ON a.VT_ID = b.VT_ID INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.Vouchers c ON a.VT_CardNumber = c.CardNumber");
        // Only items with showit=1 for this fixed CardNum/VT_ID pair are read. They are sorted by
        // section, then tabindex, then CoY, and the template lists keep that order.
        hSql.append(" Where b.CardNum='88' and b.VT_ID='23' and b.showit=1 Order by CardSection,tabindex,CoY");

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // Uses a plain Statement. The query has no bound parameters because the only variable
            // parts are the account and year inside the database name.
            stmt = conn.createStatement();
            rs = stmt.executeQuery(hSql.toString());
            while (rs.next())
            {
                // cardsection decides where a row goes: t makes a header field and b a line field,
                // ignoring case. StringUtils handles a null section safely, and a null matches
                // neither branch.
                String itemType = rs.getString("cardsection");
                if (StringUtils.equalsIgnoreCase(itemType, "t"))
                {
                    MainItem mainItem = new MainItem();
                    // Header items keep their cox/coy position and their width. Line items skip
                    // these and carry needsum instead.
                    mainItem.setCox(rs.getString("cox"));
                    mainItem.setCoy(rs.getString("coy"));
                    mainItem.setFindex(rs.getInt("tabindex"));
                    mainItem.setIwidth(rs.getInt("width"));
                    mainItem.setFieldType(rs.getInt("fieldtype"));
                    mainItem.setFieldName(rs.getString("fieldName"));
                    // An empty cardformula1 falls back to carditemName as the display name;
                    // otherwise the formula text is used. For example, cardformula1 '' with
                    // carditemName 'Qty' gives Fname 'Qty'.
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        mainItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        mainItem.setFname(rs.getString("cardformula1"));
                    }
                    // Because the rows are ordered, header fields are stored by ascending
                    // tabindex, with CoY breaking ties.
                    orderTemplate.addMainItem(mainItem);
                }
                else if (StringUtils.equalsIgnoreCase(itemType, "b"))
                {
                    DetailItem detailItem = new DetailItem();
                    detailItem.setFieldName(rs.getString("fieldName"));
                    detailItem.setFindex(rs.getInt("tabindex"));
                    detailItem.setFieldType(rs.getInt("fieldtype"));
                    // This first name is replaced by the formula-or-name choice just below, so
                    // Fname always ends up following that choice.
                    detailItem.setFname(rs.getString("carditemName"));
                    detailItem.setNeedsum(rs.getInt("needsum"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        detailItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        detailItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addDetailItem(detailItem);
                }
            }
            // A return inside try still runs the finally block, so the ResultSet and Statement are
            // both closed after the template is built.
            return orderTemplate;
        }
        finally
        {
            // Each close has its own try, so a failure closing the ResultSet does not stop the
            // Statement from closing. Close errors are only logged and never replace the returned
            // template or an exception already on its way out.
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }

    }

    /**
     * 从U8取得表单模板,请购单
     */
    @SuppressWarnings("deprecation")
    public OrderTemplate getPuVoucherTemplate(String accId, String accYear)
            throws Exception
    {
        // Built exactly like getVoucherTemplate. Only the CardNum/VT_ID filter differs, so the
        // section split, the display-name fallback and the ordering are the same.
        OrderTemplate orderTemplate = new OrderTemplate();

        Connection conn = session.connection();
        StringBuffer hSql = new StringBuffer("SELECT a.*,c.*,b.* FROM ufdata_"
                + accId + "_" + accYear
                + ".dbo.VoucherTemplates a INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.VoucherItems b ON a.VT_ID = b.VT_ID INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.Vouchers c ON a.VT_CardNumber = c.CardNumber");
        // A different fixed CardNum/VT_ID pair picks another layout from the same three tables.
        // The joined columns must still include cardsection, cox, coy, tabindex, width, fieldtype,
        // fieldName, cardformula1, carditemName and needsum, because each is read by name.
        hSql.append(" Where b.CardNum='27' and b.VT_ID='8046' and b.showit=1 Order by CardSection,tabindex,CoY");

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(hSql.toString());
            while (rs.next())
            {
                // Rows with any other section value are skipped silently, like in the other
                // loaders.
                String itemType = rs.getString("cardsection");
                if (StringUtils.equalsIgnoreCase(itemType, "t"))
                {
                    MainItem mainItem = new MainItem();
                    mainItem.setCox(rs.getString("cox"));
                    mainItem.setCoy(rs.getString("coy"));
                    mainItem.setFindex(rs.getInt("tabindex"));
                    mainItem.setIwidth(rs.getInt("width"));
                    mainItem.setFieldType(rs.getInt("fieldtype"));
                    mainItem.setFieldName(rs.getString("fieldName"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        mainItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        mainItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addMainItem(mainItem);
                }
                else if (StringUtils.equalsIgnoreCase(itemType, "b"))
                {
                    DetailItem detailItem = new DetailItem();
                    detailItem.setFieldName(rs.getString("fieldName"));
                    detailItem.setFindex(rs.getInt("tabindex"));
                    detailItem.setFieldType(rs.getInt("fieldtype"));
                    detailItem.setFname(rs.getString("carditemName"));
                    detailItem.setNeedsum(rs.getInt("needsum"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        detailItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        detailItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addDetailItem(detailItem);
                }
            }
            // The template is returned whole. The caller passes it to a form loader, whose result
            // holds exactly these field names.
            return orderTemplate;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }

    }

    /**
     * 从U8取得表单模板,销售订单
     */
    @SuppressWarnings("deprecation")
    public OrderTemplate getSaleTemplate(String accId, String accYear)
            throws Exception
    {
        // Same shape as the other loaders, with its own CardNum/VT_ID pair. A form loader given
        // this template can fill a field only if the field name is a column in the tables it
        // reads; any other field gets an empty string.
        OrderTemplate orderTemplate = new OrderTemplate();

        Connection conn = session.connection();
        StringBuffer hSql = new StringBuffer("SELECT a.*,c.*,b.* FROM ufdata_"
                + accId + "_" + accYear
                + ".dbo.VoucherTemplates a INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.VoucherItems b ON a.VT_ID = b.VT_ID INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.Vouchers c ON a.VT_CardNumber = c.CardNumber");
        // Same join and ordering as the purchase loaders; only the filter pair differs.
        hSql.append(" Where b.CardNum='17' and b.VT_ID='95' and b.showit=1 Order by CardSection,tabindex,CoY");

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(hSql.toString());
            while (rs.next())
            {
                String itemType = rs.getString("cardsection");
                // The arguments are in the opposite order to the purchase loaders. That changes
                // nothing, because equalsIgnoreCase gives the same result either way and handles
                // null.
                if (StringUtils.equalsIgnoreCase("t", itemType))
                {
                    MainItem mainItem = new MainItem();
                    mainItem.setCox(rs.getString("cox"));
                    mainItem.setCoy(rs.getString("coy"));
                    mainItem.setIwidth(rs.getInt("width"));
                    mainItem.setFindex(rs.getInt("tabindex"));
                    mainItem.setFieldName(rs.getString("fieldName"));
                    mainItem.setFieldType(rs.getInt("fieldtype"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        mainItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        mainItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addMainItem(mainItem);
                }
                else if (StringUtils.equalsIgnoreCase("b", itemType))
                {
                    DetailItem detailItem = new DetailItem();
                    detailItem.setFieldName(rs.getString("fieldName"));
                    detailItem.setFindex(rs.getInt("tabindex"));
                    detailItem.setFieldType(rs.getInt("fieldtype"));
                    // Unlike the purchase loaders, Fname is set only once here, by the
                    // formula-or-name choice below.
                    detailItem.setNeedsum(rs.getInt("needsum"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        detailItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        detailItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addDetailItem(detailItem);
                }
            }
            // The finally block below closes the ResultSet before the Statement, the same order
            // every reader in this class uses.
            return orderTemplate;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }

    }

    /**
     * 从U8取得表单模板,销售报价单
     */
    @SuppressWarnings("deprecation")
    public OrderTemplate getQuSaleTemplate(String accId, String accYear)
            throws Exception
    {
        // Same build as getSaleTemplate, selected by another fixed CardNum/VT_ID pair.
        OrderTemplate orderTemplate = new OrderTemplate();

        Connection conn = session.connection();
        StringBuffer hSql = new StringBuffer("SELECT a.*,c.*,b.* FROM ufdata_"
                + accId + "_" + accYear
                + ".dbo.VoucherTemplates a INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.VoucherItems b ON a.VT_ID = b.VT_ID INNER JOIN");
        hSql.append(" ufdata_" + accId + "_" + accYear
                + ".dbo.Vouchers c ON a.VT_CardNumber = c.CardNumber");
        // Ordering by CardSection keeps all rows of one section together; within the header
        // section, tabindex then CoY sets the field order.
        hSql.append(" Where b.CardNum='16' and b.VT_ID='8048' and b.showit=1 Order by CardSection,tabindex,CoY");

        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(hSql.toString());
            while (rs.next())
            {
                String itemType = rs.getString("cardsection");
                // Header rows store position and width; line rows store needsum, with the same
                // display-name fallback.
                if (StringUtils.equalsIgnoreCase("t", itemType))
                {
                    MainItem mainItem = new MainItem();
                    mainItem.setCox(rs.getString("cox"));
                    mainItem.setCoy(rs.getString("coy"));
                    mainItem.setIwidth(rs.getInt("width"));
                    mainItem.setFindex(rs.getInt("tabindex"));
                    mainItem.setFieldName(rs.getString("fieldName"));
                    mainItem.setFieldType(rs.getInt("fieldtype"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        mainItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        mainItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addMainItem(mainItem);
                }
                else if (StringUtils.equalsIgnoreCase("b", itemType))
                {
                    DetailItem detailItem = new DetailItem();
                    detailItem.setFieldName(rs.getString("fieldName"));
                    detailItem.setFindex(rs.getInt("tabindex"));
                    detailItem.setFieldType(rs.getInt("fieldtype"));
                    detailItem.setNeedsum(rs.getInt("needsum"));
                    if (rs.getString("cardformula1").length() < 1)
                    {
                        detailItem.setFname(rs.getString("carditemName"));
                    }
                    else
                    {
                        detailItem.setFname(rs.getString("cardformula1"));
                    }
                    orderTemplate.addDetailItem(detailItem);
                }
            }
            // Any SQLException from the query or from a row read escapes to the caller after the
            // finally closes the resources.
            return orderTemplate;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }

    }


    /**
     * 从U8取得采购订单
     */
    @SuppressWarnings("deprecation")
    public List<VoucherForm> getVoucherForm(String accId, String accYear,
            OrderTemplate voucherTemplate) throws Exception
    {
        // Each form collects one document's header values and line rows, keyed by template field
        // name. The list comes back in descending poid order.
        List<VoucherForm> forms = new ArrayList<VoucherForm>();

        Connection conn = session.connection();
        // Selects at most 100 documents, highest poid first, whose coutcontrol is '是' and whose
        // cVerifier, coutstatus and ccloser are blank and dcoutveriddate is NULL. isnull(x,'') =
        // '' treats NULL and empty text the same. The inner join replaces the maker's name with
        // its cuser_id and drops documents whose maker name has no row in UA_User.
        String sql1 = "select top 100 a.poid,b.cuser_id as cmaker,a.cpoid from ufdata_"
                + accId
                + "_"
                + accYear
                + ".dbo.PO_Pomain a "
                + " inner join ufsystem.dbo.UA_User b on a.cmaker = b.cuser_name "
                + " where a.coutcontrol ='是' and isnull(a.cVerifier,'') = '' and isnull(a.coutstatus,'') = '' and isnull(a.ccloser,'') = '' and a.dcoutveriddate is null order by a.poid desc ";
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql1);
            // The whole list is read into memory before any header or body query runs. The next
            // executeQuery on this same Statement closes the open ResultSet, so reading it later
            // would fail.
            while (rs.next())
            {
                VoucherForm voucherForm = new VoucherForm();
                // FCode holds poid, which the header and body lookups use as their key. cCode
                // holds cpoid.
                voucherForm.setFCode(rs.getString("poid"));
                // T6Account receives the maker's cuser_id, aliased as cmaker in the query.
                voucherForm.setT6Account(rs.getString("cmaker"));
                voucherForm.setcCode(rs.getString("cpoid"));
                voucherForm.setAccId(accId);
                voucherForm.setAccYear(accYear);
                forms.add(voucherForm);
            }

            // Each form needs two queries on the same Statement, so 100 forms cost up to 200 more
            // round trips.
            for (VoucherForm form : forms)
            {
                String fCode = form.getFCode();
                // fCode comes straight from the poid column read above and is compared here as
                // quoted text.
                String headerSql = "select * from ufdata_" + accId + "_"
                        + accYear + ".dbo.zpurpoheader a where a.POID='"
                        + fCode + "'";
                // Reassigning rs is enough to release the previous result, because running a query
                // on the same Statement closes its last ResultSet.
                rs = stmt.executeQuery(headerSql);
                // Usually one header row matches. If several do, every template field is added
                // again for each row.
                while (rs.next())
                {
                    // Values are gathered per template field, not per column. The header therefore
                    // holds exactly the template's fields in template order and ignores any other
                    // columns.
                    for (MainItem item : voucherTemplate.getMainItems())
                    {
                        String fieldName = item.getFieldName();
                        String strFieldName = "";
                        try
                        {
                            // Fields of type 4 are read as a double and rounded. Every other type
                            // is turned into text as the driver returns it.
                            if (item.getFieldType().intValue() != 4)
                            {
                                // A NULL column makes getObject return null, so toString throws.
                                // The catch below turns that, and the SQLException from a missing
                                // column, into an empty string.
                                strFieldName = rs.getObject(fieldName)
                                        .toString();
                            }
                            else
                            {
                                // getDouble returns 0 for SQL NULL, so an empty type-4 column
                                // shows as 0.00.
                                Double dValue = rs.getDouble(fieldName);
                                // new BigDecimal(double) keeps the exact binary value. setScale(2,
                                // ROUND_HALF_DOWN) then rounds to two places, with exact halves
                                // going down: 2.125 gives 2.12, 2.375 gives 2.37, 2.126 gives
                                // 2.13, and 3 gives 3.00.
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strFieldName = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            // Any read or conversion failure still adds the field, with an empty
                            // value. So each header row adds an entry for every template field.
                            strFieldName = "";
                        }
                        form.addMainFieldValues(fieldName, strFieldName);
                    }
                }
                // Line data comes from zPurpotail for the same POID. Each returned row becomes one
                // DetailRow.
                String bodySql = "Select * From ufdata_" + accId + "_"
                        + accYear + ".dbo.zPurpotail a Where a.POID = '"
                        + fCode + "'";
                rs = stmt.executeQuery(bodySql);
                while (rs.next())
                {
                    // A new DetailRow for each body row, with one column per template line item.
                    // It uses the same type-4 rounding and empty-on-failure rule as the header.
                    DetailRow detailRow = new DetailRow();
                    for (DetailItem detailItem : voucherTemplate
                            .getDetailItems())
                    {
                        String fieldName = detailItem.getFieldName();

                        String strTemp = "";
                        try
                        {
                            if (detailItem.getFieldType().intValue() != 4)
                            {
                                strTemp = rs.getObject(fieldName).toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strTemp = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strTemp = "";
                        }
                        // Column order inside the row follows the template's detail items, which
                        // were sorted by tabindex when the template was loaded.
                        detailRow.addDetailColumn(fieldName, strTemp);
                    }
                    form.addDetailRow(detailRow);
                }
            }
            // The list is returned only after every header and body query has run. An SQLException
            // from any of them abandons the whole list.
            return forms;
        }
        finally
        {
            // Only the last ResultSet held in rs is closed here. Earlier ones were closed when the
            // Statement ran the next query.
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }

    }

    /**
     * 从U8取得采购请购单
     */
    @SuppressWarnings("deprecation")
    public List<VoucherForm> getPuVoucherForm(String accId, String accYear,
            OrderTemplate voucherTemplate) throws Exception
    {
        // Same two-phase read as getVoucherForm, against the requisition tables.
        List<VoucherForm> forms = new ArrayList<VoucherForm>();

        Connection conn = session.connection();
        // Same selection rules as getVoucherForm: at most 100 rows of pu_appvouch, highest id
        // first, with the maker replaced by its cuser_id. ccode becomes the form's cCode.
        String sql1 = "select top 100 a.id,b.cuser_id as cmaker,a.ccode from ufdata_"
                + accId
                + "_"
                + accYear
                + ".dbo.pu_appvouch a"
                + "  inner join ufsystem.dbo.UA_User b on a.cmaker = b.cuser_name "
                + " where a.coutcontrol ='是' and isnull(a.cVerifier,'') = ''  and isnull(a.coutstatus,'') = '' and isnull(a.ccloser,'') = '' and a.dcoutveriddate is null order by a.id desc";
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql1);
            while (rs.next())
            {
                VoucherForm voucherForm = new VoucherForm();
                voucherForm.setFCode(rs.getString("id"));
                voucherForm.setT6Account(rs.getString("cmaker"));
                voucherForm.setcCode(rs.getString("ccode"));
                voucherForm.setAccId(accId);
                voucherForm.setAccYear(accYear);
                forms.add(voucherForm);
            }

            for (VoucherForm form : forms)
            {
                String fCode = form.getFCode();
                // The header comes from pu_AppHead and the lines from pu_AppBody, both matched on
                // the id stored in FCode.
                String headerSql = "select * from ufdata_" + accId + "_"
                        + accYear + ".dbo.pu_AppHead a where a.ID='" + fCode
                        + "'";
                rs = stmt.executeQuery(headerSql);
                while (rs.next())
                {
                    for (MainItem item : voucherTemplate.getMainItems())
                    {
                        String fieldName = item.getFieldName();
                        String strFieldName = "";
                        try
                        {
                            // Same conversion rule as the purchase-order reader: type 4 is rounded
                            // half-down to two places, and any other type is stringified, with
                            // failures becoming empty.
                            if (item.getFieldType().intValue() != 4)
                            {
                                strFieldName = rs.getObject(fieldName)
                                        .toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strFieldName = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strFieldName = "";
                        }
                        form.addMainFieldValues(fieldName, strFieldName);
                    }
                }
                // The body key column is lower-case id here. The comparison still works because
                // the database's identifier matching accepts it.
                String bodySql = "Select * From ufdata_" + accId + "_"
                        + accYear + ".dbo.pu_AppBody a Where a.id = '" + fCode
                        + "'";
                rs = stmt.executeQuery(bodySql);
                while (rs.next())
                {
                    DetailRow detailRow = new DetailRow();
                    for (DetailItem detailItem : voucherTemplate
                            .getDetailItems())
                    {
                        String fieldName = detailItem.getFieldName();

                        String strTemp = "";
                        try
                        {
                            if (detailItem.getFieldType().intValue() != 4)
                            {
                                strTemp = rs.getObject(fieldName).toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strTemp = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strTemp = "";
                        }
                        detailRow.addDetailColumn(fieldName, strTemp);
                    }
                    form.addDetailRow(detailRow);
                }
            }
            // Forms with no matching header or body rows are still returned, with no values or no
            // lines.
            return forms;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }

    }

    /**
     * 从U8取得销售订单
     */
    @SuppressWarnings("deprecation")
    public List<SaleForm> getSaleForm(String accId, String accYear,
            OrderTemplate voucherTemplate) throws Exception
    {
        // Builds SaleForm objects instead of VoucherForm, but fills them with the same setters and
        // the same walk over the template fields.
        List<SaleForm> forms = new ArrayList<SaleForm>();

        Connection conn = session.connection();
        // Picks at most 100 open sales documents from SO_SOmain, highest id first, using the same
        // control and blank-status filter as the purchase readers. csocode becomes the form's
        // cCode.
        String sql1 = "select top 100 a.id,b.cuser_id as cmaker,a.csocode from ufdata_"
                + accId
                + "_"
                + accYear
                + ".dbo.SO_SOmain a "
                + " inner join ufsystem.dbo.UA_User b on a.cmaker = b.cuser_name "
                + " where a.coutcontrol ='是' and isnull(a.cVerifier,'') = '' and isnull(a.coutstatus,'') = '' and isnull(a.ccloser,'') = '' and a.dcoutveriddate is null order by a.id desc";
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql1);
            while (rs.next())
            {
                SaleForm saleForm = new SaleForm();
                saleForm.setFCode(rs.getString("id"));
                saleForm.setT6Account(rs.getString("cmaker"));
                saleForm.setcCode(rs.getString("csocode"));
                saleForm.setAccId(accId);
                saleForm.setAccYear(accYear);
                forms.add(saleForm);
            }

            for (SaleForm form : forms)
            {
                String id = form.getFCode();
                // id is inserted unquoted, so the comparison is numeric, unlike the quoted
                // purchase lookups. It relies on FCode holding the id column value read in the
                // first phase.
                String headerSql = "select * from ufdata_" + accId + "_"
                        + accYear + ".dbo.SaleOrderQ a where a.id=" + id;
                // The previous ResultSet on this Statement is closed implicitly when this query
                // starts.
                rs = stmt.executeQuery(headerSql);
                while (rs.next())
                {
                    for (MainItem item : voucherTemplate.getMainItems())
                    {
                        String fieldName = item.getFieldName();
                        String strFieldName = "";
                        try
                        {
                            // Same per-field rule: type 4 becomes a two-place half-down string,
                            // and anything else becomes its text, or empty on NULL or a missing
                            // column.
                            if (item.getFieldType().intValue() != 4)
                            {
                                strFieldName = rs.getObject(fieldName)
                                        .toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strFieldName = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strFieldName = "";
                        }
                        form.addMainFieldValues(fieldName, strFieldName);
                    }
                }
                // Sales lines come from SaleOrderSQ, matched on the same unquoted id.
                String bodySql = "Select * From ufdata_" + accId + "_"
                        + accYear + ".dbo.SaleOrderSQ a Where a.id = " + id;
                rs = stmt.executeQuery(bodySql);
                while (rs.next())
                {
                    DetailRow detailRow = new DetailRow();
                    for (DetailItem detailItem : voucherTemplate
                            .getDetailItems())
                    {
                        String fieldName = detailItem.getFieldName();

                        String strTemp = "";
                        try
                        {
                            if (detailItem.getFieldType().intValue() != 4)
                            {
                                strTemp = rs.getObject(fieldName).toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strTemp = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strTemp = "";
                        }
                        detailRow.addDetailColumn(fieldName, strTemp);
                    }
                    form.addDetailRow(detailRow);
                }
            }
            // The finally below still runs after this return and closes the last result and the
            // Statement.
            return forms;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * 取得U8账套信息
     */
    @SuppressWarnings("deprecation")
    public List<T6Param> getT6ParamList() throws Exception
    {
        // One entry per ua_account row; an empty table gives an empty list.
        List<T6Param> params = new ArrayList<T6Param>();

        Connection conn = session.connection();
        // Has no ufdata_ prefix, so ua_account is looked up in the connection's current database.
        // Rows come back in ascending iyear, and an account with several years appears once for
        // each year.
        String sql1 = "select cacc_id,iyear from ua_account order by iyear";
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql1);
            while (rs.next())
            {
                T6Param t6param = new T6Param();
                // Both cacc_id and iyear are read as strings, which is the form the
                // ufdata_<accId>_<accYear> names in the other methods need.
                t6param.setAcct_id(rs.getString("cacc_id"));
                t6param.setAcct_year(rs.getString("iyear"));
                params.add(t6param);
            }
            return params;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * 从U8取得销售报价
     */
    @SuppressWarnings("deprecation")
    public List<SaleForm> getQuSaleForm(String accId, String accYear,
            OrderTemplate voucherTemplate) throws Exception
    {

        // Same two-phase read as getSaleForm, against the quotation tables.
        List<SaleForm> forms = new ArrayList<SaleForm>();

        Connection conn = session.connection();
        // Picks at most 100 open quotations from sa_quomain, highest id first, under the same
        // filter. ccode becomes the form's cCode.
        String sql1 = "select top 100 a.id,b.cuser_id as cmaker,a.ccode from ufdata_"
                + accId
                + "_"
                + accYear
                + ".dbo.sa_quomain a "
                + " inner join ufsystem.dbo.UA_User b on a.cmaker = b.cuser_name "
                + " where  a.coutcontrol ='是' and isnull(a.cVerifier,'') = '' and isnull(a.coutstatus,'') = '' and isnull(a.ccloser,'') = '' and a.dcoutveriddate is null order by a.id desc ";
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql1);
            while (rs.next())
            {
                SaleForm saleForm = new SaleForm();
                saleForm.setFCode(rs.getString("id"));
                saleForm.setT6Account(rs.getString("cmaker"));
                saleForm.setcCode(rs.getString("ccode"));
                saleForm.setAccId(accId);
                saleForm.setAccYear(accYear);
                forms.add(saleForm);
            }

            for (SaleForm form : forms)
            {
                String id = form.getFCode();
                // The header comes from SA_QuoHead, matched on the unquoted numeric id.
                String headerSql = "select * from ufdata_" + accId + "_"
                        + accYear + ".dbo.SA_QuoHead a where a.id=" + id;
                rs = stmt.executeQuery(headerSql);
                while (rs.next())
                {
                    for (MainItem item : voucherTemplate.getMainItems())
                    {
                        String fieldName = item.getFieldName();
                        String strFieldName = "";
                        try
                        {
                            // Type-4 fields are rounded to two places half-down; other fields are
                            // stringified, and a failure gives an empty value.
                            if (item.getFieldType().intValue() != 4)
                            {
                                strFieldName = rs.getObject(fieldName)
                                        .toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strFieldName = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strFieldName = "";
                        }
                        form.addMainFieldValues(fieldName, strFieldName);
                    }
                }
                // Quotation lines come from SA_QuoBody for the same id, one DetailRow per row.
                String bodySql = "Select * From ufdata_" + accId + "_"
                        + accYear + ".dbo.SA_QuoBody a Where a.id = " + id;
                rs = stmt.executeQuery(bodySql);
                while (rs.next())
                {
                    DetailRow detailRow = new DetailRow();
                    for (DetailItem detailItem : voucherTemplate
                            .getDetailItems())
                    {
                        String fieldName = detailItem.getFieldName();

                        String strTemp = "";
                        try
                        {
                            if (detailItem.getFieldType().intValue() != 4)
                            {
                                strTemp = rs.getObject(fieldName).toString();
                            }
                            else
                            {
                                Double dValue = rs.getDouble(fieldName);
                                BigDecimal original = new BigDecimal(dValue
                                        .doubleValue());
                                BigDecimal result = original.setScale(2,
                                        BigDecimal.ROUND_HALF_DOWN);
                                strTemp = result.toString();
                            }
                        }
                        catch (Exception e)
                        {
                            strTemp = "";
                        }
                        detailRow.addDetailColumn(fieldName, strTemp);
                    }
                    form.addDetailRow(detailRow);
                }
            }
            // Returns the forms in the order of the first query, with the values collected for
            // each.
            return forms;
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * T6销售订单审核后，改变审核状态
     */
    @SuppressWarnings("deprecation")
    public void updateSaleForm(String accId, String accYear, String id,
            boolean state, String desc) throws SQLException
    {
        // Uses the session's connection and commits it directly, so any other uncommitted work on
        // that connection is committed with this update.
        Connection conn = session.connection();
        String sql1 = "";
        PreparedStatement stmt = null;

        // state true only writes desc into coutstatus. state false also switches coutcontrol to
        // '否'. A non-empty desc removes the row from getSaleForm's list, which needs a blank
        // coutstatus; state false also removes it through the coutcontrol filter.
        if (state)
        {
            // Only rows whose coutcontrol is still '是' are changed, so a repeat call after a
            // state-false update changes nothing.
            sql1 = "update ufdata_" + accId + "_" + accYear
                    + ".dbo.SO_SOmain set coutstatus=? where coutcontrol ='是' and id=?";
        }
        else
        {
            sql1 = "update ufdata_"
                    + accId
                    + "_"
                    + accYear
                    + ".dbo.SO_SOmain set coutstatus=?,coutcontrol ='否' where coutcontrol ='是' and id=?";
        }
        try
        {
            // desc and id are bound as parameters. id is bound as a string whatever the column
            // type, and the database converts it when comparing.
            stmt = conn.prepareStatement(sql1);
            stmt.setString(1, desc);
            stmt.setString(2, id);
            // The update count is not checked, so an id that matches no row finishes without any
            // sign.
            stmt.execute();
            conn.commit();
        }
        finally
        {
            try
            {
                // A failure while closing is logged, not thrown, so it never hides an SQLException
                // from the update itself.
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * T6销售报价审核后，改变审核状态
     */
    @SuppressWarnings("deprecation")
    public void updateQuSaleForm(String accId, String accYear, String id,
            boolean state, String desc) throws SQLException
    {
        // Same flow as updateSaleForm, against sa_quomain: build the SQL from state, bind desc and
        // id, execute, then commit the session's connection.
        Connection conn = session.connection();
        String sql1 = "";
        PreparedStatement stmt = null;

        // state true leaves coutcontrol at '是', so the quotation can still be matched later by
        // updateAuditOrderForm; state false sets '否', which that method's filter no longer
        // matches.
        if (state)
        {
            sql1 = "update ufdata_" + accId + "_" + accYear
                    + ".dbo.sa_quomain set coutstatus =? where coutcontrol ='是' and id=?";
        }
        else
        {
            sql1 = "update ufdata_"
                    + accId
                    + "_"
                    + accYear
                    + ".dbo.sa_quomain set coutstatus=?,coutcontrol ='否' where coutcontrol ='是' and id=?";
        }
        try
        {
            // Binds desc to coutstatus and id to the key, then commits straight away.
            stmt = conn.prepareStatement(sql1);
            stmt.setString(1, desc);
            stmt.setString(2, id);
            stmt.execute();
            conn.commit();
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * T6单据审核后，改变审核状态
     */
    @SuppressWarnings("deprecation")
    public void updateAuditOrderForm(OrderBase orderBase, boolean hasFinish,
            String strMemo)
    {
        // Filled by exactly one branch of the fType dispatch below, and the prepared statement is
        // built inside that branch.
        String sql1 = "";

        Connection conn = session.connection();
        PreparedStatement stmt = null;

        // fType picks the table and key: sales orders use SO_SOmain.id, purchase orders
        // PO_Pomain.poid, requisitions pu_appvouch.id and quotations sa_quomain.id.
        int ftype = orderBase.getfType();

        // Comparing against intValue() of each constant keeps this a plain int comparison, not a
        // check on boxed objects.
        if (ftype == Constants.T6_ORDER_TYPE_SALE.intValue())
        {
            // With hasFinish false the document is closed by copying cmaker into ccloser. With
            // hasFinish true, dcoutveriddate is stamped with the server time and cmaker is copied
            // into coutverifier. In both cases strMemo overwrites coutstatus.
            if (!hasFinish)
            {
                // Matches only rows still at '是' with a non-empty coutstatus, which is what a
                // state-true call to updateSaleForm with a non-empty desc leaves. A row already
                // set to '否' is not touched.
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.SO_SOmain set coutstatus =?,ccloser=cmaker where coutcontrol ='是' and  isnull(coutstatus,'') != '' and id=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    // The order id is bound as a string. The account and year come from the same
                    // OrderBase, so the record alone is enough to find its source row.
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    // Preparation failures are rethrown unchecked, because this method declares no
                    // checked exceptions.
                    throw new RuntimeException(e);
                }

            }
            else
            {
                // getDate() is evaluated on the database server, so the verify time comes from the
                // server's clock, not the application's.
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.SO_SOmain set coutstatus =?,dcoutveriddate=getDate(),coutverifier=cmaker where coutcontrol ='是' and  isnull(coutstatus,'') != '' and id=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        else if (ftype == Constants.T6_ORDER_TYPE_VOUCHER.intValue())
        {
            // The same two outcomes for purchase orders, keyed by poid instead of id.
            if (!hasFinish)
            {
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.PO_Pomain set coutstatus =?,ccloser=cmaker where coutcontrol ='是' and  isnull(coutstatus,'') != ''  and poid=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }
            else
            {
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.PO_Pomain set coutstatus =?,dcoutveriddate=getDate(),coutverifier=cmaker where coutcontrol ='是' and  isnull(coutstatus,'') != '' and poid=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        else if (ftype == Constants.T6_ORDER_TYPE_PUVOUCHER.intValue())
        {
            // The same two outcomes for requisitions in pu_appvouch, keyed by id.
            if (!hasFinish)
            {
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.pu_appvouch set coutstatus =?,ccloser=cmaker where coutcontrol ='是'   and  isnull(coutstatus,'') != ''  and id=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }
            else
            {
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.pu_appvouch set coutstatus =?,dcoutveriddate=getDate(),coutverifier=cmaker where coutcontrol ='是'  and  isnull(coutstatus,'') != '' and id=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }

        }
        else if (ftype == Constants.T6_ORDER_TYPE_QUSALE.intValue())
        {
            // The same two outcomes for quotations in sa_quomain, keyed by id.
            if (!hasFinish)
            {
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.sa_quomain set coutstatus =?,ccloser=cmaker where coutcontrol ='是'  and  isnull(coutstatus,'') != '' and  id=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }
            else
            {
                sql1 = "update ufdata_"
                        + orderBase.getAccId()
                        + "_"
                        + orderBase.getAccYear()
                        + ".dbo.sa_quomain set coutstatus =?,dcoutveriddate=getDate(),coutverifier=cmaker where coutcontrol ='是'  and  isnull(coutstatus,'') != '' and id=?";
                try
                {
                    stmt = conn.prepareStatement(sql1);
                    stmt.setString(1, strMemo);
                    stmt.setString(2, orderBase.getOrderId());
                }
                catch (SQLException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        // Failures in execute or commit are logged here and rethrown unchecked. The other update
        // methods declare SQLException and let it reach the caller.
        try
        {
            // Either path takes the row out of the list queries, which need a blank ccloser and a
            // NULL dcoutveriddate.
            stmt.execute();
            conn.commit();
        }
        catch (SQLException e)
        {
            e.printStackTrace(LogUtil.getErrorStream(log));
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * T6采购请购审核后，改变审核状态
     */
    @SuppressWarnings("deprecation")
    public void updatePuVoucherForm(String accId, String accYear, String id,
            boolean state, String desc) throws SQLException
    {
        // Same flow as updateSaleForm, against pu_appvouch keyed by id.
        Connection conn = session.connection();
        String sql1 = "";
        PreparedStatement stmt = null;

        // state true records desc only. state false also sets coutcontrol to '否', which takes the
        // requisition out of getPuVoucherForm's list and keeps updateAuditOrderForm from matching
        // it.
        if (state)
        {
            sql1 = "update ufdata_" + accId + "_" + accYear
                    + ".dbo.pu_appvouch set coutstatus =? where coutcontrol ='是' and id=?";
        }
        else
        {
            sql1 = "update ufdata_"
                    + accId
                    + "_"
                    + accYear
                    + ".dbo.pu_appvouch set coutstatus=?,coutcontrol ='否' where coutcontrol ='是' and id=?";
        }
        try
        {
            // Binds desc, then id, in the order of the two placeholders, executes, and commits the
            // session's connection.
            stmt = conn.prepareStatement(sql1);
            stmt.setString(1, desc);
            stmt.setString(2, id);
            stmt.execute();
            conn.commit();
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * T6采购订单审核后，改变审核状态
     */
    @SuppressWarnings("deprecation")
    public void updateVoucherForm(String accId, String accYear, String id,
            boolean state, String desc) throws SQLException
    {
        // Same flow as the other status updates, against PO_Pomain.
        Connection conn = session.connection();
        String sql1 = "";
        PreparedStatement stmt = null;

        // Keyed by poid, matching the FCode that getVoucherForm stores. state false also sets
        // coutcontrol to '否'.
        if (state)
        {
            sql1 = "update ufdata_" + accId + "_" + accYear
                    + ".dbo.PO_Pomain set coutstatus=? where coutcontrol ='是' and poid=?";
        }
        else
        {
            sql1 = "update ufdata_"
                    + accId
                    + "_"
                    + accYear
                    + ".dbo.PO_Pomain set coutstatus=?,coutcontrol ='否' where coutcontrol ='是' and poid=?";
        }
        try
        {
            stmt = conn.prepareStatement(sql1);
            stmt.setString(1, desc);
            stmt.setString(2, id);
            // The row count is ignored; the commit runs even when no row matched.
            stmt.execute();
            conn.commit();
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }

    /**
     * 取得OA订单记录
     */
    public List<OrderBase> getOrderBaseList()
    {
        // HQL over the mapped OrderBase entity with no filter, so every stored record is loaded.
        String hql = new String("from OrderBase");
        Query query = session.createQuery(hql);
        // Goes through the session, unlike the raw JDBC reads above, so the results are entities
        // managed by this session. The raw list is returned as List<OrderBase> without a check.
        return query.list();
    }

    /**
     * 取得EA控制
     */
    @SuppressWarnings("deprecation")
    public OrderControl getEAcontrol(String accId, String accYear)
            throws SQLException
    {
        Connection conn = session.connection();
        // Fetches only the four eao_id codes this method maps; rows with other codes are never
        // read.
        String hSql = "select eao_id,bEAControl from ufdata_" + accId + "_"
                + accYear
                + ".dbo.ea_object WHERE eao_id in ('01','02','03','20')";
        Statement stmt = null;
        ResultSet rs = null;
        // Flags start at OrderControl's defaults and are only ever set to true here, never
        // cleared.
        OrderControl orderControl = new OrderControl();
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(hSql.toString());
            while (rs.next())
            {
                // '01' sets hasPuVoucher, '02' hasVoucher, '03' hasSale and '20' hasQuSale, each
                // only when bEAControl is 0. getInt returns 0 for NULL, so a NULL bEAControl also
                // sets the flag. A code with no row keeps its default.
                if (StringUtils.equals(rs.getString("eao_id"), "01"))
                {
                    if (rs.getInt("bEAControl") == 0)
                    {
                        orderControl.setHasPuVoucher(true);
                    }
                }
                else if (StringUtils.equals(rs.getString("eao_id"), "02"))
                {
                    if (rs.getInt("bEAControl") == 0)
                    {
                        orderControl.setHasVoucher(true);
                    }
                }
                else if (StringUtils.equals(rs.getString("eao_id"), "03"))
                {
                    if (rs.getInt("bEAControl") == 0)
                    {
                        orderControl.setHasSale(true);
                    }
                }
                else if (StringUtils.equals(rs.getString("eao_id"), "20"))
                {
                    if (rs.getInt("bEAControl") == 0)
                    {
                        orderControl.setHasQuSale(true);
                    }
                }
            }
            // Returned after all rows are read. If a code appears more than once, any row with 0
            // sets its flag.
            return orderControl;
        }
        finally
        {
            // Closes the ResultSet first, then the Statement, each in its own try so one failure
            // does not stop the other.
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            try
            {
                stmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
    }
}
