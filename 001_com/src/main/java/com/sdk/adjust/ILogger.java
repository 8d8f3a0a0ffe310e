/*
 * Declares a logger whose level can be set from a LogLevel or a string, with one method per
 * severity taking a message and varargs parameters.
 */
package com.sdk.adjust;

public interface ILogger {

    public void setLogLevel(LogLevel logLevel);

    public void setLogLevelString(String logLevel);

    public void verbose(String message, Object... parameters);

    public void debug(String message, Object... parameters);

    public void info(String message, Object... parameters);

    public void warn(String message, Object... parameters);

    public void error(String message, Object... parameters);

    public void Assert(String message, Object... parameters);
}
