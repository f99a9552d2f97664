/*
 * Data access for an internal mail system, run over one Hibernate session. It covers drafts in
 * InMailBase, sent-box rows in InMailOutVolver, inbox rows in InMailInVolver, tags in InMailTag
 * with mail-to-tag links in InMailTagVolver, and attachments in InMailAffixation. Box queries join
 * each volver row to its InMailBase through mailId=fid, so the title can be filtered and sorted on
 * the base mail. Each query is built clause by clause from whichever filters are non-empty, and a
 * second pass binds the parameters under the same conditions. Paged list methods pair with count
 * methods that apply the same filters, so a caller can show a page and a total. Nothing here
 * begins, flushes or commits a transaction.
 */
package com.e3.model.inmail;

import com.e3.Constants;
import com.e3.db.ProxyDao;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.InMailOutVolver;
import com.e3.orm.e3.InMailTagVolver;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Keeps no state of its own. Every method works through the session passed to the parent
 * constructor, so results and pending changes belong to that session.
 */
public class InMailDao extends ProxyDao
{
    public InMailDao( Session session )
    {
        super( session );
    }

    /**
     * Hands any mapped entity to saveOrUpdate on the shared session. Hibernate decides between
     * insert and update, and the write reaches the database when the caller's session flushes.
     */
    public void saveOrUpdateObject( Object o_Object )
    {
        super.session.saveOrUpdate( o_Object );
    }

    public void saveObject( Object o_Object )
    {
        // Always treats the object as new. Unlike saveOrUpdateObject, it never turns into an
        // update of an existing row.
        super.session.save( o_Object );
    }

    /***
     * 根据 邮件id 删除 邮件附件关系
     * 
     * @param s_MailId
     */
    public void deleteInMailAffixationByMailId( String s_MailId )
    {
        // Bulk HQL delete that removes every attachment row of the mail in one statement without
        // loading the entities. As with any Hibernate bulk delete, InMailAffixation objects
        // already in the session are not updated by it.
        String s_Hql = "delete from InMailAffixation where inMailId = ?";
        Query o_Query = super.session.createQuery( s_Hql );
        o_Query.setString( 0, s_MailId );
        o_Query.executeUpdate();
    }

    public List getInMailAffixation( String s_InMailId )
    {
        // Returns all attachment rows of one mail, or an empty list when there are none.
        String s_Hql = "from InMailAffixation where inMailId = ?";
        Query o_Query = super.session.createQuery( s_Hql );
        o_Query.setString( 0, s_InMailId );

        return o_Query.list();
    }

    public void deleteObject( Object o_Object )
    {
        // Deletes a loaded or detached entity through the session. Cascades follow the entity
        // mapping, not this method.
        super.session.delete( o_Object );
    }

    public Object getObjectById( Class inMailAffixationClass, String s_AffixationId )
    {
        // Primary-key lookup for whatever class is passed, so it is not limited to attachments.
        // Returns null when no row has that id.
        return super.session.get( inMailAffixationClass, s_AffixationId );
    }

