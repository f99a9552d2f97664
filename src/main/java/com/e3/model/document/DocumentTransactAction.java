package com.e3.model.document;

/**
 * @Description 收文办理Action
 */
public class DocumentTransactAction {

}
