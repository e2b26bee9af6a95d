/*
 * Writes Android log messages under one app tag, each marked with a fixed-width summary of the
 * calling site: a shortened class name, source file, line, method and thread. Every level method
 * checks the constant flag and level, then calls getFunctionName, which walks the current stack to
 * the first frame outside Thread and this class. IS_TAG_NAME chooses whether that summary goes
 * into the tag or in front of the message. When saving to file, the static block starts a logcat
 * dump to external storage once, when the class loads.
 */
package com.jalvetra.log;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;

class UnsLogger implements ILogger {
	private static final boolean logFlag = true;
	private static final int  logLevel = Log.VERBOSE;
	private static final String APP_NAME = UnsLoggerHelper.APPNAME;
	/**
	 * Saving to file forces the summary into the message, so every line keeps the bare APP_NAME
	 * tag that the logcat -s filter in startLog selects on.
	 */
	public static final boolean IS_TAG_NAME = UnsLoggerHelper.SAVE_TO_FILE?false:UnsLoggerHelper.TAG_HAS_NAME;
	public String tag = APP_NAME;
	private String mClassName; // 调用的类名
	/**
	 * Widths match the *_LEN constants: class 3, file 20 left-aligned, line number 4
	 * right-aligned, method 15, thread 15.
	 */
	private static final String LOG_FORMAT = "%-3s [ %-20s # %4d %-15s : %-15s ]";
	
    private static final int TAG_LEN = 3;
    private static final int FILE_LEN = 20;
    private static final int METHOD_LEN = 15;
    private static final int LINE_LEN = 4;
    private static final int THREAD_LEN = 15;
        
    
	
	static {
		if(UnsLoggerHelper.SAVE_TO_FILE){
			// The file name is the app name plus the load time in milliseconds; a null path means
			// the root of external storage.
			startLog(null,APP_NAME+System.currentTimeMillis(),APP_NAME);
		}
	}
	
	protected UnsLogger(String className) {
		mClassName = className;
	}

	private static void startLog(String path,String fileName,String appName){
		if(path == null){
			startLog(Environment.getExternalStorageDirectory().getPath(),fileName,appName,"V");
		}else{
			startLog(Environment.getExternalStorageDirectory().getPath()+"/"+path,fileName,appName,"V");
		}
	}
	
