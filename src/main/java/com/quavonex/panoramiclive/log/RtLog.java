/*
 * Gives the process one shared wrapper around the log4j Logger named LOG_NAME, configured once on
 * the first getLogger call. Each level method filters twice before forwarding. It drops the call
 * when logPriority is above that level's number, and it drops it when the level's string key is in
 * the exception set. The one-letter methods only delegate to the full-named ones. printStackTrace
 * flattens an exception into a single error message, so the error filters apply to it as well.
 */
package com.quavonex.panoramiclive.log;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 日志接口类　单例参数<br/>
 * 包含单个实例,参数为全局参数
 */
public class RtLog {
    //日志文件名
    public static final String LOG_FILE_NAME = "zjrealtech.com.zumuit.xix_aicanteen.log";
    /**
     * The same name is passed to Logger.getLogger and to the configurator's setLevel in init.
     */
    public static final String LOG_NAME = "ZJRTLOG";       //日志根标签
    public static final String FILE_LOG_APPENDER_NAME = "FileLog";
    public static final String LOGCAT_LOG_APPENDER_NAME = "Logcat";

    /**
     * Keys for _exceptPriority; each equals String.valueOf of the matching int constant, which is
     * how addExceptPriority stores them.
     */
    public static final String TRACE_STRING = "1";
    public static final String DEBUG_STRING = "2";
    public static final String INFO_STRING = "3";
    public static final String WARN_STRING = "4";
    public static final String ERROR_STRING = "5";
    public static final String FATAL_STRING = "6";

    /**
     * Numbers rise with severity and filtering compares them numerically, so ALL_INT (-1) lets
     * every level through and OFF_INT (10) silences all of them.
     */
    public static final int TRACE_INT = 1;
    public static final int DEBUG_INT = 2;
    public static final int INFO_INT = 3;
    public static final int WARN_INT = 4;
    public static final int ERROR_INT = 5;
    public static final int FATAL_INT = 6;
    public static final int ALL_INT = -1;
    public static final int OFF_INT = 10;

    //单例
    private static volatile RtLog _singletonLogger = null;

    //日志对象
    private Logger _logger;

    //优先级
    private int logPriority = ALL_INT;

    //例外优先级
    private HashMap<String, String> _exceptPriority = new HashMap<String, String>();

    /**
     * 构造函数
     */
    private RtLog() {
    }

    /**
     * 添加例外日志优先级
     */
    public void addExceptPriority(int exceptPriority) {
        // Only 1 to 6 are accepted and other values are ignored silently; adding the same level
        // twice overwrites the same key, so it has no further effect.
        if (exceptPriority <= FATAL_INT && exceptPriority >= TRACE_INT) {
            _exceptPriority.put(String.valueOf(exceptPriority), String.valueOf(exceptPriority));
        }
    }

    /**
     * 删除例外日志优先级
     */
    public void removeExceptPriority(int exceptPriority) {
        // Removing a level that was never added does nothing.
        if (exceptPriority <= FATAL_INT && exceptPriority >= TRACE_INT) {
            _exceptPriority.remove(String.valueOf(exceptPriority));
        }
    }

    /**
     * 设定日志优先级
     */
    public void setPriority(int priority) {
        // Values from -1 to 10 are accepted, and anything outside is ignored. For example, 4 drops
        // trace, debug and info but keeps warn, error and fatal, while 7 to 9 act like OFF because
        // they exceed FATAL_INT.
        if (priority <= OFF_INT && priority >= ALL_INT) {
            logPriority = priority;
        }
    }

    /**
     * 获取日志优先级
     */
    public int getPriority() {
        return logPriority;
    }

    /**
     * log4j类使用单例
     */
    public static RtLog getLogger() {
        // Double-checked locking: the lock is taken only while no instance exists, so init runs
        // once, and the instance is published only after init has set its logger.
        if (_singletonLogger == null) {
            synchronized (RtLog.class) {
                if (_singletonLogger == null) {
                    RtLog logger = new RtLog();
                    logger.init();
                    _singletonLogger = logger;
                }
            }
        }
        return _singletonLogger;
    }

    /**
     * 初始化设置
     */
    private boolean init() {
        LogConfigurator logconfig = new LogConfigurator();
        logconfig.setFileName(LOG_FILE_NAME);                           //日志文件名
        logconfig.setRootLevel(Level.DEBUG);                    //日志的根类别默认的debug等级
        logconfig.setLevel(LOG_NAME, Level.ERROR);            //该日志名称的等级设为error
        logconfig.configure();                                   //使设置生效
        // init always returns true, and getLogger does not use the result.
        _logger = Logger.getLogger(LOG_NAME);

        return true;
    }

