/*
 * Provides static tagged logging calls at five levels. Every body is empty, so messages and the
 * throwable passed to error are discarded and nothing is written.
 */
package app.log;

// Logging facade whose methods do nothing.
public class AppLogger {
	
	public static void verbose(String TAG, String content){
	}
	
	public static void error(String TAG, String content, Throwable throwable){
	}
	
	public static void debug(String TAG, String content){
	}

	public static void info(String TAG, String content){
	}

	public static void warning(String TAG, String content){
	}
	
}