	private static void startLog(String path,String fileName,String logType,String logLevel){
		try {
			// -d dumps the log buffer as it stands and exits, -f writes it to the file, and -s
			// hides every tag except logType at logLevel.
			String command = "logcat -d -v time -f "+path+"/"+fileName+".log -s "+logType+":"+logLevel;
			// Deletes any earlier file with the same name; an IOException from either command is
			// printed, not thrown.
			Runtime.getRuntime().exec("rm "+path+"/"+fileName+".log");
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private String getFunctionName() { // 获取最初调用日志的函数
		// Frames run from innermost outward; native frames, Thread.getStackTrace and this class's
		// own frames are skipped, so the first frame left is the code that called the logger.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}
			
	        String classTag = mClassName;
	        // Keeps only the first three characters, so "MainActivity" becomes "Mai".
	        if (classTag != null && classTag.length() > TAG_LEN) {
	        	classTag = classTag.substring(0,TAG_LEN);
	        }
	        
	        String thread = Thread.currentThread().getName();
	        if (thread != null && thread.length() > THREAD_LEN) {
	        	// Longer names become their first 13 characters plus "..", exactly 15.
	        	thread = thread.substring(0,THREAD_LEN-2)+"..";
	        }
			String file = st.getFileName();
	        if (file != null && file.length() > FILE_LEN) {
				// "VeryLongActivityName.java" becomes "VeryLongActivityNa..", 18 characters plus
				// "..".
				file = file.substring(0,FILE_LEN-2)+"..";
	        }
	        String func = st.getMethodName();
	        // Names over 13 characters become their first 11 plus "..()", 15 in all; shorter ones
	        // just gain "()", as in "onCreate()".
	        if (func != null && func.length() > METHOD_LEN-2) {
				func = func.substring(0,METHOD_LEN-4)+"..()";
	        }else{
				func = func+"()";
	        }
			return String.format(LOG_FORMAT, classTag, file, st.getLineNumber(), func, thread);
		}
		// Reached only when every frame was skipped; the callers then log the bare message.
		return null;
	}

	@Override
	public void i(String msg) {
		// logLevel is VERBOSE, so this test passes at every level; raising the constant would
		// silence the levels below it.
		if (logFlag && logLevel <= Log.INFO) {
			String functionName = getFunctionName();
			if (functionName == null) {
				Log.i(tag, msg);
			} else {
				if (IS_TAG_NAME) {
					Log.i(tag + "-" + functionName, msg);
				} else {
					Log.i(tag, functionName + " - " + msg);
				}
			}
		}
	}

	@Override
	public void d(String msg) {
		if (logFlag && logLevel <= Log.DEBUG) {
			String functionName = getFunctionName();
			if (functionName == null) {
				Log.d(tag, msg);
			} else {
				if (IS_TAG_NAME) {
					Log.d(tag + "-" + functionName, msg);
				} else {
					Log.d(tag, functionName + " - " + msg);
				}
			}
		}
	}

	@Override
	public void v(String msg) {
		if (logFlag&&logLevel<=Log.VERBOSE) {
			String functionName = getFunctionName();
			if (functionName == null) {
				Log.v(tag, msg);
			} else {
				if (IS_TAG_NAME) {
					Log.v(tag+"-"+functionName, msg);
				}else{
					Log.v(tag,functionName+" - "+msg);
				}
			}
		}
	}

	@Override
	public void w(String msg) {
		if (logFlag&&logLevel<=Log.WARN) {
			String functionName = getFunctionName();
			if (functionName == null) {
				Log.w(tag, msg);
			} else {
				if (IS_TAG_NAME) {
					Log.w(tag+"-"+functionName, msg);
				}else{
					Log.w(tag,functionName+" - "+msg);
				}
			}
		}
	}

	@Override
	public void e(String msg) {
		if (logFlag&&logLevel<=Log.ERROR) {
			String functionName = getFunctionName();
			if (functionName == null) {
				Log.e(tag, msg);
			} else {

				if (IS_TAG_NAME) {
					Log.e(tag+"-"+functionName, msg);
				}else{
					Log.e(tag,functionName+" - "+msg);
				}
			}
		}
	}

	/**
	 * The exception overloads skip the caller lookup and log the fixed text "error" with the stack
	 * trace.
	 */
	@Override
	public void i(Exception e) {
		if (logFlag&&logLevel<=Log.INFO) {
			Log.i(tag, "error", e);
		}
	}

	@Override
	public void e(Exception e) {
		if (logFlag&&logLevel<=Log.ERROR) {
			Log.e(tag, "error", e);
		}
	}
	
	@Override
	public void i(String msg,Throwable e) {
		if(logFlag&&logLevel<=Log.INFO){
			String functionName = getFunctionName();
			StringBuilder sb = new StringBuilder();
			// The thread name is written in full here, unlike the truncated name in the formatted
			// summary.
			sb.append("{Thread:").append(Thread.currentThread().getName()).append("}");
			sb.append("[").append(mClassName).append(functionName).append(":] ");
			sb.append(msg).append("\n");
			Log.i(tag, sb.toString(),e);
		}
	}

	@Override
	public void e(String msg, Throwable e) {
		if(logFlag&&logLevel<=Log.ERROR){
			String functionName = getFunctionName();
			StringBuilder sb = new StringBuilder();
			sb.append("{Thread:").append(Thread.currentThread().getName()).append("}");
			sb.append("[").append(mClassName).append(functionName).append(":] ");
			sb.append(msg).append("\n");
			Log.e(tag, sb.toString(),e);
		}		
	}
}
