/*
 * Holds the integer codes for send and receive document states, the archive flag, and the
 * placeholder text for a document number; other code compares stored status fields against these
 * values.
 */
package com.e3.model.document;

public class DocumentConstant {

    /**
     * 发文状态
     */
    /* 0 发文拟稿 *//* 1 发文拟稿保存 *//* 2 文件办理 *//* 3 文件发送 *//* 5 文件阅读  */
    public static final int DOCUMENT_SEND_STATUS_INITOR = 0;
    public static final int DOCUMENT_SEND_STATUS_INTIT_SAVED = 1;
    public static final int DOCUMENT_SEND_STATUS_TRANSACT = 2;
    public static final int DOCUMENT_SEND_STATUS_SEND = 3;
    public static final int DOCUMENT_SEND_STATUS_SEND_OK = 4;
    public static final int DOCUMENT_SEND_STATUS_READ = 5;
    public static final int DOCUMENT_SEND_STATUS_ARCHIVES = 6;
    public static final int DOCUMENT_SEND_STATUS_FAILD = 99;
    /**
     * 9 comes after 99 in the list but is a separate code, so the send codes are not one
     * contiguous range and checks should compare exact values.
     */
    public static final int DOCUMENT_SEND_STATUS_BACK = 9;
    
    /**
     *  是否归档状态
     */
    public static final int DOCUMENT_STATUS_NOARCHIVE = 0;
    public static final int DOCUMENT_STATUS_ARCHIVE = 1;
    
    
    /**
     * 收文状态
     */
    public static final int DOCUMENT_RECEIVE_STATUS_INITOR = 0;
    public static final int DOCUMENT_RECEIVE_STATUS_INTIT_SAVED = 1;
    public static final int DOCUMENT_RECEIVE_STATUS_TRANSACT = 2;
    public static final int DOCUMENT_RECEIVE_STATUS_COMMENTS = 3;
    /**
     * DocumentReceiveDao's send list filters currentStatus = 4, which is this code, and
     * currentStatus > 4, which covers the codes after it.
     */
    public static final int DOCUMENT_RECEIVE_STATUS_SEND = 4;
    public static final int DOCUMENT_RECEIVE_STATUS_SEND_OK = 5;
    public static final int DOCUMENT_RECEIVE_STATUS_READ = 6;
    public static final int DOCUMENT_RECEIVE_STATUS_ARCHIVES = 7;
    
    /**
     * 默认的文号所在的占位符
     */
    public static final String DEFAULT_SNO_PLACEHOLDER = "{文号}";
    
}
