package com.rallefen.framework.util;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃报告: 报告文件(*.cr)存放在应用的files目录
 */
public class CrashHandler {

	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private static CrashHandler INSTANCE;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 已保存的崩溃报告文件
	 */
	public File[] getCrashReportFiles(Context context) {
		return context.getFilesDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		});
	}

	/**
	 * 异常的堆栈文字
	 */
	public static String getSimpleStackTraceInfo(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
