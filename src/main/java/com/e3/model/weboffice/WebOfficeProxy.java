/*
 * Serves the WebOffice document-editing client on the server side and also offers database helpers
 * for its templates, bookmarks, seals, versions and configuration. ExecuteRun is the entry point.
 * It resets the per-request fields, requires a POST carrying the DBSTEP marker, reads OPTION from
 * the iMsgServer2000 message, and dispatches to a branch. Each branch either calls a Load, Save or
 * List method here or reads and writes files under subfolders of the server path. Those methods
 * open a session through E3HibernateUtil, call WebOfficeDao and close the session in finally; the
 * saving ones commit on success, and on any exception they roll back and rethrow. Results come
 * back through instance fields such as mFileBody and mMarkList, which ExecuteRun copies into the
 * reply, so they must be read before the next call on the same object replaces them.
 */
package com.e3.model.weboffice;

import DBstep.iMsgServer2000;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.WofBookmarks;
import com.e3.orm.e3.WofConfig;
import com.e3.orm.e3.WofDocumentFile;
import com.e3.orm.e3.WofDocumentSignature;
import com.e3.orm.e3.WofSignature;
import com.e3.orm.e3.WofTemplateBookmarks;
import com.e3.orm.e3.WofTemplateFile;
import com.e3.orm.e3.WofVersionFile;
import com.e3.orm.e3.WofVersionRelevance;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;

public class WebOfficeProxy {

	/**
	 * Size the message reports for the uploaded file. ExecuteRun resets it to 0 on each call, and
	 * it is stored on the saved file, template or version entity.
	 */
	private int mFileSize;
	/**
	 * Binary content passed between the loaders and ExecuteRun. LoadFile, LoadTemplate and
	 * LoadVersion set it to the stored bytes, or to null when nothing is found. LoadMarkImage sets
	 * it only on a match, and the saving branches fill it from the incoming message.
	 */
	private byte[] mFileBody;
	private String mFileName;
	private String mFileType;
	private String mFileDate;
	private String mFileID;
	private String mRecordID;
	private String mTemplate;
	private String mDateTime;
	private String mOption;
	private String mMarkName;
	private String mPassword;
	/**
	 * Seal names built by LoadMarkList, one per CR LF terminated line, and sent back as MARKLIST.
	 */
	private String mMarkList;
	private String mBookmark;
	private String mDescript;
	private String mHostName;
	private String mMarkGuid;
	private String mCommand;
	private String mContent;
	private String mHtmlName;
	private String mDirectory;
	/**
	 * Set from serverPath at the start of every ExecuteRun. Several branches then extend it into a
	 * full target path, so an extended value never carries over to the next request.
	 */
	private String mFilePath;
	private String mUserName;
	private int mColumns;
	private int mCells;
	private String mMyDefine1;
	private String mLocalFile;
	private String mRemoteFile;
	private String mLabelName;
	private String mImageName;
	private String mTableContent;
	private String Sql;
	private String mModuleType;
	private String mOfficePrints;
	/**
	 * Print count parsed from OFFICEPRINTS by the COPIES command; values up to 2 are allowed.
	 */
	private int mCopies;
	private String mInfo;
	/**
	 * Message object of the current request, assigned only by ExecuteRun. LoadBookMarks,
	 * SaveBookMarks and SendPackage use it, so ExecuteRun must have run on this instance first.
	 */
	private iMsgServer2000 MsgObj;
	/**
	 * Shared formatter for every timestamp sent to the client, on a 24-hour clock with seconds.
	 * SimpleDateFormat is not synchronized, so one instance of this class should not format on two
	 * threads at once.
	 */
	private final DateFormat df = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");
	/**
	 * Replaced by a new WebOfficeDao bound to the fresh session on every call, so a DAO is never
	 * reused across sessions.
	 */
	private WebOfficeDao dao = null;
	
