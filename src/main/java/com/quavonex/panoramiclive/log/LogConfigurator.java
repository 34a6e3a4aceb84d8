/*
 * Builds the whole log4j setup in one configure call from the settings held in the fields. The
 * root logger gets a size-rolling file appender and a logcat appender, and any per-logger levels
 * collected with setLevel are applied. Set the file name and levels before configure, because
 * changes made afterwards only take effect on the next call.
 */
package com.quavonex.panoramiclive.log;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置 log4j：根日志写入文件和 logcat，可按日志名设置等级。
 * 相对路径的文件名放在 java.io.tmpdir（Android 上为应用缓存目录）下。
 */
public class LogConfigurator {
    private String fileName = "android-log4j.log";
    private Level rootLevel = Level.DEBUG;
    private final Map<String, Level> levels = new HashMap<>();
    private String filePattern = "%d - [%p::%c::%C] - %m%n";
    private String logCatPattern = "%m%n";

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        File file = new File(fileName);
        return file.isAbsolute() ? fileName : new File(System.getProperty("java.io.tmpdir"), fileName).getPath();
    }

    public void setRootLevel(Level level) {
        this.rootLevel = level;
    }

    public void setLevel(String loggerName, Level level) {
        levels.put(loggerName, level);
    }

    public void configure() {
        Logger root = Logger.getRootLogger();
        // Resetting first drops the appenders and levels from any earlier configure, so a second
        // call doesn't log each line twice. That is also why the per-logger levels are applied
        // after it.
        LogManager.getLoggerRepository().resetConfiguration();
        try {
            RollingFileAppender fileAppender = new RollingFileAppender(new PatternLayout(filePattern), getFileName());
            fileAppender.setName(RtLog.FILE_LOG_APPENDER_NAME);
            // With five backups of 512 × 1024 = 524288 bytes each plus the live file, the log
            // takes roughly 3 MB on disk at most.
            fileAppender.setMaxBackupIndex(5);
            fileAppender.setMaximumFileSize(512 * 1024);
            fileAppender.setImmediateFlush(true);
            root.addAppender(fileAppender);
        } catch (IOException e) {
            throw new RuntimeException("Exception configuring log system", e);
        }
        LogCatAppender logCatAppender = new LogCatAppender(new PatternLayout(logCatPattern));
        logCatAppender.setName(RtLog.LOGCAT_LOG_APPENDER_NAME);
        root.addAppender(logCatAppender);
        root.setLevel(rootLevel);
        for (Map.Entry<String, Level> entry : levels.entrySet()) {
            Logger.getLogger(entry.getKey()).setLevel(entry.getValue());
        }
    }
}
