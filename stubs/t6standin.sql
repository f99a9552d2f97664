-- Stand-in for the ERP's databases (T6 on SQL Server, a host that can't run here): the tables,
-- views and columns that com.e3.model.t.TemplateDao (and T6MessageProxy) read and write, in an
-- embedded H2 database in its SQL Server mode. t6db.config.xml names this script as the
-- database's INIT, so it runs on every new connection: each statement can run again.
-- The ERP keeps each account and year in a database ufdata_<account>_<year> and its users in
-- ufsystem; the connection ignores those database names (IGNORE_CATALOGS), so every
-- ufdata_<acc>_<year>.dbo.X and ufsystem.dbo.X is the table X of the schema dbo here (one account
-- and year's data), and an unqualified name too (SET SCHEMA at the end).
-- Besides the tables it holds the ERP's own settings that the SQL reads by fixed keys: the
-- voucher templates (purchase order CardNum 88 / VT_ID 23, requisition 27 / 8046, sale order
-- 17 / 95, quotation 16 / 8048), outside approval switched on for the four kinds (ea_object,
-- bEAControl 0), and the account 001, year 2015 (ua_account). No users, orders or messages.

CREATE SCHEMA IF NOT EXISTS dbo;

-- voucher templates: items of section T (header) and B (body), shown when showit = 1
CREATE TABLE IF NOT EXISTS dbo.Vouchers (CardNumber VARCHAR(30) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS dbo.VoucherTemplates (VT_ID INT PRIMARY KEY, VT_CardNumber VARCHAR(30));
CREATE TABLE IF NOT EXISTS dbo.VoucherItems (VT_ID INT, CardNum VARCHAR(30), showit INT, CardSection VARCHAR(1),
	TabIndex INT, CoX VARCHAR(10), CoY INT, Width INT, FieldType INT, FieldName VARCHAR(60),
	CardFormula1 VARCHAR(100) DEFAULT '' NOT NULL, CardItemName VARCHAR(60), NeedSum INT, PRIMARY KEY (VT_ID, FieldName));

-- the four kinds of voucher: main table (its approval columns coutcontrol … coutverifier),
-- header view, body table
CREATE TABLE IF NOT EXISTS dbo.PO_Pomain (POID INT PRIMARY KEY, cPOID VARCHAR(30), dPODate DATE, cVenName VARCHAR(98),
	cMaker VARCHAR(20), cVerifier VARCHAR(20), cCloser VARCHAR(20), coutcontrol VARCHAR(2), coutstatus VARCHAR(255),
	dcoutveriddate DATETIME, coutverifier VARCHAR(20));
CREATE OR REPLACE VIEW dbo.zpurpoheader AS SELECT POID, cPOID, dPODate, cVenName, cMaker FROM dbo.PO_Pomain;
CREATE TABLE IF NOT EXISTS dbo.zPurpotail (POID INT, cInvName VARCHAR(60), iQuantity DECIMAL(20, 6), iSum DECIMAL(20, 2));

CREATE TABLE IF NOT EXISTS dbo.pu_appvouch (ID INT PRIMARY KEY, cCode VARCHAR(30), dDate DATE, cDepName VARCHAR(60),
	cMaker VARCHAR(20), cVerifier VARCHAR(20), cCloser VARCHAR(20), coutcontrol VARCHAR(2), coutstatus VARCHAR(255),
	dcoutveriddate DATETIME, coutverifier VARCHAR(20));
CREATE OR REPLACE VIEW dbo.pu_AppHead AS SELECT ID, cCode, dDate, cDepName, cMaker FROM dbo.pu_appvouch;
CREATE TABLE IF NOT EXISTS dbo.pu_AppBody (ID INT, cInvName VARCHAR(60), iQuantity DECIMAL(20, 6), iSum DECIMAL(20, 2));

CREATE TABLE IF NOT EXISTS dbo.SO_SOmain (ID INT PRIMARY KEY, cSOCode VARCHAR(30), dDate DATE, cCusName VARCHAR(98),
	cMaker VARCHAR(20), cVerifier VARCHAR(20), cCloser VARCHAR(20), coutcontrol VARCHAR(2), coutstatus VARCHAR(255),
	dcoutveriddate DATETIME, coutverifier VARCHAR(20));
CREATE OR REPLACE VIEW dbo.SaleOrderQ AS SELECT ID, cSOCode, dDate, cCusName, cMaker FROM dbo.SO_SOmain;
CREATE TABLE IF NOT EXISTS dbo.SaleOrderSQ (ID INT, cInvName VARCHAR(60), iQuantity DECIMAL(20, 6), iSum DECIMAL(20, 2));

CREATE TABLE IF NOT EXISTS dbo.sa_quomain (ID INT PRIMARY KEY, cCode VARCHAR(30), dDate DATE, cCusName VARCHAR(98),
	cMaker VARCHAR(20), cVerifier VARCHAR(20), cCloser VARCHAR(20), coutcontrol VARCHAR(2), coutstatus VARCHAR(255),
	dcoutveriddate DATETIME, coutverifier VARCHAR(20));
CREATE OR REPLACE VIEW dbo.SA_QuoHead AS SELECT ID, cCode, dDate, cCusName, cMaker FROM dbo.sa_quomain;
CREATE TABLE IF NOT EXISTS dbo.SA_QuoBody (ID INT, cInvName VARCHAR(60), iQuantity DECIMAL(20, 6), iSum DECIMAL(20, 2));

-- outside approval per kind (01 requisition, 02 purchase order, 03 sale order, 20 quotation)
CREATE TABLE IF NOT EXISTS dbo.ea_object (eao_id VARCHAR(10) PRIMARY KEY, bEAControl INT);
-- ufsystem: users (a voucher's cMaker is the user name), accounts, messages
CREATE TABLE IF NOT EXISTS dbo.UA_User (cUser_Id VARCHAR(20) PRIMARY KEY, cUser_Name VARCHAR(40));
CREATE TABLE IF NOT EXISTS dbo.ua_account (cAcc_Id VARCHAR(3), iYear SMALLINT, PRIMARY KEY (cAcc_Id, iYear));
CREATE TABLE IF NOT EXISTS dbo.UA_Message (cMsgSrc VARCHAR(60), cMsgTitle VARCHAR(255), dSend DATETIME, cReceiver VARCHAR(20));

MERGE INTO dbo.Vouchers KEY (CardNumber) VALUES ('88'), ('27'), ('17'), ('16');
MERGE INTO dbo.VoucherTemplates KEY (VT_ID) VALUES (23, '88'), (8046, '27'), (95, '17'), (8048, '16');
MERGE INTO dbo.VoucherItems (VT_ID, CardNum, showit, CardSection, TabIndex, CoX, CoY, Width, FieldType, FieldName,
	CardFormula1, CardItemName, NeedSum) KEY (VT_ID, FieldName) VALUES
	(23, '88', 1, 'T', 1, '0', 1, 1500, 1, 'cPOID', '', '订单编号', 0),
	(23, '88', 1, 'T', 2, '0', 1, 1500, 5, 'dPODate', '', '订单日期', 0),
	(23, '88', 1, 'T', 3, '0', 1, 1500, 1, 'cVenName', '', '供应商', 0),
	(23, '88', 1, 'B', 1, '0', 1, 1500, 1, 'cInvName', '', '存货名称', 0),
	(23, '88', 1, 'B', 2, '0', 1, 1000, 4, 'iQuantity', '', '数量', 0),
	(23, '88', 1, 'B', 3, '0', 1, 1000, 4, 'iSum', '', '价税合计', 1),
	(8046, '27', 1, 'T', 1, '0', 1, 1500, 1, 'cCode', '', '单据号', 0),
	(8046, '27', 1, 'T', 2, '0', 1, 1500, 5, 'dDate', '', '日期', 0),
	(8046, '27', 1, 'T', 3, '0', 1, 1500, 1, 'cDepName', '', '请购部门', 0),
	(8046, '27', 1, 'B', 1, '0', 1, 1500, 1, 'cInvName', '', '存货名称', 0),
	(8046, '27', 1, 'B', 2, '0', 1, 1000, 4, 'iQuantity', '', '数量', 0),
	(8046, '27', 1, 'B', 3, '0', 1, 1000, 4, 'iSum', '', '金额', 1),
	(95, '17', 1, 'T', 1, '0', 1, 1500, 1, 'cSOCode', '', '订单号', 0),
	(95, '17', 1, 'T', 2, '0', 1, 1500, 5, 'dDate', '', '订单日期', 0),
	(95, '17', 1, 'T', 3, '0', 1, 1500, 1, 'cCusName', '', '客户', 0),
	(95, '17', 1, 'B', 1, '0', 1, 1500, 1, 'cInvName', '', '存货名称', 0),
	(95, '17', 1, 'B', 2, '0', 1, 1000, 4, 'iQuantity', '', '数量', 0),
	(95, '17', 1, 'B', 3, '0', 1, 1000, 4, 'iSum', '', '价税合计', 1),
	(8048, '16', 1, 'T', 1, '0', 1, 1500, 1, 'cCode', '', '单据号', 0),
	(8048, '16', 1, 'T', 2, '0', 1, 1500, 5, 'dDate', '', '日期', 0),
	(8048, '16', 1, 'T', 3, '0', 1, 1500, 1, 'cCusName', '', '客户', 0),
	(8048, '16', 1, 'B', 1, '0', 1, 1500, 1, 'cInvName', '', '存货名称', 0),
	(8048, '16', 1, 'B', 2, '0', 1, 1000, 4, 'iQuantity', '', '数量', 0),
	(8048, '16', 1, 'B', 3, '0', 1, 1000, 4, 'iSum', '', '价税合计', 1);
MERGE INTO dbo.ea_object KEY (eao_id) VALUES ('01', 0), ('02', 0), ('03', 0), ('20', 0);
MERGE INTO dbo.ua_account KEY (cAcc_Id, iYear) VALUES ('001', 2015);

SET SCHEMA dbo;