    /***
     * 获得草稿箱中的草稿
     * 
     * @return List<InMailBase>
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailDraft( String s_UserId, String s_Fftitle, String s_StartDate, String s_EndDate, String s_SortName,
        String s_SortType, Integer fromrow, Integer torow )
    {
        // Drafts are InMailBase rows with isDraft=1 whose sender is the given user. The title
        // filter matches a substring: 'abc' is bound as '%abc%'. torow goes to setMaxResults, so
        // it is a row count, not an end index: fromrow 20 with torow 10 returns the 21st to 30th
        // rows. torow must be non-null whenever fromrow is, because it is unboxed.
        StringBuffer s_sqlStr =
            new StringBuffer( "from InMailBase where isDraft = 1 and sender = ?" );

        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            s_sqlStr.append( " and ftitle like :ftitle" );
        }

        // The nested branches give the same clauses as two independent checks, each non-empty
        // bound being added on its own. Day strings are widened to a whole day: start D becomes
        // saveTime>'D 00:00:00' and end E becomes saveTime<'E 23:59:59', both strict comparisons.
        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            s_sqlStr.append( " and saveTime>'" ).append( s_StartDate ).append( " 00:00:00'" );
            s_sqlStr.append( " and saveTime<'" ).append( s_EndDate ).append( " 23:59:59'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                s_sqlStr.append( " and saveTime>'" ).append( s_StartDate ).append( " 00:00:00'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    s_sqlStr.append( " and saveTime<'" ).append( s_EndDate ).append( " 23:59:59'" );
                }
            }
        }

        // Sort name and type are always appended here, so callers must supply both. A null would
        // be written into the query as the text null.
        s_sqlStr.append( " order by " ).append( s_SortName ).append( " " ).append( s_SortType );

        Query o_Query = super.session.createQuery( s_sqlStr.toString() );
        // Index 0 is the sender '?' placeholder. The title is bound by name only when its clause
        // was added, because Hibernate rejects binding a name the query does not contain.
        o_Query.setString( 0, s_UserId );
        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            o_Query.setString( "ftitle", "%" + s_Fftitle + "%" );
        }
        if ( fromrow != null )
        {
            o_Query.setFirstResult( fromrow );
            o_Query.setMaxResults( torow );
        }
        return o_Query.list();
    }

    /***
     * 获得草稿箱中的草稿的数量
     * 
     * @param s_UserId
     * @param s_Fftitle
     * @param s_StartDate
     * @param s_EndDate
     * @return
     */
    public int getInMailDraftCount( String s_UserId, String s_Fftitle, String s_StartDate,
        String s_EndDate )
    {
        // Same filters as getInMailDraft, without sorting or paging, so the result equals the
        // unpaged size of that list.
        StringBuffer s_SqlStr =
            new StringBuffer( "select count(*) from InMailBase where isDraft = 1 and sender = ?" );

        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            s_SqlStr.append( " and ftitle like :ftitle" );
        }

        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            s_SqlStr.append( " and saveTime>'" ).append( s_StartDate ).append( " 00:00:00'" );
            s_SqlStr.append( " and saveTime<'" ).append( s_EndDate ).append( " 23:59:59'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                s_SqlStr.append( " and saveTime>'" ).append( s_StartDate ).append( " 00:00:00'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    s_SqlStr.append( " and saveTime<'" ).append( s_EndDate ).append( " 23:59:59'" );
                }
            }
        }

        Query o_Query = super.session.createQuery( s_SqlStr.toString() );
        o_Query.setString( 0, s_UserId );
        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            o_Query.setString( "ftitle", "%" + s_Fftitle + "%" );
        }
        // count(*) comes back as a number object. It is converted to int through its text, and 0
        // is returned if the query yields nothing. A count beyond the int range would not parse.
        Object o_Obj = o_Query.uniqueResult();

        if ( o_Obj != null )
        {
            return new Integer( o_Obj.toString() );
        }
        else
        {
            return 0;
        }
    }

    /***
     * 获得发件箱中信件
     * 
     * @param s_UserId
     * @param s_Fftitle
     * @param b_IsDel
     * @param b_IsStar
     * @param s_TagId
     * @param s_StartDate
     * @param s_EndDate
     * @param o_Sort
     * @param fromrow
     * @param torow
     * @return List<InMailOutVolver>
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailOutVolver( String s_UserId, String s_Fftitle, boolean b_IsDel,
        Boolean b_IsStar, String s_TagId, String s_StartDate, String s_EndDate, Sort o_Sort,
        Integer fromrow, Integer torow )
    {

        // Widens the day strings to timestamps here, because the 12-argument overload inserts its
        // dates verbatim. Start D becomes 'D 00:00:00' and end E becomes 'E 23:59:59'.
        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            s_StartDate = s_StartDate + " 00:00:00";
            s_EndDate = s_EndDate + " 23:59:59";
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                s_StartDate = s_StartDate + " 00:00:00";
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    s_EndDate = s_EndDate + " 23:59:59";
                }
            }
        }

        // A null Sort leaves both values empty, which the overload treats as no order by clause. A
        // null filterId is passed, so no entry is excluded.
        String sortName = "";
        String sortType = "";
        if ( o_Sort != null )
        {
            sortName = o_Sort.getSortName();
            sortType = o_Sort.getSortType();
        }

        List list =
            this.getInMailOutVolver( s_UserId, s_Fftitle, b_IsDel, b_IsStar, s_TagId, s_StartDate,
                s_EndDate, sortName, sortType, fromrow, torow, null );
        return list;
    }

    /**
     * 获取发件箱回收站的内部信
     * 
     * @param userId
     * @param inMailTitle
     * @param startDate
     * @param endDate
     * @return
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailOutVolverByLitter( String userId, String inMailTitle, String startDate,
        String endDate )
    {
        // Sent-box recycle bin: isDel is forced true, star and tag filters are off, and there is
        // no sort and no paging. Dates are widened to whole days before delegating because the
        // overload expects full timestamps.
        List list =
            this.getInMailOutVolver( userId, inMailTitle, true, null, null,
                StringUtils.isNotEmpty( startDate ) ? startDate + " 00:00:00" : startDate,
                StringUtils.isNotEmpty( endDate ) ? endDate + " 23:59:59" : endDate,
                null, null, null, null, null );
        return list;
    }

    /***
     * 
     * @param s_UserId
     * @param s_Fftitle
     * @param isDel
     * @param isStar
     * @param s_TagId
     * @param s_StartDate
     * @param s_EndDate
     * @param sortName
     * @param sortType
     * @param fromrow
     * @param torow
     * @param filterId
     * @return
     */
    public List getInMailOutVolver( String s_UserId, String s_Fftitle, boolean isDel,
        Boolean isStar, String s_TagId, String s_StartDate, String s_EndDate, String sortName,
        String sortType, Integer fromrow, Integer torow, String filterId )
    {
        // Out-volver rows joined to their base mail. isRealDel=0 drops rows removed for good,
        // while isDel below chooses between the box (0) and the recycle bin (1).
        StringBuffer sb_SQL =
            new StringBuffer(
                "select a from InMailOutVolver a,InMailBase b where a.isRealDel=0 and a.mailId=b.fid" );

        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            sb_SQL.append( " and b.ftitle like :ftitle" );
        }

        // 用标签 查询时， 使用
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            // Keeps only rows that have an InMailTagVolver link to the tag. The link's mailId is
            // compared with this volver's own fid, not with the base mail's fid.
            sb_SQL.append( " and exists (select mailId from InMailTagVolver c where a.fid=c.mailId " );
            sb_SQL.append( "and c.tagId=:tagId)" );
        }

        // isDel is a primitive here and is written as a literal, so this filter is present in
        // every query the method builds.
        sb_SQL.append( " and a.isDel = " ).append( isDel ? "1" : "0" );

        // 用户id为空时查询全部用户的邮件
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            sb_SQL.append( " and a.userId=:userId" );
        }

        // 是否重要
        if ( isStar != null )
        {
            // A null isStar adds no clause, so starred and unstarred rows both return.
            sb_SQL.append( " and a.isStar = " ).append( isStar ? "1" : "0" );
        }

        // These dates must already include their time part; they are placed between quotes
        // unchanged. With strict > and <, a sendDate equal to either bound is excluded.
        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {

            sb_SQL.append( " and a.sendDate>'" ).append( s_StartDate ).append( "'" );
            sb_SQL.append( " and a.sendDate<'" ).append( s_EndDate ).append( "'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                sb_SQL.append( " and a.sendDate>'" ).append( s_StartDate ).append( "'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    sb_SQL.append( " and a.sendDate<'" ).append( s_EndDate ).append( "'" );
                }
            }
        }

        if ( StringUtils.isNotEmpty( filterId ) )
        {
            // Excludes the single entry whose fid equals filterId.
            sb_SQL.append( " and a.fid<>:filterId" );
        }

        if ( StringUtils.isNotEmpty( sortName ) && StringUtils.isNotEmpty( sortType ) )
        {
            // A sort on ftitle, in any letter case, is sent to b.ftitle because the title lives on
            // the base mail. Any other name is taken as a property of the out-volver. Unless both
            // name and type are given, no ordering is requested.
            if ( StringUtils.equalsIgnoreCase( sortName, "ftitle" ) )
            {
                sb_SQL.append( " order by " ).append( "b.ftitle" ).append( " " ).append( sortType );
            }
            else
            {
                sb_SQL.append( " order by a." ).append( sortName ).append( " " ).append( sortType );
            }
        }
        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        // Each parameter is bound under the exact condition that added its clause. When a filter
        // is added or changed, both passes must be kept in step.
        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            o_Query.setString( "ftitle", "%" + s_Fftitle + "%" );
        }
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            o_Query.setString( "tagId", s_TagId );
        }
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "userId", s_UserId );
        }
        if ( StringUtils.isNotEmpty( filterId ) )
        {
            o_Query.setString( "filterId", filterId );
        }

        // Same paging rule as the draft list: torow is a row count and must be non-null when
        // fromrow is set.
        if ( fromrow != null )
        {
            o_Query.setFirstResult( fromrow );
            o_Query.setMaxResults( torow );
        }
        return o_Query.list();
    }

    public int getInMailOutVolverCount( String s_UserId, String s_Fftitle, boolean b_IsDel,
        Boolean b_IsStar, String s_TagId, String s_StartDate, String s_EndDate )
    {
        // Counts what the 12-argument list returns for the same filters. It takes bare day strings
        // and adds the times itself, as the 10-argument list wrapper does, so the two agree.
        StringBuffer sb_SQL =
            new StringBuffer(
                "select count(*) from InMailOutVolver a,InMailBase b where a.isRealDel=0 and a.mailId=b.fid" );

        sb_SQL.append( " and a.isDel = " ).append( b_IsDel ? "1" : "0" );

        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            sb_SQL.append( " and  b.ftitle like :ftitle" );
        }

        // 用标签 查询时， 使用
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            sb_SQL.append( " and exists (select mailId from InMailTagVolver c where a.fid =c.mailId " );
            sb_SQL.append( "and c.tagId=:tagId)" );
        }

        // 用户id为空时查询全部用户的邮件
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            sb_SQL.append( " and a.userId=:userId" );
        }

        // 是否重要
        if ( b_IsStar != null )
        {
            sb_SQL.append( " and a.isStar = " ).append( b_IsStar ? "1" : "0" );
        }

        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {

            sb_SQL.append( " and a.sendDate>'" ).append( s_StartDate ).append( " 00:00:00'" );
            sb_SQL.append( " and a.sendDate<'" ).append( s_EndDate ).append( " 23:59:59'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                sb_SQL.append( " and a.sendDate>'" ).append( s_StartDate ).append( " 00:00:00'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    sb_SQL.append( " and a.sendDate<'" ).append( s_EndDate ).append( " 23:59:59'" );
                }
            }
        }

        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            o_Query.setString( "ftitle", "%" + s_Fftitle + "%" );
        }
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            o_Query.setString( "tagId", s_TagId );
        }
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "userId", s_UserId );
        }
        // Same conversion as the draft count: the number's text becomes an int, and 0 is returned
        // when the result is null.
        Object o_Obj = o_Query.uniqueResult();

        if ( o_Obj != null )
        {
            return new Integer( o_Obj.toString() );
        }
        else
        {
            return 0;
        }
    }

    /***
     * 获得收件箱中未读的邮件
     * 
     * @param s_RecieverId
     * @param s_UserId
     * @param s_StartDate
     * @param s_EndDate
     * @param o_Sort
     * @param iRowStart
     * @param iRowLimit
     * @return List<InMailInVolver>
     */
    public List getInMailNotReadInVolver( String s_RecieverId, String s_UserId, String s_StartDate,
        String s_EndDate, Sort o_Sort, int iRowStart, int iRowLimit )
    {
        // Dates are widened here because the clauses below insert them as given. Start D becomes
        // 'D 00:00:00' and end E becomes 'E 23:59:59'.
        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            s_StartDate = s_StartDate + " 00:00:00";
            s_EndDate = s_EndDate + " 23:59:59";
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                s_StartDate = s_StartDate + " 00:00:00";
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    s_EndDate = s_EndDate + " 23:59:59";
                }
            }
        }

        StringBuffer sb_SQL =
            new StringBuffer(
                "select a from InMailInVolver a,InMailBase b where a.isRealDel=0 and a.mailId=b.fid" );

        // Unread inbox rows only: not in the recycle bin (isDel=0) and not yet read (hasRead=0).
        sb_SQL.append( " and a.isDel=0 and a.hasRead=0" );

        if ( StringUtils.isNotEmpty( s_RecieverId ) )
        {
            sb_SQL.append( " and a.recieverId=:recieverId" );
        }

        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            sb_SQL.append( " and a.userId=:userId" );
        }

        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( "'" );
            sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( "'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( "'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( "'" );
                }
            }
        }

        // o_Sort is dereferenced without a check, so it must not be null. An empty name or type
        // means no ordering; ftitle maps to the base mail, as in the other box queries.
        if ( StringUtils.isNotEmpty( o_Sort.getSortName() )
            && StringUtils.isNotEmpty( o_Sort.getSortType() ) )
        {
            if ( StringUtils.equalsIgnoreCase( o_Sort.getSortName(), "ftitle" ) )
            {
                sb_SQL.append( " order by " ).append( "b.ftitle" ).append( " " )
                    .append( o_Sort.getSortType() );
            }
            else
            {
                sb_SQL.append( " order by a." ).append( o_Sort.getSortName() ).append( " " )
                    .append( o_Sort.getSortType() );
            }

        }

        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        if ( StringUtils.isNotEmpty( s_RecieverId ) )
        {
            o_Query.setString( "recieverId", s_RecieverId );
        }
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "userId", s_UserId );
        }

        // Paging is applied on every call. iRowLimit is a count, so iRowStart 0 with iRowLimit 10
        // returns the first ten unread rows.
        o_Query.setFirstResult( iRowStart );
        o_Query.setMaxResults( iRowLimit );

        List list = o_Query.list();

        return list;
    }

    public int getInMailNotReadInVolverCount( String s_RecieverId, String s_UserId,
        String s_StartDate, String s_EndDate )
    {
        // Counts the same unread rows as getInMailNotReadInVolver. It takes bare day strings and
        // appends the times itself.
        StringBuffer sb_SQL =
            new StringBuffer(
                "select count(*) from InMailInVolver a,InMailBase b where a.isRealDel=0 and a.isDel=0 and a.hasRead=0 and a.mailId=b.fid" );

        if ( StringUtils.isNotEmpty( s_RecieverId ) )
        {
            sb_SQL.append( " and a.recieverId=:recieverId" );
        }

        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            sb_SQL.append( " and a.userId=:userId" );
        }

        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( " 00:00:00'" );
            sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( " 23:59:59'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( " 00:00:00'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( " 23:59:59'" );
                }
            }
        }

        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        if ( StringUtils.isNotEmpty( s_RecieverId ) )
        {
            o_Query.setString( "recieverId", s_RecieverId );
        }
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "userId", s_UserId );
        }
        Object o_Obj = o_Query.uniqueResult();

        if ( o_Obj != null )
        {
            return new Integer( o_Obj.toString() );
        }
        else
        {
            return 0;
        }
    }

    /***
     * 获得收件箱(已读和未读都用这个方法查询) ,收件箱可用于 阅读信件，转发信件，回复和回复全部
     * 
     * @param s_UserId
     * @param s_SendUser
     * @param s_Fftitle
     * @param b_IsDel
     * @param b_IsStar
     * @param s_TagId
     * @param s_StartDate
     * @param s_EndDate
     * @param o_Sort
     * @param fromrow
     * @param torow
     * @return List<InMailInVolver>
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailInVolver( String s_UserId, String s_SendUser, String s_Fftitle,
        Boolean b_IsDel, Boolean b_IsStar, String s_TagId, String s_StartDate, String s_EndDate,
        Sort o_Sort, Integer fromrow, Integer torow )
    {
        // Wrapper that widens the day strings and turns a possibly null Sort into an empty name
        // and type before delegating. b_IsDel must not be null, because the overload unboxes it.
        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            s_StartDate = s_StartDate + " 00:00:00";
            s_EndDate = s_EndDate + " 23:59:59";
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                s_StartDate = s_StartDate + " 00:00:00";
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    s_EndDate = s_EndDate + " 23:59:59";
                }
            }
        }

        String sortName = "";
        String sortType = "";
        if ( o_Sort != null )
        {
            sortName = o_Sort.getSortName();
            sortType = o_Sort.getSortType();
        }
        // The trailing null filterId means no entry is excluded from this listing.
        List list =
            this.getInMailInVolver( s_UserId, s_SendUser, s_Fftitle, b_IsDel, b_IsStar, s_TagId,
                s_StartDate, s_EndDate, sortName, sortType, fromrow, torow, null );
        return list;
    }

    /***
     * 获得收件箱(已读和未读都用这个方法查询)
     * 
     * @param s_UserId
     * @param s_SendUser
     * @param s_Fftitle
     * @param b_IsDel
     * @param b_IsStar
     * @param s_TagId
     * @param s_StartDate
     * @param s_EndDate
     * @param o_SortName
     * @param sortType
     * @param fromrow
     * @param torow
     * @param filterId
     * @return List<InMailInVolver>
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailInVolver( String s_UserId, String s_SendUser, String s_Fftitle,
        Boolean b_IsDel, Boolean b_IsStar, String s_TagId, String s_StartDate, String s_EndDate,
        String o_SortName, String sortType, Integer fromrow, Integer torow, String filterId )
    {
        // Inbox rows joined to their base mail. Here recieverId is matched against s_UserId and
        // userId against s_SendUser, so a.userId holds the sender.
        StringBuffer sb_SQL =
            new StringBuffer(
                "select a from InMailInVolver a,InMailBase b where a.isRealDel=0 and a.mailId=b.fid " );

        // b_IsDel is a Boolean unboxed by the ternary, so a null throws NullPointerException. Both
        // wrappers in this file pass a value.
        sb_SQL.append( " and a.isDel = " ).append( b_IsDel ? "1" : "0" );

        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            sb_SQL.append( " and  b.ftitle like :ftitle" );
        }

        // 标签 查询时， 使用
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            // Tag filter works as in the sent-box query: the link's mailId is compared with the
            // inbox row's own fid.
            sb_SQL.append( " and exists (select mailId from InMailTagVolver c" );
            sb_SQL.append( " where a.fid=c.mailId and c.tagId=:tagId)" );
        }

        if ( b_IsStar != null )
        {
            sb_SQL.append( " and a.isStar = " ).append( b_IsStar ? "1" : "0" );
        }

        // 用户id为空时查询全部收件人的邮件
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            sb_SQL.append( " and a.recieverId=:recieverId" );
        }

        if ( StringUtils.isNotEmpty( s_SendUser ) )
        {
            sb_SQL.append( " and a.userId=:userId" );
        }

        // Dates arrive with their time part already added by the wrappers and are inserted
        // unchanged, with strict bounds.
        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( "'" );
            sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( "'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( "'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( "'" );
                }
            }
        }

        if ( StringUtils.isNotEmpty( filterId ) )
        {
            sb_SQL.append( " and a.fid<>:filterId" );
        }

        // Ordering follows the same rule as the sent box: ftitle goes to b.ftitle and other names
        // go to the in-volver. Both name and type must be non-empty.
        if ( StringUtils.isNotEmpty( o_SortName ) && StringUtils.isNotEmpty( sortType ) )
        {
            if ( StringUtils.equalsIgnoreCase( o_SortName, "ftitle" ) )
            {
                sb_SQL.append( " order by " ).append( "b.ftitle" ).append( " " ).append( sortType );
            }
            else
            {
                sb_SQL.append( " order by a." ).append( o_SortName ).append( " " ).append( sortType );
            }
        }

        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            o_Query.setString( "ftitle", "%" + s_Fftitle + "%" );
        }
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            o_Query.setString( "tagId", s_TagId );
        }
        // The recipient id is bound to recieverId and the sender to userId, mirroring the clauses
        // added above.
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "recieverId", s_UserId );
        }
        if ( StringUtils.isNotEmpty( s_SendUser ) )
        {
            o_Query.setString( "userId", s_SendUser );
        }
        if ( StringUtils.isNotEmpty( filterId ) )
        {
            o_Query.setString( "filterId", filterId );
        }
        // torow is a row count and is unboxed, so it must be set whenever fromrow is.
        if ( fromrow != null )
        {
            o_Query.setFirstResult( fromrow );
            o_Query.setMaxResults( torow );
        }
        return o_Query.list();
    }

    /**
     * 获取收件箱回收站的内部信
     * 
     * @param userId
     * @param sendUser
     * @param inMailTitle
     * @param startDate
     * @param endDate
     * @return
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailInVolverByLitter( String userId, String sendUser, String inMailTitle,
        String startDate, String endDate )
    {
        // Inbox recycle bin: b_IsDel is true, there is no star or tag filter, and there is no sort
        // or paging. Dates are widened to whole days because the overload inserts them verbatim.
        List list =
            this.getInMailInVolver( userId, sendUser, inMailTitle, true, null, null,
                StringUtils.isNotEmpty( startDate ) ? startDate + " 00:00:00" : startDate,
                StringUtils.isNotEmpty( endDate ) ? endDate + " 23:59:59" : endDate,
                null, null, null, null, null );
        return list;
    }

    public int getInMailInVolverCount( String s_UserId, String s_SendUser, String s_Fftitle,
        boolean b_IsDel, Boolean b_IsStar, String s_TagId, String s_StartDate, String s_EndDate )
    {
        // Counts with the same filters as the 13-argument inbox list apart from filterId. Bare day
        // strings are widened here, and b_IsDel is a primitive, so it has no null case.
        StringBuffer sb_SQL =
            new StringBuffer(
                "select count(*) from InMailInVolver a,InMailBase b  where a.isRealDel=0 and a.mailId=b.fid " );

        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            sb_SQL.append( " and b.ftitle like :ftitle" );
        }

        // 标签 查询时， 使用
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            sb_SQL.append( " and exists (select mailId from InMailTagVolver c " );
            sb_SQL.append( " where a.fid=c.mailId and c.tagId=:tagId)" );
        }

        sb_SQL.append( " and a.isDel = " ).append( b_IsDel ? "1" : "0" );

        if ( b_IsStar != null )
        {
            sb_SQL.append( " and a.isStar = " ).append( b_IsStar ? "1" : "0" );
        }

        // 用户id为空时查询全部收件人的邮件
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            sb_SQL.append( " and a.recieverId=:recieverId" );
        }

        if ( StringUtils.isNotEmpty( s_SendUser ) )
        {
            sb_SQL.append( " and a.userId=:userId" );
        }

        if ( StringUtils.isNotEmpty( s_StartDate ) && StringUtils.isNotEmpty( s_EndDate ) )
        {
            sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( " 00:00:00'" );
            sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( " 23:59:59'" );
        }
        else
        {
            if ( StringUtils.isNotEmpty( s_StartDate ) )
            {
                sb_SQL.append( " and a.recieveDate>'" ).append( s_StartDate ).append( " 00:00:00'" );
            }
            else
            {
                if ( StringUtils.isNotEmpty( s_EndDate ) )
                {
                    sb_SQL.append( " and a.recieveDate<'" ).append( s_EndDate ).append( " 23:59:59'" );
                }
            }
        }

        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        if ( StringUtils.isNotEmpty( s_Fftitle ) )
        {
            o_Query.setString( "ftitle", "%" + s_Fftitle + "%" );
        }
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            o_Query.setString( "tagId", s_TagId );
        }
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "recieverId", s_UserId );
        }
        if ( StringUtils.isNotEmpty( s_SendUser ) )
        {
            o_Query.setString( "userId", s_SendUser );
        }
        Object o_Obj = o_Query.uniqueResult();

        if ( o_Obj != null )
        {
            return new Integer( o_Obj.toString() );
        }
        else
        {
            return 0;
        }
    }

    /***
     * 删除附件信息
     * 
     * @param s_MailId
     * @param s_AffixationId
     */
    public void deleteInMailAffixation( String s_MailId, String s_AffixationId )
    {
        // Removes only the row pairing this mail with this attachment; the mail's other
        // attachments stay.
        String s_HqlParam = "delete from InMailAffixation where inMailId=? and affixationId=?";
        Query o_Query = super.session.createQuery( s_HqlParam );
        o_Query.setString( 0, s_MailId );
        o_Query.setString( 1, s_AffixationId );
        o_Query.executeUpdate();
    }

    /***
     * 根据当前用户获得用户的标签数量
     * 
     * @param s_UserId
     * @param s_FName
     * @return
     */
    public int getInMailTagCount( String s_UserId, String s_FName )
    {
        // Counts the user's tags, optionally only those whose fname contains s_FName. It pairs
        // with getInMailTagList to give a total.
        StringBuffer s_SQL =
            new StringBuffer( "select count(*) from InMailTag where userId = ?" );
        if ( StringUtils.isNotEmpty( s_FName ) )
        {
            s_SQL.append( " and fname like :fname" );
        }
        Query o_Query = super.session.createQuery( s_SQL.toString() );
        o_Query.setString( 0, s_UserId );
        if ( StringUtils.isNotEmpty( s_FName ) )
        {
            o_Query.setString( "fname", "%" + s_FName + "%" );
        }
        Object o_Obj = o_Query.uniqueResult();
        if ( o_Obj != null )
        {
            return new Integer( o_Obj.toString() );
        }
        else
        {
            return 0;
        }
    }

    /***
     * 根据当前用户获得用户的标签，每页20条
     * 
     * @param s_UserId
     * @param s_FName
     * @param fromrow
     * @param o_Sort
     * @return List<InMailTag>
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailTagList( String s_UserId, String s_FName, Integer fromrow, Sort o_Sort )
    {
        // Tags owned by the user, with the same optional substring filter on fname as the count.
        StringBuffer s_SQL = new StringBuffer( "from InMailTag where userId = ?" );

        if ( StringUtils.isNotEmpty( s_FName ) )
        {
            s_SQL.append( " and fname like :fname" );
        }

        // A null Sort leaves the order to the database. Otherwise, name and type are both appended
        // as given.
        if ( o_Sort != null )
        {
            s_SQL.append( " order by " ).append( o_Sort.getSortName() ).append( " " )
                .append( o_Sort.getSortType() );
        }

        Query o_Query = super.session.createQuery( s_SQL.toString() );
        o_Query.setString( 0, s_UserId );
        if ( StringUtils.isNotEmpty( s_FName ) )
        {
            o_Query.setString( "fname", "%" + s_FName + "%" );
        }
        // Page size is fixed at 20 and applies only when fromrow is given: fromrow 40 returns the
        // 41st to 60th tags. Without fromrow, every matching tag returns.
        if ( fromrow != null )
        {
            o_Query.setFirstResult( fromrow );
            o_Query.setMaxResults( 20 );
        }
        List inMailTagList = o_Query.list();
        return inMailTagList;
    }

    /***
     * 删除标签
     * 
     * @param s_TagId
     */
    public void deleteInMailTag( String s_TagId )
    {
        // Deletes only the tag row. Links in InMailTagVolver are removed through the
        // deleteInMailTagVolver methods.
        String s_HqlParam = "delete from InMailTag where fid=?";
        Query o_Query = super.session.createQuery( s_HqlParam );
        o_Query.setString( 0, s_TagId );
        o_Query.executeUpdate();
    }

    /***
     * 删除指定邮件的标签 s_TagId 表示标签id
     * 
     * @param inMailId
     * @param s_TagId
     */
    public void deleteInMailTagVolver( String inMailId, String s_TagId )
    {
        // Removes one mail-to-tag link and leaves the mail's other tags in place.
        String s_HqlParam = "delete from InMailTagVolver where mailId=? and tagId=?";
        Query o_Query = super.session.createQuery( s_HqlParam );
        o_Query.setString( 0, inMailId );
        o_Query.setString( 1, s_TagId );
        o_Query.executeUpdate();
    }

    /***
     * 删除指定邮件的所有标签
     * 
     * @param inMailId
     */
    public void deleteInMailTagVolver( String inMailId )
    {
        // Removes every tag link whose mailId matches, whichever user owns the tags.
        String s_HqlParam = "delete from InMailTagVolver where mailId=?";
        Query o_Query = super.session.createQuery( s_HqlParam );
        o_Query.setString( 0, inMailId );
        o_Query.executeUpdate();
    }

    /***
     * s_TagId 标签id s_MailId 为邮件id s_UserId 为当前用户id
     * 
     * @param s_UserId
     * @param s_MailId
     * @param s_TagId
     * @return
     */
    @SuppressWarnings( "unchecked" )
    public List<InMailTagVolver> getInMailTagVolver( String s_UserId, String s_MailId, String s_TagId )
    {
        // Every filter is optional, so with all three empty every link in the table is returned.
        StringBuffer sb_SQL = new StringBuffer();

        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            // With a user id, links are joined to InMailTag so that only links to that user's tags
            // return. The 1=1 lets each later clause start with ' and', whichever head was built.
            sb_SQL.append( "select a from InMailTagVolver a,InMailTag b where 1=1" );
            sb_SQL.append( " and a.tagId=b.fid and b.userId=:userId" );
        }
        else
        {
            sb_SQL.append( "select a from InMailTagVolver a where 1=1" );
        }

        if ( StringUtils.isNotEmpty( s_MailId ) )
        {
            sb_SQL.append( " and a.mailId=:mailId" );
        }

        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            sb_SQL.append( " and a.tagId=:tagId" );
        }

        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        if ( StringUtils.isNotEmpty( s_UserId ) )
        {
            o_Query.setString( "userId", s_UserId );
        }
        if ( StringUtils.isNotEmpty( s_MailId ) )
        {
            o_Query.setString( "mailId", s_MailId );
        }
        if ( StringUtils.isNotEmpty( s_TagId ) )
        {
            o_Query.setString( "tagId", s_TagId );
        }
        return o_Query.list();
    }

    /***
     * 根据主键id 获得发件箱中未删除的信件
     * 
     * @param s_OutVolverId
     * @return List<InMailOutVolver>
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailOutVolver( String s_OutVolverId )
    {
        // Matches on the primary key, so at most one row returns. The list is empty when the row
        // is absent or in the recycle bin; isRealDel is not checked here.
        StringBuffer sb_SQL =
            new StringBuffer( "from InMailOutVolver where fid = ? and isDel = 0" );
        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        o_Query.setString( 0, s_OutVolverId );
        return o_Query.list();
    }

    /***
     * 查一下该发件箱信件在哪些人的收件箱中存在(未删除)
     * 
     * @param s_OutVolverId
     * @return
     */
    @SuppressWarnings( "unchecked" )
    public List getInMailInVolverByOutVolver( String s_OutVolverId )
    {
        // Inbox rows created from one sent entry, linked through inMailOutVolverId, that are not
        // in the recipient's recycle bin.
        StringBuffer sb_SQL =
            new StringBuffer( "from InMailInVolver where inMailOutVolverId = ? and isDel = 0" );
        Query o_Query = super.session.createQuery( sb_SQL.toString() );
        o_Query.setString( 0, s_OutVolverId );
        return o_Query.list();
    }

    /**
     * 获取定时邮件
     * 
     * @return
     */
    @SuppressWarnings( "unchecked" )
    public List<InMailBase> getOnTimeInMail()
    {
        // The current time is formatted with Constants.simpleDateFormate[1] and compared as text.
        // The stored onTime values must use a form that orders the same way for <= to select the
        // due mails.
        String s_CurrTime =
            CommonUtils.format( new Date(), Constants.simpleDateFormate[ 1 ] );
        // Selects mails flagged onTimeSend=1 that are due now or earlier. The query has no other
        // sent marker, so a mail keeps matching until its onTimeSend or onTime is changed.
        String s_Hql =
            "from InMailBase where onTimeSend=1 and onTime<='" + s_CurrTime + "'";
        Query o_Query = super.session.createQuery( s_Hql.toString() );
        return o_Query.list();
    }

    @SuppressWarnings("unchecked")
    public List<InMailInVolver> getInMailInVolverByMailId( String mailId )
    {
        // All inbox rows of one base mail that are neither in the recycle bin nor removed for
        // good.
        String s_Hql = "from InMailInVolver where mailId=:mailId and isDel=0 and isRealDel=0";

        Query o_Query = super.session.createQuery( s_Hql );
        o_Query.setString( "mailId", mailId );
        return o_Query.list();
    }

    @SuppressWarnings( "unchecked" )
    public List<InMailOutVolver> getInMailOutVolverByMailId( String mailId )
    {
        // All sent-box rows of one base mail that are neither in the recycle bin nor removed for
        // good.
        String s_Hql = "from InMailOutVolver where mailId=:mailId and isDel=0 and isRealDel=0";

        Query o_Query = super.session.createQuery( s_Hql );
        o_Query.setString( "mailId", mailId );
        return o_Query.list();
    }

    @SuppressWarnings( "unchecked" )
    public InMailInVolver getInMailInVolverByMUId( String mailId, String userId )
    {
        // Finds a recipient's inbox row for a mail regardless of isDel or isRealDel.
        String s_Hql = "from InMailInVolver where mailId=:mailId and recieverId=:recieverId";

        Query o_Query = super.session.createQuery( s_Hql );
        o_Query.setString( "mailId", mailId );
        o_Query.setString( "recieverId", userId );
        List<InMailInVolver> list = o_Query.list();
        // If several rows match, the first in database order is returned. An empty result gives
        // null.
        if ( list != null && list.size() > 0 )
        {
            return list.get( 0 );
        }
        return null;
    }
}