	//获取文档文件
	public boolean LoadFile(String documentId) throws Exception {
		// Looks the document up by id in a plain read session. On a hit, mFileBody holds its bytes
		// and the result is true. On a miss, mFileBody is set to null so an earlier body cannot
		// reach the reply. DAO errors propagate after the session is closed.
		boolean mResult = false;
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			WofDocumentFile wofFile = dao.getDocumentFile(documentId);
			if (wofFile != null) {
				mFileBody = wofFile.getFileBody();
				mResult = true;
			} else {
				mFileBody = null;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 保存文档文件
	 * */
	public boolean SaveFile(WofDocumentFile dFile) throws Exception {
		boolean mResult = false;
		// Opens a transactional session. mResult turns true only after the DAO call returns, and
		// the commit follows it, so a failing save or commit rolls back and rethrows rather than
		// returning false.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			dao = new WebOfficeDao(session);
			dao.saveDocumentFile(dFile);
			mResult = true;

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}

	/*
	 * 加载模板
	 * */
	public boolean LoadTemplate(String templateId) throws Exception {
		// Same lookup as LoadFile, but against the template table and keyed by template id.
		// mFileBody ends up holding the template bytes or null.
		boolean mResult = false;
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			WofTemplateFile wofFile = dao.getTemplateFile(templateId);
			if (wofFile != null) {
				mFileBody = wofFile.getFileBody();
				mResult = true;
			} else {
				mFileBody = null;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 加载模板文件
	 * */
	public WofTemplateFile getTemplateFile(String templateId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		// The empty object is replaced by whatever the DAO returns, so a successful lookup hands
		// back the DAO's result and never this instance.
		WofTemplateFile wofFile = new WofTemplateFile();
		try {
			dao = new WebOfficeDao(session);
			wofFile = dao.getTemplateFile(templateId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return wofFile;
	}

	/*
	 * 加载模板列表
	 * */
	public List<WofTemplateFile> getTemplateList(String moduleType) throws Exception {
		Session session = E3HibernateUtil.getSession();
		List<WofTemplateFile> list = null;
		try {
			dao = new WebOfficeDao(session);
			// Returns the DAO's list for the module type as is; a DAO exception is rethrown after
			// the session is closed.
			list = dao.getTemplateList(moduleType);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * Transactional save of a template entity, committed on success and rolled back and rethrown
	 * on failure, as in SaveFile.
	 */
	public boolean SaveTemplate(WofTemplateFile dFile) throws Exception {
		boolean mResult = false;
		Session session = E3HibernateUtil.getTransactSession();
		try {
			dao = new WebOfficeDao(session);
			dao.saveTemplateFile(dFile);
			mResult = true;

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 文件版本列表
	 * */
	public boolean ListVersion(String recordId) throws Exception {
		boolean mResult = false;
		// Each of the four fields becomes one column: a header line, then one CR LF terminated
		// line per version in the DAO's order, so row n of every column belongs to the same
		// version. With two versions, mFileID becomes an empty header line, then id1, then id2,
		// each followed by CR LF.
		mFileID = "\r\n";
		mDateTime = "保存时间\r\n";
		mUserName = "用户名\r\n";
		mDescript = "版本说明\r\n";
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			List<WofVersionFile> list = dao.getVersionList(recordId);
			// With no versions, only the header strings remain and the result is false, so
			// ExecuteRun reports failure instead of sending them.
			if (list != null && list.size() > 0) {
				for (WofVersionFile wofVersionFile : list) {
					mFileID += wofVersionFile.getFileId() + "\r\n";
					mDateTime += df.format(wofVersionFile.getFileDate()) + "\r\n";
					mUserName += wofVersionFile.getUsername() + "\r\n";
					mDescript += wofVersionFile.getDescript() + "\r\n";
				}
				mResult = true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			mResult = false;
			// Unlike the other list methods, errors here are rethrown, and ExecuteRun's outer
			// catch turns them into the generic failure reply.
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 加载版本
	 * */
	public boolean LoadVersion(String mFileID) throws Exception {
		// The parameter shadows the mFileID field, and only the argument is used as the lookup
		// key. A miss sets mFileBody to null; an exception is printed and returned as false rather
		// than thrown.
		boolean mResult = false;
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			WofVersionFile wFile = dao.getVersion(mFileID);
			if (wFile != null) {
				mFileBody = wFile.getFileBody();
				mResult = true;
			} else {
				mFileBody = null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			mResult = false;
			return mResult;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 保存版本文件
	 * */
	public boolean SaveVersion(WofVersionFile file) throws Exception {
		boolean mResult = false;
		// Transactional save shared by the SAVEVERSION and UPDATEFILE branches. Commit, rollback
		// and rethrow work as in SaveFile.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			dao = new WebOfficeDao(session);
			dao.saveVersion(file);
			mResult = true;

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	
	public boolean ListBookmarks() throws Exception {
		// Builds two parallel CR LF separated columns, bookmark names and descriptions, from every
		// bookmark the DAO returns; unlike ListVersion it adds no header line. An empty result or
		// any exception gives false.
		boolean mResult = false;
		mBookmark = "";
		mDescript = "";
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			List<WofBookmarks> list = dao.getBookmarksList();
			if (list != null && list.size() > 0) {
				for (WofBookmarks wofBookmarks : list) {
					mBookmark += wofBookmarks.getBookmarkName() + "\r\n";
					mDescript += wofBookmarks.getBookmarkDesc() + "\r\n";
				}
				mResult = true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			mResult = false;
			return mResult;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	
	/*
	 * 加载书签
	 * */
	public boolean LoadBookMarks(String templateId) throws Exception {
		// Writes each bookmark of the template into MsgObj as a name/value pair, using the
		// bookmark text as the value. The result is true only if at least one bookmark exists, and
		// MsgObj must already be set by ExecuteRun.
		boolean mResult = false;
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			for (WofBookmarks bookmarks : dao.getTemplateBookmark(templateId)) {
				String mBookMarkName = bookmarks.getBookmarkName();
				String mBookMarkValue = bookmarks.getBookmarkText();
				MsgObj.SetMsgByName(mBookMarkName, mBookMarkValue);
				mResult = true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			mResult = false;
			return mResult;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 保存书签
	 * */
	public boolean SaveBookMarks(String templateId) throws Exception {
		boolean mResult = false;
		// Replaces the template's bookmark set inside one transaction. The existing rows are
		// deleted first and the new ones inserted, so if any insert fails the rollback also undoes
		// the delete.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			dao = new WebOfficeDao(session);
			dao.deleteTemplateBookmark(templateId);
			
			// Field names are read from index 7 up to GetFieldCount() - 1, so the first seven
			// fields never become bookmarks. With 10 fields, indexes 7, 8 and 9 are saved. With 7
			// or fewer fields the loop body never runs, and the template is left with no
			// bookmarks.
			for (int mIndex = 7; mIndex <= (MsgObj.GetFieldCount() - 1); mIndex++) {
				PreparedStatement prestmtx = null;
				
				WofTemplateBookmarks bookmarks = new WofTemplateBookmarks();
				// Each row gets a fresh random UUID and stores only the name and the template id;
				// no bookmark text is set here.
				bookmarks.setBookmarkId(UUID.randomUUID().toString());
				bookmarks.setBookmarkName(MsgObj.GetFieldName(mIndex));
				bookmarks.setRecordId(templateId);
				dao.saveBookmark(bookmarks);
			}
			mResult = true;
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
 
	/*
	 * 印章列表
	 * */
	public boolean LoadMarkList() throws Exception {
		// Collects every seal name from the DAO into mMarkList, one CR LF terminated line each,
		// with no header. An empty list or an error yields false.
		mMarkList = "";
		boolean mResult = false;
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			List<WofSignature> list = dao.getSignatureList();
			if (list != null && list.size() > 0) {
				for (WofSignature wofSignature : list) {
					mMarkList += wofSignature.getMarkName() + "\r\n";
				}
				mResult = true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			mResult = false;
			return mResult;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 加载印章图片
	 * */
	public boolean LoadMarkImage(String vMarkName, String vPassWord) throws Exception {
		// The DAO is asked for a seal matching both name and password, and only a match fills
		// mFileBody and mFileType. Otherwise the result is false, which ExecuteRun reports as a
		// name-or-password error.
		boolean mResult = false;
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			WofSignature signature = dao.getSignature(vMarkName, vPassWord);
			if (signature != null) {
				mFileBody = signature.getMarkBody();
				mFileType =  signature.getMarkType();
				mResult = true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			mResult = false;
			return mResult;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 保存印章
	 * */
	public boolean SaveSignature(WofDocumentSignature signature) throws Exception {
		boolean mResult = false;
		// Transactional save of one document signature record, committed, or rolled back and
		// rethrown, as in SaveFile.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			dao = new WebOfficeDao(session);
			dao.saveDocumentSignature(signature);
			mResult = true;

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}
	
	/*
	 * 加载印章
	 * */
	public boolean LoadSignature(String mRecordID) throws Exception {
		boolean mResult = false;
		// Builds five parallel columns, each a header line followed by one line per signature on
		// the record, in the same shape as ListVersion. mResult is set before the loop, so an
		// error on any row is still caught below and turns the result to false.
		mMarkName = "印章名称\r\n";
		mUserName = "签名人\r\n";
		mDateTime = "签章时间\r\n";
		mHostName = "客户端IP\r\n";
		mMarkGuid = "序列号\r\n";
		Session session = E3HibernateUtil.getSession();
		try {
			dao = new WebOfficeDao(session);
			List<WofDocumentSignature> list = dao.getDocumentSignatureList(mRecordID);
			if (list != null && list.size() > 0) {
				mResult = true;
				for (WofDocumentSignature wofSignature : list) {
					mMarkName += wofSignature.getMarkName() + "\r\n";
					mUserName += wofSignature.getUsername() + "\r\n";
					mDateTime += df.format(wofSignature.getDateTime()) + "\r\n";
					mHostName += wofSignature.getHostName() + "\r\n";
					mMarkGuid += wofSignature.getMarkGuid() + "\r\n";
				}
				
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			mResult = false;
			return mResult;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mResult;
	}

	/**
	 * 生成发送给WebOffice客户端的正文内容
	 * */
	public boolean LoadContent() {
		// Builds a fixed three-line text from mRecordID and mFileName without any lookup and
		// always returns true, so the INPORTTEXT command always succeeds.
		boolean mResult = false;
		mContent = "";
		mContent += "本文的纪录号：" + mRecordID + "\n";
		mContent += "本文的文件名：" + mFileName + "\n";
		mContent += "    这个部分请自己加入，和你们的数据库结合起来就可以了\n";

		mResult = true;
		return mResult;
	}
			
	/**
	 * 保存正文内容，当前直接返回成功
	 * */
	public  boolean SaveContent(){
		// Because nothing is stored and true is returned, EXPORTTEXT always reports success.
		boolean mResult = false;
		mResult = true;
		return mResult;
	}
	

	
	/*
	 * 功能：取出Word文档中表格内容，当前未实现，返回false
	 * */
	public boolean GetWordTable(){
		// Because the result is always false, the WORDTABLE command always takes its failure
		// branch.
		boolean mResult = false;
		return mResult;
	}
	
	/*
	 * 更新剩余打印份数，当前直接返回成功
	 * */
	private boolean UpdataCopies(int mLeftCopies){
		// Returns true for any argument, so the COPIES command's allow branch always sends STATUS
		// 1.
		boolean mResult = true;
		return mResult;
	}


	/*
	 * 判断路径是否位于指定目录之下
	 * */
	private boolean isInside(String baseDir, String path) {
		// Both paths are made canonical first. This resolves dot-dot segments and symbolic links,
		// so a name such as ..\x is compared by where it really points, not by how it is spelled.
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The base folder itself counts as inside.
			if (target.equals(base)) {
				return true;
			}
			// A plain prefix test is not enough. For base C:\srv\Document, the target
			// C:\srv\DocumentX\a starts with the base string, so the character right after the
			// prefix must also be a separator. Here that character is X and the result is false,
			// while C:\srv\Document\a has a backslash there and passes.
			if (!target.startsWith(base) || target.length() <= base.length()) {
				return false;
			}
			char c = target.charAt(base.length());
			// Backslash is accepted besides the platform separator because ExecuteRun builds all
			// its paths with backslashes.
			return c == File.separatorChar || c == '\\';
		} catch (IOException e) {
			// If either path cannot be resolved, the target is treated as outside.
			return false;
		}
	}

	/*
	 * 功能：接收WebOffice客户端发送过来的数据包
	 * 读入数据流
	 * 返回值：操作数据流的字节流
	 * */
	private byte[] ReadPackage(HttpServletRequest request) {
		// Allocates a buffer of exactly the declared Content-Length and fills it with repeated
		// reads, since one read may return fewer bytes than asked. Each read asks only for the
		// bytes still missing, starting at offset totalRead.
		int totalRead = 0;
		int readBytes = 0;
		int totalBytes = 0;

		byte[] mStream = null;
		try {
			totalBytes = request.getContentLength();	
			mStream = new byte[totalBytes];
			while (totalRead < totalBytes) {
				request.getInputStream();
				readBytes = request.getInputStream().read(mStream, totalRead, totalBytes - totalRead);
				// 数据流提前结束
				if (readBytes < 0) {
					break;
				}
				totalRead += readBytes;
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return mStream;
	}
	
	/*
	 * 功能：将处理数据流打包处理，给WebOffice客户端发送过来的数据包。
	 * 发送数据流
	 **/

	private void SendPackage(HttpServletResponse response) {
		// Writes the serialized reply from MsgObj.MsgVariant() as the whole response body, then
		// flushes and closes the stream. An I/O error is printed and not rethrown.
		try {
			ServletOutputStream OutBinarry = response.getOutputStream();
			OutBinarry.write(MsgObj.MsgVariant());
			OutBinarry.flush();
			OutBinarry.close();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * 功能：接口入口。
	 */
	public void ExecuteRun(iMsgServer2000 MsgObj, String serverPath, String moduleType, String method, String username, String ip) {
		// Every field a branch might send is reset before dispatch, so values from an earlier
		// request on the same instance cannot leak into this reply. The stored entities take
		// moduleType, username and ip from the caller rather than from the message.
		this.MsgObj = MsgObj;
		mOption = "";
		mRecordID = "";
		mTemplate = "";
		mFileBody = null;
		mFileName = "";
		mFileType = "";
		mFileSize = 0;
		mFileID = "";
		mDateTime = "";
		mMarkName = "";
		mPassword = "";
		mMarkList = "";
		mBookmark = "";
		mMarkGuid = "";
		mDescript = "";
		mCommand = "";
		mContent = "";
		mLabelName = "";
		mImageName = "";
		mTableContent = "";
		mMyDefine1 = "";
		mOfficePrints = "0";

		mFilePath = serverPath;
		System.out.println("ReadPackage");
		try {
			// Only POST requests are processed. Any other method gets an error reply, and both the
			// text and file parts of the message are cleared.
			if (method.equalsIgnoreCase("POST")) {
				//模块类型
				mModuleType = MsgObj.GetMsgByName("MODULETYPE");
				
				// The DBSTEP field must echo DBSTEP, ignoring case, or the packet is rejected as
				// malformed. OPTION then selects exactly one branch below; an OPTION that matches
				// none gets no reply fields set.
				if (MsgObj.GetMsgByName("DBSTEP").equalsIgnoreCase("DBSTEP")) {
					mOption = MsgObj.GetMsgByName("OPTION");
					mUserName = MsgObj.GetMsgByName("USERNAME");
					System.out.println("OPTION:" + mOption);
					if (mOption.equalsIgnoreCase("LOADFILE")) {
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						// The request fields each branch needs are read before MsgTextClear is
						// called, and reply fields are set only after it, because the same message
						// object carries the reply.
						MsgObj.MsgTextClear();
						
						// 从数据库读入文档
						if (LoadFile(mRecordID)) {
							// The file bytes are attached before STATUS. Throughout ExecuteRun,
							// success paths call MsgError with an empty string and failure paths
							// call it with a message.
							MsgObj.MsgFileBody(mFileBody);
							//必要发送给webOffice客户端的字段
							MsgObj.SetMsgByName("STATUS", "打开成功!");
							//发送空包，不再处理
							MsgObj.MsgError("");
						} else {
							//执行失败，发回错误提示信息
							MsgObj.MsgError("打开失败!");
						}
					} else if (mOption.equalsIgnoreCase("SAVEFILE")) {
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						mUserName = mUserName;
						mDescript = "通用版本";
						//文档文件大小
						mFileSize = MsgObj.MsgFileSize();
						//当前日期
						mFileDate = df.format(new Date());
						// 文档文件内容，Office文档
						mFileBody = MsgObj.MsgFileBody();
						
						// File id and record id both take RECORDID. The stored user is the
						// username argument, not the USERNAME field the client sent.
						WofDocumentFile wFile = new WofDocumentFile();
						wFile.setFileId(mRecordID);
						wFile.setRecordId(mRecordID);
						wFile.setFileDate(new Date());
						wFile.setDescript(mDescript);
						wFile.setFileBody(mFileBody);
						wFile.setFileName(mFileName);
						wFile.setModuleId(moduleType);
						wFile.setFileSize(mFileSize);
						wFile.setFileType(mFileType);
						wFile.setUsername(username);

						//清除相关语句
						MsgObj.MsgTextClear();
						
						// 保存到数据库
						if (SaveFile(wFile)) {
							MsgObj.SetMsgByName("STATUS", "保存成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存失败!");
						}
						// The uploaded body is cleared once SaveFile returns, whatever the
						// outcome.
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("LOADTEMPLATE")) {
						mTemplate = MsgObj.GetMsgByName("TEMPLATE");
						mCommand = MsgObj.GetMsgByName("COMMAND");
						// With COMMAND INSERTFILE, the template is read from the Document folder
						// on disk, with TEMPLATE as the file name, after isInside confirms the
						// path. Any other command loads it from the database by template id.
						if (mCommand.equalsIgnoreCase("INSERTFILE")) {
							// 从服务器Document目录读入模板
							if (isInside(this.mFilePath+"\\Document", this.mFilePath+"\\Document\\"+mTemplate)
									&& MsgObj.MsgFileLoad(this.mFilePath+"\\Document\\"+mTemplate)) {
								MsgObj.SetMsgByName("STATUS", "打开模板成功!");
								MsgObj.MsgError("");
							} else {
								MsgObj.MsgError("打开模板失败!请尝试创建新建模版。");
							}
						} else {
							MsgObj.MsgTextClear();
							if (LoadTemplate(mTemplate)) {
								MsgObj.MsgFileBody(mFileBody);
								MsgObj.SetMsgByName("STATUS", "打开模板成功!");
								MsgObj.MsgError("");
							} else {
								MsgObj.MsgError("打开模板失败!请尝试创建新建模版。");
							}
						}
					} else if (mOption.equalsIgnoreCase("SAVETEMPLATE")) {  
						mTemplate = MsgObj.GetMsgByName("TEMPLATE");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						mUserName = mUserName;
						mDescript = "通用模板";
						//文档文件大小
						mFileSize = MsgObj.MsgFileSize();
						//当前日期
						mFileDate = df.format(new Date());
						// 文档文件内容，Office文档
						mFileBody = MsgObj.MsgFileBody();
						
						//创建webOffice模板实体
						WofTemplateFile wFile = new WofTemplateFile();
						// Template id and record id both take the TEMPLATE value.
						wFile.setTemplateId(mTemplate);
						wFile.setRecordId(mTemplate);
						wFile.setFileDate(new Date());
						wFile.setModuleId(moduleType);
						wFile.setUsername(username);
						wFile.setDescript(mDescript);
						wFile.setFileBody(mFileBody);
						wFile.setFileName(mFileName);
						wFile.setModuleId(moduleType);
						wFile.setFileSize(mFileSize);
						wFile.setFileType(mFileType);

						//清除相关语句
						MsgObj.MsgTextClear();
						
						if (SaveTemplate(wFile)) {
							MsgObj.SetMsgByName("STATUS", "保存模板成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存模板失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("LISTVERSION")) {
						// 读取历史版本列表
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						MsgObj.MsgTextClear();
						// The four column strings built by ListVersion go out as separate fields
						// whose rows line up by position.
						if (ListVersion(mRecordID)) {
							MsgObj.SetMsgByName("FILEID", mFileID);
							MsgObj.SetMsgByName("DATETIME", mDateTime);
							MsgObj.SetMsgByName("USERNAME", mUserName);
							MsgObj.SetMsgByName("DESCRIPT", mDescript);
							MsgObj.SetMsgByName("STATUS", "版本列表成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("版本列表失败!");
						}
					} else if (mOption.equalsIgnoreCase("LOADVERSION")) {
						// 读取历史版本
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileID = MsgObj.GetMsgByName("FILEID");
						MsgObj.MsgTextClear();
						// The version is selected by FILEID alone.
						if (LoadVersion(mFileID)) {
							MsgObj.MsgFileBody(mFileBody);
							MsgObj.SetMsgByName("STATUS", "打开版本成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("打开版本失败!");
						}
					} else if (mOption.equalsIgnoreCase("SAVEVERSION")) {
						// 保存版本
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileID = MsgObj.GetMsgByName("FILEID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						mUserName = mUserName;
						mDescript = MsgObj.GetMsgByName("DESCRIPT");
						//文档文件大小
						mFileSize = MsgObj.MsgFileSize();
						//当前日期
						mFileDate = df.format(new Date());
						// 文档文件内容，Office文档
						mFileBody = MsgObj.MsgFileBody();
						
						//版本实体
						WofVersionFile wFile = new WofVersionFile();
						// Each save gets a new random UUID, so every SAVEVERSION call stores a
						// separate version under the same RECORDID. Here DESCRIPT comes from the
						// client, unlike the fixed descriptions of SAVEFILE and UPDATEFILE.
						String id = UUID.randomUUID().toString(); 
						wFile.setFileId(id);
						wFile.setRecordId(mRecordID);
						wFile.setFileDate(new Date());
						wFile.setModuleId(moduleType);
						wFile.setUsername(username);
						wFile.setDescript(mDescript);
						wFile.setFileBody(mFileBody);
						wFile.setFileName(mFileName);
						wFile.setModuleId(moduleType);
						wFile.setFileSize(mFileSize);
						wFile.setFileType(mFileType);
						
						//清空消息
						MsgObj.MsgTextClear();
						if (SaveVersion(wFile)) {
							MsgObj.SetMsgByName("STATUS", "保存版本成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存版本失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("LOADBOOKMARKS")) {
						// 读取模板书签
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mTemplate = MsgObj.GetMsgByName("TEMPLATE");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						MsgObj.MsgTextClear();
						// LoadBookMarks writes the bookmark values straight into MsgObj after the
						// clear, so this branch sets no further fields.
						if (LoadBookMarks(mTemplate)) {
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("装入标签信息失败!");
						}
					} else if (mOption.equalsIgnoreCase("SAVEBOOKMARKS")) {
						mTemplate = MsgObj.GetMsgByName("TEMPLATE");
						// Unlike the other branches, the text is cleared only after SaveBookMarks,
						// because SaveBookMarks reads the bookmark names from the message fields.
						if (SaveBookMarks(mTemplate)) {
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存标签信息失败!");
						}
						MsgObj.MsgTextClear();
					} else if (mOption.equalsIgnoreCase("LISTBOOKMARKS")) {
						
						MsgObj.MsgTextClear();
						if (ListBookmarks()) {
							MsgObj.SetMsgByName("BOOKMARK", mBookmark);
							MsgObj.SetMsgByName("DESCRIPT", mDescript);
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("调入标签失败!");
						}
					} else if (mOption.equalsIgnoreCase("LOADMARKLIST")) {
						MsgObj.MsgTextClear();
						if (LoadMarkList()) {
							MsgObj.SetMsgByName("MARKLIST", mMarkList);
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("创建印章列表失败!");
						}
					} else if (mOption.equalsIgnoreCase("LOADMARKIMAGE")) {
						// 验证印章名和密码，读入印章图片
						mMarkName = MsgObj.GetMsgByName("IMAGENAME");
						// The check uses only IMAGENAME and PASSWORD, which are passed to
						// LoadMarkImage.
						mUserName = MsgObj.GetMsgByName("USERNAME");
						mPassword = MsgObj.GetMsgByName("PASSWORD");
						MsgObj.MsgTextClear();
						
						// 读入签章，服务器端带入点密码验证，验证错返回错误信息
						if (LoadMarkImage(mMarkName,mPassword)) {
							MsgObj.SetMsgByName("IMAGETYPE", mFileType);
							MsgObj.MsgFileBody(mFileBody);
							MsgObj.SetMsgByName("POSITION", "Manager");
							MsgObj.SetMsgByName("ZORDER", "5");
							MsgObj.SetMsgByName("STATUS", "打开成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("签名或密码错误!");
						}
					} else if (mOption.equalsIgnoreCase("SAVESIGNATURE")) {
						// 保存签章信息
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mMarkName = MsgObj.GetMsgByName("MARKNAME");
						mUserName = MsgObj.GetMsgByName("USERNAME");
						mDateTime = MsgObj.GetMsgByName("DATETIME");
						// The stored host is the ip argument, and the stored time is the server's
						// current time from new Date().
						mHostName = ip;
						mMarkGuid = MsgObj.GetMsgByName("MARKGUID");
						//webOffice实体
						WofDocumentSignature wFile = new WofDocumentSignature();
						String id = UUID.randomUUID().toString(); 
						wFile.setSignatureId(id);
						wFile.setDateTime(new Date());
						wFile.setHostName(mHostName);
						wFile.setMarkGuid(mMarkGuid);
						wFile.setMarkName(mMarkName);
						wFile.setModuleId(moduleType);
						wFile.setUsername(username);
						wFile.setRecordId(mRecordID);
						
						//清除消息
						MsgObj.MsgTextClear();
						if (SaveSignature(wFile)) {
							MsgObj.SetMsgByName("STATUS", "保存印章成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存印章失败!");
						}
					} else if (mOption.equalsIgnoreCase("LOADSIGNATURE")) {
						// 调入印章信息
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						MsgObj.MsgTextClear();
						if (LoadSignature(mRecordID)) {
							MsgObj.SetMsgByName("MARKNAME", mMarkName);
							MsgObj.SetMsgByName("USERNAME", mUserName);
							MsgObj.SetMsgByName("DATETIME", mDateTime);
							MsgObj.SetMsgByName("HOSTNAME", mHostName);
							MsgObj.SetMsgByName("MARKGUID", mMarkGuid);
							MsgObj.SetMsgByName("STATUS", "调入印章成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("调入印章失败!");
						}
					} else if (mOption.equalsIgnoreCase("SAVEPDF")) {
						// 保存PDF到服务器Document目录
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						MsgObj.MsgTextClear();
						// The PDF is named RECORDID plus .pdf. Because && short-circuits,
						// MsgFileSave is attempted only after isInside confirms the path stays
						// within Document.
						if (isInside(this.mFilePath+"\\Document", this.mFilePath+"\\Document\\"+mRecordID+".pdf")
								&& MsgObj.MsgFileSave(this.mFilePath+"\\Document\\"+mRecordID+".pdf")) {
							MsgObj.SetMsgByName("STATUS", "保存成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("SAVEASHTML")) {
						mHtmlName = MsgObj.GetMsgByName("HTMLNAME");
						mDirectory = MsgObj.GetMsgByName("DIRECTORY");
						MsgObj.MsgTextClear();
						// The base is captured before mFilePath is extended, so the check compares
						// the final folder against the HTML root and not against itself. A blank
						// DIRECTORY saves directly in HTML; otherwise DIRECTORY becomes a
						// subfolder path.
						String mHtmlBase = this.mFilePath+"\\HTML";
						if (mDirectory.trim().equalsIgnoreCase("")) {
							this.mFilePath = this.mFilePath+"\\HTML";
						} else {
							this.mFilePath = this.mFilePath+"\\HTML\\"+mDirectory;
						}
						// Both the target folder and the full file path must lie under the HTML
						// root: a HTMLNAME such as ..\..\x passes the first check but fails the
						// second. The folder is created only after both checks pass.
						boolean mInBase = isInside(mHtmlBase, this.mFilePath)
								&& isInside(mHtmlBase, this.mFilePath+"\\"+mHtmlName);
						if (mInBase) {
							MsgObj.MakeDirectory(mFilePath);
						}
						if (mInBase && MsgObj.MsgFileSave(this.mFilePath+"\\"+mHtmlName)) {
							MsgObj.MsgError("");
							MsgObj.SetMsgByName("STATUS", "保存HTML成功!");
						} else {
							MsgObj.MsgError("保存HTML失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("SAVEIMAGE")) {
						mHtmlName = MsgObj.GetMsgByName("HTMLNAME");
						mDirectory = MsgObj.GetMsgByName("DIRECTORY");
						MsgObj.MsgTextClear();
						// Same scheme as SAVEASHTML, but rooted at HTMLIMAGE.
						String mImageBase = mFilePath+"\\HTMLIMAGE";
						if (mDirectory.trim().equalsIgnoreCase("")) {
							mFilePath = mFilePath+"\\HTMLIMAGE";
						} else {
							mFilePath = mFilePath+"\\HTMLIMAGE\\"+mDirectory;
						}
						boolean mInBase = isInside(mImageBase, mFilePath)
								&& isInside(mImageBase, mFilePath+"\\" + mHtmlName);
						if (mInBase) {
							MsgObj.MakeDirectory(mFilePath);
						}
						if (mInBase && MsgObj.MsgFileSave(mFilePath+"\\" + mHtmlName)) {
							MsgObj.MsgError("");
							MsgObj.SetMsgByName("STATUS", "保存HTML图片成功!");
						} else {
							MsgObj.MsgError("保存HTML图片失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("SAVEASPAGE")) {
						mHtmlName = MsgObj.GetMsgByName("HTMLNAME");
						mDirectory = MsgObj.GetMsgByName("DIRECTORY");
						MsgObj.MsgTextClear();
						// Same root and checks as SAVEASHTML, with different status messages.
						String mPageBase = mFilePath+"\\HTML";
						if (mDirectory.trim().equalsIgnoreCase("")) {
							mFilePath = mFilePath+"\\HTML";
						} else {
							mFilePath = mFilePath+"\\HTML\\" + mDirectory;
						}
						boolean mInBase = isInside(mPageBase, mFilePath)
								&& isInside(mPageBase, mFilePath+"\\" + mHtmlName);
						if (mInBase) {
							MsgObj.MakeDirectory(mFilePath);
						}
						if (mInBase && MsgObj.MsgFileSave(mFilePath+"\\" + mHtmlName)) {
							MsgObj.MsgError("");
							MsgObj.SetMsgByName("STATUS", "保存批注HTML图片成功!");
						} else {
							MsgObj.MsgError("保存批注HTML图片失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("INSERTFILE")) {
						// 插入文档正文
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						MsgObj.MsgTextClear();
						// Same loading as LOADFILE, with POSITION Content added to the reply.
						if (LoadFile(mRecordID)) {
							MsgObj.MsgFileBody(mFileBody);
							MsgObj.SetMsgByName("POSITION", "Content");
							MsgObj.SetMsgByName("STATUS", "插入文件成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("插入文件失败!");
						}
					} else if (mOption.equalsIgnoreCase("UPDATEFILE")) {
						//保存定稿
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						mUserName = mUserName;
						// Stores a version entry as SAVEVERSION does, with a fresh UUID id and the
						// fixed description shown.
						mDescript = "定稿版本";
						//获取当前文件大小
						mFileSize = MsgObj.MsgFileSize();
						//格式化时间
						mFileDate = df.format(new Date());
						//获取文件内容
						mFileBody = MsgObj.MsgFileBody();
						
						WofVersionFile wFile = new WofVersionFile();
						wFile.setFileId(UUID.randomUUID().toString());
						wFile.setFileDate(new Date());
						wFile.setFileName(mFileName);
						wFile.setDescript(mDescript);
						wFile.setRecordId(mRecordID);
						wFile.setFileBody(mFileBody);
						wFile.setUsername(username);
						wFile.setFileSize(mFileSize);
						wFile.setFileType(mFileType);
						wFile.setModuleId(moduleType);
						
						MsgObj.MsgTextClear();
						if (SaveVersion(wFile)) {
							MsgObj.SetMsgByName("STATUS", "保存定稿版本成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存定稿版本失败!");
						}
						MsgObj.MsgFileClear();
					} else if (mOption.equalsIgnoreCase("INSERTIMAGE")) {
						// 插入图片
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mLabelName = MsgObj.GetMsgByName("LABELNAME");
						mImageName = MsgObj.GetMsgByName("IMAGENAME");
						// The folder is captured before mFilePath becomes the full image path, so
						// isInside compares the image against Document.
						String mImageDir = mFilePath+"\\Document";
						mFilePath = mFilePath+"\\Document\\"+mImageName;
						//获取后缀名
						mFileType = mImageName.substring(mImageName.length() - 4).toLowerCase();
						//清除消息
						MsgObj.MsgTextClear();
						// The type is the last four characters of IMAGENAME, lowercased: seal.PNG
						// gives .png. A name shorter than four characters throws, and the outer
						// catch reports it as a server failure.
						if (isInside(mImageDir, mFilePath) && MsgObj.MsgFileLoad(mFilePath)) {
							MsgObj.SetMsgByName("IMAGETYPE", mFileType);
							MsgObj.SetMsgByName("POSITION", mLabelName);
							MsgObj.SetMsgByName("STATUS", "插入图片成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("插入图片失败!");
						}
					} else if (mOption.equalsIgnoreCase("PUTFILE")) {
						// REMOTEFILE names the target file under Document; nothing is written when
						// the resolved path leaves that folder.
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileBody = MsgObj.MsgFileBody();
						// 本地路径
						mLocalFile = MsgObj.GetMsgByName("LOCALFILE");
						// 上载文件
						mRemoteFile = MsgObj.GetMsgByName("REMOTEFILE");
						MsgObj.MsgTextClear();
						String mPutDir = mFilePath+"\\Document";
						mFilePath = mFilePath+"\\Document\\"+mRemoteFile;
						if (isInside(mPutDir, mFilePath) && MsgObj.MsgFileSave(mFilePath)) {
							MsgObj.SetMsgByName("STATUS", "保存上传文件成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("上传文件失败!");
						}
					} else if (mOption.equalsIgnoreCase("GETFILE")) {
						// Counterpart of PUTFILE: the file under Document named by REMOTEFILE is
						// loaded into the reply after the same isInside check.
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mLocalFile = MsgObj.GetMsgByName("LOCALFILE");
						mRemoteFile = MsgObj.GetMsgByName("REMOTEFILE");
						MsgObj.MsgTextClear();
						String mGetDir = mFilePath+"\\Document";
						mFilePath = mFilePath+"\\Document\\"+mRemoteFile;
						if (isInside(mGetDir, mFilePath) && MsgObj.MsgFileLoad(mFilePath)) {
							MsgObj.SetMsgByName("STATUS", "保存下载文件成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("下载文件失败!");
						}
					} else if (mOption.equalsIgnoreCase("DATETIME")) {
						// Replies with the server time formatted by df; this branch makes no
						// MsgError call.
						MsgObj.MsgTextClear();
						MsgObj.SetMsgByName("DATETIME", df.format(new Date()));
					} else if (mOption.equalsIgnoreCase("SENDMESSAGE")) {
						// 处理客户端发送的命令
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						mFileName = MsgObj.GetMsgByName("FILENAME");
						mFileType = MsgObj.GetMsgByName("FILETYPE");
						
						mCommand = MsgObj.GetMsgByName("COMMAND");
						mContent = MsgObj.GetMsgByName("CONTENT");
						// OFFICEPRINTS and TESTINFO are read before the clear because the COPIES
						// and SELFINFO commands use them afterwards.
						mOfficePrints = MsgObj.GetMsgByName("OFFICEPRINTS");
						mInfo = MsgObj.GetMsgByName("TESTINFO");
						
						//清除字符串消息
						MsgObj.MsgTextClear();
						// 清除文件内容
						MsgObj.MsgFileClear();
						
						//调试信息
						System.out.println("COMMAND:" + mCommand);
						if (mCommand.equalsIgnoreCase("INPORTTEXT")) {
							// 导入正文
							if (LoadContent()) {
								MsgObj.SetMsgByName("CONTENT", mContent);
								MsgObj.SetMsgByName("STATUS", "导入成功!");
								MsgObj.MsgError("");
							} else {
								MsgObj.MsgError("导入失败!");
							}
						} else if (mCommand.equalsIgnoreCase("EXPORTTEXT")) {
							// 导出正文
							if (SaveContent()) {
								MsgObj.SetMsgByName("STATUS", "导出成功!");
								MsgObj.MsgError("");
							} else {
								MsgObj.MsgError("导出失败!");
							}
						} else if (mCommand.equalsIgnoreCase("WORDTABLE")) {
							// 返回表格结构数据，由WEBOFFICE解析
							if (GetWordTable()) {
								MsgObj.SetMsgByName("COLUMNS", String.valueOf(mColumns));
								MsgObj.SetMsgByName("CELLS", String.valueOf(mCells));
								MsgObj.SetMsgByName("WORDCONTENT", mTableContent);
								MsgObj.SetMsgByName("STATUS", "增加和填充成功成功!");
								MsgObj.MsgError("");
							} else {
								MsgObj.MsgError("增加表格行失败!");
							}
						} else if (mCommand.equalsIgnoreCase("COPIES")) {
							// 控制Word文档的打印次数
							// STATUS 0 超过打印限度不允许打印，1 可以打印
							System.out.println("PRINTS:" + mOfficePrints);
							// parseInt throws on a missing or non-numeric OFFICEPRINTS, which ends
							// in the outer catch. For example, 1 gives mCopies 1, which is
							// allowed, and UpdataCopies receives 2 - 1 = 1; 3 is over the limit
							// and gets STATUS 0.
							mCopies = Integer.parseInt(mOfficePrints);
							// 打印次数不超过2次时允许打印
							if (mCopies <= 2) {
								if (UpdataCopies(2 - mCopies)) {
									MsgObj.SetMsgByName("STATUS", "1");
									MsgObj.MsgError("");
								}
							} else {
								MsgObj.SetMsgByName("STATUS", "0");
								MsgObj.MsgError("超过打印限度不允许打印!");
							}
						} else if (mCommand.equalsIgnoreCase("SELFINFO")) {
							// 返回服务器端收到的信息和当前服务器时间
							mInfo = "服务器端收到客户端传来的信息：“" + mInfo + "” | ";
							// Echoes TESTINFO back in RETURNINFO with the server time appended,
							// without calling MsgError.
							mInfo += "当前服务器时间："
								+ df.format(new Date());
							MsgObj.SetMsgByName("RETURNINFO", mInfo);
						} else {
							// The error text names the unknown command so the client can see which
							// one was not handled.
							MsgObj.MsgError("客户端Web发送数据包命令没有合适的处理函数![" + mCommand+ "]");
							MsgObj.MsgTextClear();
							MsgObj.MsgFileClear();
						}
					} else if (mOption.equalsIgnoreCase("SAVEPAGE")) {
						// 保存全文批注
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						MsgObj.MsgTextClear();
						String mSavePageDir = mFilePath+"\\Document";
						// Annotation files live in Document as RECORDID plus .pgf; SAVEPAGE writes
						// and LOADPAGE reads that same name, each after the isInside check.
						mFilePath =mFilePath+"\\Document\\"+mRecordID+".pgf";
						if (isInside(mSavePageDir, mFilePath) && MsgObj.MsgFileSave(mFilePath)) {
							MsgObj.SetMsgByName("STATUS", "保存全文批注成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("保存全文批注失败!");
						}
					} else if (mOption.equalsIgnoreCase("LOADPAGE")) {
						// 调入批注
						mRecordID = MsgObj.GetMsgByName("RECORDID");
						MsgObj.MsgTextClear();
						String mLoadPageDir = mFilePath+"\\Document";
						mFilePath = mFilePath+"\\Document\\"+mRecordID+".pgf";
						if (isInside(mLoadPageDir, mFilePath) && MsgObj.MsgFileLoad(mFilePath)) {
							MsgObj.SetMsgByName("STATUS", "打开全文批注成功!");
							MsgObj.MsgError("");
						} else {
							MsgObj.MsgError("打开全文批注失败!");
						}
					}
				} else {
					MsgObj.MsgError("客户端发送数据包错误!");
					MsgObj.MsgTextClear();
					MsgObj.MsgFileClear();
				}
			} else {
				MsgObj.MsgError("请使用Post方法");
				MsgObj.MsgTextClear();
				MsgObj.MsgFileClear();
			}
			System.out.println("SendPackage");
			System.out.println("");
		}catch (Exception e) {
			// Any exception from a branch ends here, including those the database helpers rethrow.
			// Text and file parts set earlier in the branch are cleared before the generic failure
			// text is set.
			e.printStackTrace();
			MsgObj.MsgTextClear();
			MsgObj.MsgFileClear();
			MsgObj.MsgError("服务器处理失败!");
		}
	}
	
/**
 * Paged, sorted template query for list views. startRow, sortName, sortType and the filter map
 * pass through unchanged, and the session is closed after the DAO returns.
 */
public List<WofTemplateFile> getTemplateList(int startRow, String sortName, String sortType, Map<String, Object> map)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);

		try {
			return dao.getTemplateList(startRow, sortName, sortType, map);

		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Count for the same arguments as the paged template query; startRow and the sort arguments
	 * are passed on too.
	 */
	public int getTemplateListCount(int startRow, String sortName,
			String sortType, Map<String, Object> map) throws Exception {
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);

		try {
			return dao.getTemplateListCount(startRow, sortName, sortType, map);

		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除Word模板
	 * 
	 * @param recordID
	 * @throws Exception
	 */
	public void deleteTemplateFile(String recordID) throws Exception {
		// The delete runs in its own transaction, committed on success and rolled back and
		// rethrown on failure.
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				dao.deleteTemplateFile(recordID);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	
	/**
	 * 根据查询条件批量查询Word书签
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param map
	 * @return Word书签LIST
	 * @throws Exception
	 */
	public List<WofBookmarks> getBookmarkList(int startRow, String sortName,
			String sortType, Map<String, Object> map) throws Exception {
		// Paged bookmark query with the same pass-through arguments as the paged template query.
		Session session = E3HibernateUtil.getSession();

		dao = new WebOfficeDao(session);

		try {
			return dao.getBookmarkList(startRow, sortName, sortType, map);

		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据查询条件批量查询Word书签总数
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param map
	 * @return Word书签总数
	 * @throws Exception
	 */
	public int getBookmarkListCount(int startRow, String sortName,
			String sortType, Map<String, Object> map) throws Exception {
		// Bookmark count for the same arguments as getBookmarkList.
		Session session = E3HibernateUtil.getSession();

		dao = new WebOfficeDao(session);

		try {
			return dao.getBookmarkListCount(startRow, sortName, sortType, map);

		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}
	
	/**
	 * 删除Word书签
	 * 
	 * @param recordID
	 * @throws Exception
	 */
	public void deleteBookmark(String recordID) throws Exception {
		// Deletes one bookmark in its own transaction.
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				dao.deleteBookmark(recordID);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	
	/**
	 * 保存或修改Word书签
	 * @param bookmarks
	 * @throws Exception
	 */
	public void saveBookMarks(WofBookmarks bookmarks) throws Exception {
		// Saves one bookmark entity in its own transaction. This differs from SaveBookMarks, which
		// rebuilds a template's whole bookmark set from the message.
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				dao.saveBookmark(bookmarks);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	/**
	 * 根据ID查询书签信息
	 * 
	 * @param recordID
	 * @throws Exception
	 */
	public WofBookmarks getBookmark(String recordID) throws Exception {
		// The DAO result is returned from inside try, and finally still closes the session before
		// the caller receives it.
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		WofBookmarks bookmarks = null;
		
			try {
				bookmarks = dao.getBookmark(recordID);
				return bookmarks;
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
	}
	
	/**
	 * 根据查询条件批量查询印章
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param params
	 * @return 印章LIST
	 * @throws Exception
	 */
	public List<WofSignature> getSignatureList(int startRow, String sortName,
			String sortType, Map<String, Object> params) throws Exception {
		// Paged seal query with the same pass-through arguments as the other list queries.
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		
			try {
				return dao.getSignatureList(startRow, sortName, sortType, params);
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
	}
	
	/**
	 * 根据查询条件批量查询印章总数
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param params
	 * @return 印章总数
	 * @throws Exception
	 */
	public int getSignatureListCount(int startRow, String sortName,
			String sortType, Map<String, Object> params) throws Exception {
		// Seal count for the same arguments as getSignatureList.
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		
			try {
				return dao.getSignatureListCount(startRow, sortName, sortType, params);
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
	}
	
	/**
	 * 删除印章
	 * 
	 * @param recordID
	 * @throws Exception
	 */
	public void deleteSignature(String recordID) throws Exception {
		// Deletes one seal in its own transaction.
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				dao.deleteSignature(recordID);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	/**
	 * 根据ID查询印章信息
	 * 
	 * @param recordID
	 * @throws Exception
	 */
	public WofSignature getSignature(String recordID) throws Exception {
		// Looks a seal up by id alone, unlike LoadMarkImage, which matches name and password.
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		WofSignature signature = null;
		
			try {
				signature = dao.getSignature(recordID);
				return signature;
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
	}
	
	/**
	 * 保存或修改印章
	 * @param sinSignature
	 * @throws Exception
	 */
	public void saveSignature(WofSignature sinSignature) throws Exception {
		// Saves a seal definition, a WofSignature. SaveSignature above saves a
		// WofDocumentSignature record of a seal applied to a document.
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				dao.saveSignature(sinSignature);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	/**
	 * 保存或修改WebOffice配置属性
	 * @param configs
	 * @throws Exception
	 */
	public void saveWofConfigs(List<WofConfig> configs) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				// All configs are saved in one transaction, so a failure on any item rolls back
				// those before it; a null or empty list commits with nothing saved.
				if(configs != null && configs.size() > 0){
					for(WofConfig config : configs){
						dao.saveWofConfig(config);
					}
				}
			
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	/**
	 * 删除id的属性配置信息
	 * 
	 * @param fid
	 * @throws Exception
	 */
	public void deleteWofConfig(String fid) throws Exception {
		// Deletes one config entry in its own transaction.
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				dao.deleteWofConfig(fid);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}
	
	/**
	 * 根据属性的key分别查询实体放到map中
	 * 
	 * @throws Exception
	 */
	public Map<String, WofConfig> getWwofConfigMap() throws Exception {
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		Map<String, WofConfig> map = null;
		
			try {
				// Returns the DAO's map as is; it stays null only when the DAO throws, and then
				// the exception propagates.
				map = dao.getWwofConfigMap();
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
			return map;

	}
	
	/**
	 * 根据配置属性名字，取得实体
	 * 
	 * @param key
	 * @throws Exception
	 */
	public WofConfig getWofConfigByProperty(String key) throws Exception {
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		WofConfig config = null;
		
			try {
				// Returns the config for the key as the DAO provides it.
				config = dao.getWofConfigByProperty(key);
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
			return config;
	}
	
	/**
	 * 获取Weboffice是否起作用
	 * 
	 * @throws Exception
	 */
	public boolean isWebofficeAble() throws Exception {
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		boolean flag = false;
		WofConfig config = null;
		
			try {
				config = dao.getWofConfigByProperty("weboffice");
				// Enabled only when a config with key weboffice exists and its value equals true
				// exactly, case-sensitive; TRUE or a missing row both give false.
				if(config != null && config.getCvalue().equals("true")){
					flag = true;
				}
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
			return flag;
	}
	
	/**
	 * 获取WebOffice文档
	 * @param recordId
	 * @throws Exception
	 */
	public WofDocumentFile getDocumentFile(String recordId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		boolean flag = false;
		WofDocumentFile dFile = null;
		
			try {
				// Returns the document entity itself, unlike LoadFile, which keeps only the bytes
				// in mFileBody.
				dFile = dao.getDocumentFile(recordId);
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
			return dFile;
	}
	
	/**
	 * 保存版本文档
	 * @param file
	 * @param relevance
	 * @throws Exception
	 */
	public void saveVersionRelevance(WofVersionFile file, WofVersionRelevance relevance) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				// The version file and its relevance record are saved in one transaction, so on
				// any failure neither is committed.
				dao.saveVersion(file);
				dao.saveVersionRelevance(relevance);
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
	}
	
	/**
	 * 获取启动的版本文件
	 * @param moduleType
	 * @param instanceId
	 * @throws Exception
	 */
	public WofVersionFile getVersionFile(String moduleType, String instanceId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		dao = new WebOfficeDao(session);
		boolean flag = false;
		WofVersionFile dFile = null;
		
			try {
				// Looks a version up by module type and instance id.
				dFile = dao.getVersionFile(moduleType, instanceId);
			} catch (Exception e) {
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}
			return dFile;
	}
	
	/**
	 * 修改webConfig
	 * 
	 * @param map
	 */
	public void updateWofConfigWithCkey(Map<String, String> map) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		dao = new WebOfficeDao(session);
		
			try {
				// Each map entry is applied as a key/value update within one transaction; a
				// failing key rolls back every update before it.
				for (String key : map.keySet()) {
					dao.updateWofConfigWithCkey(key, map.get(key));
				}
				E3HibernateUtil.commitTransaction();
			} catch (Exception e) {
				E3HibernateUtil.rollbackTransaction();
				throw e;
			} finally {
				E3HibernateUtil.closeSession();
			}

	}

}