    /**
     * 删除appender对象
     */
    public void removeAppender(String appenderName) {
        // Affects only the LOG_NAME logger; in log4j, a name with no attached appender is ignored.
        _logger.removeAppender(appenderName);
    }

    //缩写的调试

    /**
     * 调试
     */
    public void t(Object message) {
        trace(message);
    }

    /**
     * 调试
     */
    public void trace(Object message) {
        // The threshold check comes first; failing either this check or the exception-set check
        // suppresses the call.
        if (logPriority > TRACE_INT) {
            return;
        }
        if (_exceptPriority.containsKey(TRACE_STRING)) {
            return;
        }
        _logger.trace(message);
    }

    //缩写的调试

    /**
     * 调试
     */
    public void d(Object message) {
        debug(message);
    }

    /**
     * 调试
     */
    public void debug(Object message) {
        if (logPriority > DEBUG_INT) {
            return;
        }
        if (_exceptPriority.containsKey(DEBUG_STRING)) {
            return;
        }
        _logger.debug(message);
    }

    //缩写的错误

    /**
     * 错误
     */
    public void e(Object message) {
        error(message);
    }

    /**
     * 错误
     */
    public void error(Object message) {
        // Both error overloads and printStackTrace pass through these same checks, so excluding
        // ERROR silences all three.
        if (logPriority > ERROR_INT) {
            return;
        }
        if (_exceptPriority.containsKey(ERROR_STRING)) {
            return;
        }
        _logger.error(message);
    }

    //缩写的错误

    /**
     * 错误
     */
    public void e(Object message, Throwable t) {
        error(message, t);
    }

    /**
     * 错误
     */
    public void error(Object message, Throwable t) {
        if (logPriority > ERROR_INT) {
            return;
        }
        if (_exceptPriority.containsKey(ERROR_STRING)) {
            return;
        }
        _logger.error(message, t);
    }

    //缩写的致命错误

    /**
     * 致命错误
     */
    public void f(Object message) {
        fatal(message);
    }

    /**
     * 致命错误
     */
    public void fatal(Object message) {
        // Only a priority from 7 to 10 stops fatal by threshold; otherwise only an exception entry
        // can stop it.
        if (logPriority > FATAL_INT) {
            return;
        }
        if (_exceptPriority.containsKey(FATAL_STRING)) {
            return;
        }
        _logger.fatal(message);
    }

    //缩写的信息

    /**
     * 信息
     */
    public void i(Object message) {
        info(message);
    }

    /**
     * 信息
     */
    public void info(Object message) {
        if (logPriority > INFO_INT) {
            return;
        }
        if (_exceptPriority.containsKey(INFO_STRING)) {
            return;
        }
        _logger.info(message);
    }

    //缩写的警告

    /**
     * 警告
     */
    public void w(Object message) {
        warn(message);
    }

    /**
     * 警告
     */
    public void warn(Object message) {
        if (logPriority > WARN_INT) {
            return;
        }
        if (_exceptPriority.containsKey(WARN_STRING)) {
            return;
        }
        _logger.warn(message);
    }

    /**
     * 异常栈打印输出
     */
    public void printStackTrace(Exception ex) {
        this.printStackTrace("", ex);
    }

    /**
     * 异常栈打印输出
     *
     * @param format 附加在异常信息前的说明
     * @param ex     输出信息的异常信息
     */
    public void printStackTrace(String format, Exception ex) {
        StringBuffer strings = new StringBuffer();

        // A null or empty format adds nothing. For example, "save" with message "x" gives
        // "\nsave\nx" followed by one line per frame.
        if (format != null && !format.isEmpty()) {
            strings.append("\n");
            strings.append(format);
        }

        strings.append("\n");
        // ex must not be null; a null message appears as the text "null".
        strings.append(ex.getMessage());

        // Only this exception's own frames are listed; causes are not walked.
        for (StackTraceElement element : ex.getStackTrace()) {
            strings.append("\n");
            strings.append(element);
        }

        // Goes through error, so a threshold above ERROR_INT or an ERROR exception entry drops the
        // whole trace.
        this.error(strings.toString());
    }
}
