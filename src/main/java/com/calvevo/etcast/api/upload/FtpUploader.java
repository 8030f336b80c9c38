/*
 * Uploads a local file over FTP into a fixed directory on the configured server host and reports
 * the outcome as the string "1" or "0". The call connects, logs in, checks the reply code, creates
 * and enters the remote directory, switches to passive binary mode and stores the file under the
 * given remote name, then disconnects on every path.
 */
package com.calvevo.etcast.api.upload;

import com.calvevo.etcast.config.ServerConfig;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp上传请求
 * 
 */
public final class FtpUploader {

	/**
	 * 端口
	 */
	private String port = "21";

	/**
	 * 远程目录
	 */
	private String remoteDir = "files/";

	/**
	 * host
	 */
	private String host = ServerConfig.serverHost;

	/**
	 * 用户名
	 */
	private String username = "ftpuser";

	/**
	 * 密码
	 */
	private String password = "FTP_PASSWORD";

	/**
	 * 上传文件到服务器上的files/目录下
	 * 
	 * @param filename
	 * @param realName
	 * @return "1"：已上传；"0"：连接出错、登录失败或服务器拒绝
	 */
	public final String uploadFile(String filename, String realName) {
		FTPClient ftp = new FTPClient();
		// Stays "0" unless storeFile succeeds, so a failed login, an early return or a caught
		// IOException all report failure.
		String result = "0";
		try {
			int reply;
			// 连接
			ftp.connect(host, Integer.parseInt(port));

			// 如果采用默认端口，可以使用ftp.connect(host)的方式直接连接FTP服务器
			boolean loginSuccess = ftp.login(username, password);
			// 完成用户登录。

			reply = ftp.getReplyCode();

			// 登录成功才做以下操作
			if (loginSuccess) {
				// A successful login still counts only if the last reply is a positive completion
				// (2xx) code.
				if (!FTPReply.isPositiveCompletion(reply)) {
					return result;
				}
				// 建立目录
				ftp.makeDirectory(remoteDir);

				// 设置工作路径
				ftp.changeWorkingDirectory(remoteDir);

				// 设置缓冲大小
				ftp.setBufferSize(1024);
				// 设置编码
				ftp.setControlEncoding("UTF-8");
				// 传输数据通道的设置.即，服务器端为数据传输开启的端口是否与服务器发出的控制连接的端口相同.
				// Active 和Passive模式, 是在ftp连接时发挥作用的. 根据客户端网络运行环境来设置
				ftp.enterLocalPassiveMode();
				// 传输文件类型设置为二进制
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				if (ftp.storeFile(realName, new FileInputStream(filename))) {
					result = "1";
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs after the early return too; a failure here is rethrown unchecked, so the
				// caller gets an exception instead of a result.
				ftp.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException("关闭FTP连接发生异常！", e);
			}
		}
		return result;
	}

}
