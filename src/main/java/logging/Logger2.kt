/*
 * Routes logging calls through a few private helpers to the planted log nodes. The level methods
 * pick a priority and pass their arguments to emit, emitWithArg, emitThrown or emitLazy. These
 * helpers, the priority-taking forms, log and logException all end in LogNodes.dispatch, which
 * turns the message into a string once and hands it to each node in a volatile array. formatted
 * builds the text for the argument forms. LogFile is a second, optional sink used only by log and
 * logException. The companion is a Logger2 with no tag, and its static methods forward to its own
 * instance methods.
 */
package logging

import android.util.Log
import log.LogNode
import log.TagLogNode
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.util.IllegalFormatException
import java.util.Locale

/**
 * The app's logger. Every call ends in [LogNodes.dispatch], which hands the line to the planted
 * [LogNode]s (logcat under the tag "EN" until one is planted).
 *
 * Kotlin code calls the instance members, on a logger made for a class ([forClass] and its
 * synonyms) or on the shared logger (`Logger2.debug(...)`, `Logger2.instance`, ...: the companion
 * is itself a logger). Java code calls the static members of the same names; an instance call
 * from Java reaches those too and logs without the instance's tag.
 *
 * The level names are synonyms: v/verbose/trace, d/debug/c/print, i/info/notice,
 * w/warn/warning/s/q, e/error/g/exception/critical. The message forms are: a message; a message
 * and a throwable (`debug("x", e)`, `debug("x", null)`) or format arguments
 * (`debug("size %d", n)`); a throwable first and then a format; a lambda, evaluated only when the
 * level is loggable. The four-argument forms (`log(priority, tag, t, message)` and its synonyms)
 * take the priority from the caller.
 *
 * `log(message)` and [logException] also append to the log file set by [setConfig] (unset: no
 * file).
 */
open class Logger2 @JvmOverloads constructor(tag: String? = null, parent: Logger2? = null) {

    /** The tag of the lines without one of their own; a logger with no tag takes its parent's. */
    val tag: String? = tag ?: parent?.tag

    // verbose
    @JvmName("v\$") fun v(message: Any?) = emit(Log.VERBOSE, null, message)
    /**
     * The five overloads under one name differ in how they read their arguments. In Kotlin, v(e,
     * "step %d", 2) resolves to the throwable-first form below because its parameter types are
     * more specific. v("step", e) cannot resolve there, since a String is not a Throwable, so it
     * lands here and formatted finds e as the line's throwable. The JvmName with a trailing dollar
     * keeps these instance methods apart, in bytecode, from the companion's static v.
     */
    @JvmName("v\$") fun v(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.VERBOSE, message, arg, args)
    /**
     * Throwable first, then an optional format: emitThrown formats only the message with the
     * remaining arguments and does not look among them for another throwable. For example, v(e,
     * "retry %d", 3) logs "retry 3" with e.
     */
    @JvmName("v\$") fun v(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.VERBOSE, t, message, args)
    /**
     * In the lambda form, the message lambda runs only after isLoggable passes, so building the
     * text costs nothing at a level that no node takes.
     */
    @JvmName("v\$") fun v(message: () -> Any?) = emitLazy(Log.VERBOSE, null, message)
    /**
     * The throwable is passed along unchanged and the lambda still runs only when the level is
     * loggable, so v(e) { "lost " + id } logs the built text together with e.
     */
    @JvmName("v\$") fun v(t: Throwable?, message: () -> Any?) = emitLazy(Log.VERBOSE, t, message)
    @JvmName("verbose\$") fun verbose(message: Any?) = emit(Log.VERBOSE, null, message)
    @JvmName("verbose\$") fun verbose(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.VERBOSE, message, arg, args)
    @JvmName("verbose\$") fun verbose(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.VERBOSE, t, message, args)
    @JvmName("verbose\$") fun verbose(message: () -> Any?) = emitLazy(Log.VERBOSE, null, message)
    @JvmName("verbose\$") fun verbose(t: Throwable?, message: () -> Any?) = emitLazy(Log.VERBOSE, t, message)
    @JvmName("trace\$") fun trace(message: Any?) = emit(Log.VERBOSE, null, message)
    @JvmName("trace\$") fun trace(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.VERBOSE, message, arg, args)
    @JvmName("trace\$") fun trace(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.VERBOSE, t, message, args)
    @JvmName("trace\$") fun trace(message: () -> Any?) = emitLazy(Log.VERBOSE, null, message)
    @JvmName("trace\$") fun trace(t: Throwable?, message: () -> Any?) = emitLazy(Log.VERBOSE, t, message)
    @JvmName("logV\$") fun logV(message: Any?) = emit(Log.VERBOSE, null, message)
    @JvmName("logV\$") fun logV(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.VERBOSE, message, arg, args)
    @JvmName("logV\$") fun logV(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.VERBOSE, t, message, args)
    @JvmName("logV\$") fun logV(message: () -> Any?) = emitLazy(Log.VERBOSE, null, message)
    @JvmName("logV\$") fun logV(t: Throwable?, message: () -> Any?) = emitLazy(Log.VERBOSE, t, message)
    /**
     * The Format-suffixed names take the same five forms and call the same helpers as v. A format
     * is applied only when arguments follow the message, never because of the name.
     */
    @JvmName("verboseFormat\$") fun verboseFormat(message: Any?) = emit(Log.VERBOSE, null, message)
    @JvmName("verboseFormat\$") fun verboseFormat(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.VERBOSE, message, arg, args)
    @JvmName("verboseFormat\$") fun verboseFormat(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.VERBOSE, t, message, args)
    @JvmName("verboseFormat\$") fun verboseFormat(message: () -> Any?) = emitLazy(Log.VERBOSE, null, message)
    @JvmName("verboseFormat\$") fun verboseFormat(t: Throwable?, message: () -> Any?) = emitLazy(Log.VERBOSE, t, message)

    // debug
    @JvmName("d\$") fun d(message: Any?) = emit(Log.DEBUG, null, message)
    /**
     * d("size %d", 5) has one argument that is neither null nor a Throwable, so formatted wraps it
     * as [5]. The message holds a '%', so String.format gives "size 5", with no throwable.
     */
    @JvmName("d\$") fun d(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("d\$") fun d(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("d\$") fun d(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("d\$") fun d(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("debug\$") fun debug(message: Any?) = emit(Log.DEBUG, null, message)
    /**
     * For debug("failed %s", name, e), the arguments become [name, e]. String.format uses name and
     * ignores the surplus e, and e, as the last Throwable among them, is also sent as the line's
     * throwable.
     */
    @JvmName("debug\$") fun debug(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("debug\$") fun debug(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    /**
     * debug { dump() } calls dump only when some node takes DEBUG for this tag. debug(dump()), by
     * contrast, builds the string before the call.
     */
    @JvmName("debug\$") fun debug(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("debug\$") fun debug(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("c\$") fun c(message: Any?) = emit(Log.DEBUG, null, message)
    /**
     * c("count", 3, 4) has no '%', so no format is tried. The arguments are appended after a
     * space, separated by a comma and space: "count 3, 4".
     */
    @JvmName("c\$") fun c(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("c\$") fun c(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("c\$") fun c(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("c\$") fun c(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("print\$") fun print(message: Any?) = emit(Log.DEBUG, null, message)
    /**
     * In print("%s-%s", arrayOf("a", "b")), a lone array argument is spread, so its elements fill
     * the format and the line reads "a-b". If any further argument followed, the array would count
     * as one argument itself.
     */
    @JvmName("print\$") fun print(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("print\$") fun print(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("print\$") fun print(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("print\$") fun print(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("logDebug\$") fun logDebug(message: Any?) = emit(Log.DEBUG, null, message)
    /**
     * logDebug("x", null) has a single null argument, which formatted takes as the absent
     * throwable, so the line is just "x" with no format step.
     */
    @JvmName("logDebug\$") fun logDebug(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("logDebug\$") fun logDebug(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("logDebug\$") fun logDebug(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("logDebug\$") fun logDebug(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("logMessage\$") fun logMessage(message: Any?) = emit(Log.DEBUG, null, message)
    @JvmName("logMessage\$") fun logMessage(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("logMessage\$") fun logMessage(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("logMessage\$") fun logMessage(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("logMessage\$") fun logMessage(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("logWithDetails\$") fun logWithDetails(message: Any?) = emit(Log.DEBUG, null, message)
    /**
     * logWithDetails adds nothing beyond debug; it calls the same helpers at DEBUG.
     */
    @JvmName("logWithDetails\$") fun logWithDetails(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("logWithDetails\$") fun logWithDetails(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("logWithDetails\$") fun logWithDetails(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("logWithDetails\$") fun logWithDetails(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("logD\$") fun logD(message: Any?) = emit(Log.DEBUG, null, message)
    @JvmName("logD\$") fun logD(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("logD\$") fun logD(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("logD\$") fun logD(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("logD\$") fun logD(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("logFormat\$") fun logFormat(message: Any?) = emit(Log.DEBUG, null, message)
    @JvmName("logFormat\$") fun logFormat(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("logFormat\$") fun logFormat(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("logFormat\$") fun logFormat(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("logFormat\$") fun logFormat(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)
    @JvmName("debugFormat\$") fun debugFormat(message: Any?) = emit(Log.DEBUG, null, message)
    @JvmName("debugFormat\$") fun debugFormat(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.DEBUG, message, arg, args)
    @JvmName("debugFormat\$") fun debugFormat(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.DEBUG, t, message, args)
    @JvmName("debugFormat\$") fun debugFormat(message: () -> Any?) = emitLazy(Log.DEBUG, null, message)
    @JvmName("debugFormat\$") fun debugFormat(t: Throwable?, message: () -> Any?) = emitLazy(Log.DEBUG, t, message)

    // info
    @JvmName("i\$") fun i(message: Any?) = emit(Log.INFO, null, message)
    /**
     * In i("rate %q", 2), 'q' is not a format conversion, so String.format throws an
     * IllegalFormatException. formatted catches it and appends the arguments instead: "rate %q 2".
     */
    @JvmName("i\$") fun i(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.INFO, message, arg, args)
    @JvmName("i\$") fun i(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.INFO, t, message, args)
    @JvmName("i\$") fun i(message: () -> Any?) = emitLazy(Log.INFO, null, message)
    @JvmName("i\$") fun i(t: Throwable?, message: () -> Any?) = emitLazy(Log.INFO, t, message)
    @JvmName("info\$") fun info(message: Any?) = emit(Log.INFO, null, message)
    /**
     * info("%.1f s", 1.5) gives "1.5 s" with a dot whatever the device locale, since formatted
     * always uses Locale.US.
     */
    @JvmName("info\$") fun info(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.INFO, message, arg, args)
    @JvmName("info\$") fun info(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.INFO, t, message, args)
    @JvmName("info\$") fun info(message: () -> Any?) = emitLazy(Log.INFO, null, message)
    @JvmName("info\$") fun info(t: Throwable?, message: () -> Any?) = emitLazy(Log.INFO, t, message)
    @JvmName("notice\$") fun notice(message: Any?) = emit(Log.INFO, null, message)
    @JvmName("notice\$") fun notice(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.INFO, message, arg, args)
    @JvmName("notice\$") fun notice(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.INFO, t, message, args)
    @JvmName("notice\$") fun notice(message: () -> Any?) = emitLazy(Log.INFO, null, message)
    @JvmName("notice\$") fun notice(t: Throwable?, message: () -> Any?) = emitLazy(Log.INFO, t, message)
    @JvmName("logInfo\$") fun logInfo(message: Any?) = emit(Log.INFO, null, message)
    @JvmName("logInfo\$") fun logInfo(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.INFO, message, arg, args)
    @JvmName("logInfo\$") fun logInfo(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.INFO, t, message, args)
    @JvmName("logInfo\$") fun logInfo(message: () -> Any?) = emitLazy(Log.INFO, null, message)
    @JvmName("logInfo\$") fun logInfo(t: Throwable?, message: () -> Any?) = emitLazy(Log.INFO, t, message)
    @JvmName("logI\$") fun logI(message: Any?) = emit(Log.INFO, null, message)
    @JvmName("logI\$") fun logI(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.INFO, message, arg, args)
    @JvmName("logI\$") fun logI(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.INFO, t, message, args)
    @JvmName("logI\$") fun logI(message: () -> Any?) = emitLazy(Log.INFO, null, message)
    @JvmName("logI\$") fun logI(t: Throwable?, message: () -> Any?) = emitLazy(Log.INFO, t, message)
    @JvmName("infoFormat\$") fun infoFormat(message: Any?) = emit(Log.INFO, null, message)
    @JvmName("infoFormat\$") fun infoFormat(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.INFO, message, arg, args)
    @JvmName("infoFormat\$") fun infoFormat(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.INFO, t, message, args)
    @JvmName("infoFormat\$") fun infoFormat(message: () -> Any?) = emitLazy(Log.INFO, null, message)
    @JvmName("infoFormat\$") fun infoFormat(t: Throwable?, message: () -> Any?) = emitLazy(Log.INFO, t, message)

    // warn
    @JvmName("w\$") fun w(message: Any?) = emit(Log.WARN, null, message)
    /**
     * w("x", null, 2) has more than one argument, so the null is not taken as the throwable. The
     * arguments [null, 2] are appended as "x null, 2", with null printed as the word null.
     */
    @JvmName("w\$") fun w(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("w\$") fun w(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("w\$") fun w(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("w\$") fun w(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    @JvmName("warn\$") fun warn(message: Any?) = emit(Log.WARN, null, message)
    /**
     * warn("%d%%", 80) gives "80%", because a doubled percent sign is how a format prints one.
     */
    @JvmName("warn\$") fun warn(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("warn\$") fun warn(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("warn\$") fun warn(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("warn\$") fun warn(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    @JvmName("warning\$") fun warning(message: Any?) = emit(Log.WARN, null, message)
    @JvmName("warning\$") fun warning(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("warning\$") fun warning(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("warning\$") fun warning(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("warning\$") fun warning(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    /**
     * s and q log at WARN, like w.
     */
    @JvmName("s\$") fun s(message: Any?) = emit(Log.WARN, null, message)
    @JvmName("s\$") fun s(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("s\$") fun s(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("s\$") fun s(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("s\$") fun s(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    @JvmName("q\$") fun q(message: Any?) = emit(Log.WARN, null, message)
    @JvmName("q\$") fun q(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("q\$") fun q(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("q\$") fun q(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("q\$") fun q(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    @JvmName("logWarning\$") fun logWarning(message: Any?) = emit(Log.WARN, null, message)
    @JvmName("logWarning\$") fun logWarning(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("logWarning\$") fun logWarning(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("logWarning\$") fun logWarning(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("logWarning\$") fun logWarning(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    @JvmName("logW\$") fun logW(message: Any?) = emit(Log.WARN, null, message)
    @JvmName("logW\$") fun logW(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("logW\$") fun logW(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("logW\$") fun logW(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("logW\$") fun logW(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)
    @JvmName("warnFormat\$") fun warnFormat(message: Any?) = emit(Log.WARN, null, message)
    @JvmName("warnFormat\$") fun warnFormat(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.WARN, message, arg, args)
    @JvmName("warnFormat\$") fun warnFormat(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.WARN, t, message, args)
    @JvmName("warnFormat\$") fun warnFormat(message: () -> Any?) = emitLazy(Log.WARN, null, message)
    @JvmName("warnFormat\$") fun warnFormat(t: Throwable?, message: () -> Any?) = emitLazy(Log.WARN, t, message)

    // error
    @JvmName("e\$") fun e(message: Any?) = emit(Log.ERROR, null, message)
    /**
     * This form formats while the one-argument form above does not: e("%d", 1) gives "1", but
     * e("%d") alone is sent unchanged as "%d".
     */
    @JvmName("e\$") fun e(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    /**
     * e(t, "50%") with no further arguments returns the message untouched, since formatted skips
     * String.format when there are no arguments.
     */
    @JvmName("e\$") fun e(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("e\$") fun e(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("e\$") fun e(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    @JvmName("error\$") fun error(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("error\$") fun error(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("error\$") fun error(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("error\$") fun error(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("error\$") fun error(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    /**
     * g logs at ERROR, like e.
     */
    @JvmName("g\$") fun g(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("g\$") fun g(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("g\$") fun g(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("g\$") fun g(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("g\$") fun g(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    /**
     * exception("x") logs a plain ERROR line. The one-argument form only moves a Throwable message
     * into the throwable slot, as emit does at every level.
     */
    @JvmName("exception\$") fun exception(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("exception\$") fun exception(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("exception\$") fun exception(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("exception\$") fun exception(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("exception\$") fun exception(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    @JvmName("critical\$") fun critical(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("critical\$") fun critical(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("critical\$") fun critical(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("critical\$") fun critical(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("critical\$") fun critical(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    @JvmName("logError\$") fun logError(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("logError\$") fun logError(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("logError\$") fun logError(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("logError\$") fun logError(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("logError\$") fun logError(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    /**
     * reportError only logs: like the other ERROR names, it ends in dispatch and does nothing
     * more.
     */
    @JvmName("reportError\$") fun reportError(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("reportError\$") fun reportError(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("reportError\$") fun reportError(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("reportError\$") fun reportError(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("reportError\$") fun reportError(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    @JvmName("logE\$") fun logE(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("logE\$") fun logE(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("logE\$") fun logE(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("logE\$") fun logE(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("logE\$") fun logE(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)
    @JvmName("errorFormat\$") fun errorFormat(message: Any?) = emit(Log.ERROR, null, message)
    @JvmName("errorFormat\$") fun errorFormat(message: Any?, arg: Any?, vararg args: Any?) = emitWithArg(Log.ERROR, message, arg, args)
    @JvmName("errorFormat\$") fun errorFormat(t: Throwable?, message: String?, vararg args: Any?) = emitThrown(Log.ERROR, t, message, args)
    @JvmName("errorFormat\$") fun errorFormat(message: () -> Any?) = emitLazy(Log.ERROR, null, message)
    @JvmName("errorFormat\$") fun errorFormat(t: Throwable?, message: () -> Any?) = emitLazy(Log.ERROR, t, message)

    // priority given by the caller
    @JvmName("log\$") fun log(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    /**
     * None of these priority-taking forms checks isLoggable before calling dispatch, so the
     * message's toString runs before any node is asked. An explicit tag wins, and a null tag falls
     * back to this logger's own: log(Log.INFO, null, null, "x") on forClass(Foo::class.java) is
     * tagged "Foo".
     */
    @JvmName("logIfLoggable\$") fun logIfLoggable(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    @JvmName("logChecked\$") fun logChecked(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    @JvmName("logThrowable\$") fun logThrowable(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    /**
     * write and println do not write to a stream; like log, they dispatch with the caller's
     * priority.
     */
    @JvmName("write\$") fun write(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    @JvmName("rawLog\$") fun rawLog(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    @JvmName("doLog\$") fun doLog(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    @JvmName("println\$") fun println(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    /**
     * This trace takes an explicit priority, so trace(Log.ERROR, ...) logs at ERROR, unlike the
     * VERBOSE trace forms above.
     */
    @JvmName("trace\$") fun trace(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    @JvmName("logMessage\$") fun logMessage(priority: Int, tag: String?, t: Throwable?, message: Any?) = LogNodes.dispatch(priority, tag ?: this.tag, t, message)
    /**
     * True when at least one planted node would take this priority and tag. The tag falls back to
     * this logger's own, as in the forms above.
     */
    @JvmName("isLoggable\$") fun isLoggable(priority: Int, tag: String?): Boolean = LogNodes.isLoggable(priority, tag ?: this.tag)
    @JvmName("isEnabled\$") fun isEnabled(priority: Int, tag: String?): Boolean = LogNodes.isLoggable(priority, tag ?: this.tag)
    @JvmName("canLog\$") fun canLog(priority: Int, tag: String?): Boolean = LogNodes.isLoggable(priority, tag ?: this.tag)

    // log(message) and logException also go to the log file
    @JvmName("log\$") fun log(message: Any?) {
        // The file gets the text first, and a Throwable message is written as its stack trace.
        // emit then sends the same Throwable to the nodes as the line's throwable. The file line
        // does not depend on the level, so it is written whatever the nodes' levels are, as long
        // as a file is configured.
        LogFile.append(textOf(message))
        emit(Log.DEBUG, null, message)
    }

    @JvmName("log\$") fun log(message: Any?, arg: Any?, vararg args: Any?) {
        // Unlike emitWithArg, there is no isLoggable check here, since the file line does not
        // depend on the level. A throwable picked from the arguments is written below the text as
        // its stack trace.
        val (text, t) = formatted(message, arg, args)
        LogFile.append(if (t != null) "$text\n${stackTraceOf(t)}" else text)
        LogNodes.dispatch(Log.DEBUG, tag, t, text)
    }

    @JvmName("logException\$") fun logException(t: Throwable?) {
        // A null throwable still writes a file line, with an empty message after the tag. The
        // nodes get the throwable at ERROR with no message.
        LogFile.append(if (t != null) stackTraceOf(t) else "")
        LogNodes.dispatch(Log.ERROR, tag, t, null)
    }

    @JvmName("logException\$") fun logException(t: Throwable?, message: String?, vararg args: Any?) {
        // The two-argument formatted is used, so, unlike log, none of the arguments is taken as a
        // throwable; only t is.
        val text = formatted(message, args)
        LogFile.append(if (t != null) "$text\n${stackTraceOf(t)}" else text)
        LogNodes.dispatch(Log.ERROR, tag, t, text)
    }

    /** Logs with a null tag whatever [tag] is given, as [log.Logger2.logWithoutTag] does. */
    @JvmName("logWithoutTag\$") fun logWithoutTag(priority: Int, tag: String?, t: Throwable?, message: Any?) =
        LogNodes.dispatch(priority, null, t, message)

    private fun emit(priority: Int, t: Throwable?, message: Any?) {
        // A lone Throwable passed as the message, as in d(e), is moved into the throwable slot
        // with a null message, so nodes get it as a throwable rather than as its toString. No
        // isLoggable check is made here; each node's logIfEnabled decides.
        if (t == null && message is Throwable) {
            LogNodes.dispatch(priority, tag, message, null)
        } else {
            LogNodes.dispatch(priority, tag, t, message)
        }
    }

    private fun emitWithArg(priority: Int, message: Any?, arg: Any?, args: Array<out Any?>) {
        // This check comes first so that formatting, which builds strings and may catch format
        // errors, is skipped at levels that no node takes.
        if (!LogNodes.isLoggable(priority, tag)) return
        val (text, t) = formatted(message, arg, args)
        LogNodes.dispatch(priority, tag, t, text)
    }

    private fun emitThrown(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        if (!LogNodes.isLoggable(priority, tag)) return
        // The throwable is passed as given, even when it is null: v(null, "n=%d", 4) logs "n=4"
        // with no throwable.
        LogNodes.dispatch(priority, tag, t, formatted(message, args))
    }

    private fun emitLazy(priority: Int, t: Throwable?, message: () -> Any?) {
        // message() is invoked only inside this check, so its cost and side effects occur only for
        // a line that some node takes. A throwable, if any, goes along unchanged.
        if (LogNodes.isLoggable(priority, tag)) {
            LogNodes.dispatch(priority, tag, t, message())
        }
    }

    /**
     * The companion extends Logger2 with a null tag and a null parent, so it is a logger itself.
     * In Kotlin, Logger2.debug("x") calls its inherited instance method. Every line from it has a
     * null tag unless a priority-taking form names one.
     */
    companion object : Logger2(null, null) {
        /** The shared logger under its several names. */
        @JvmField val instance: Logger2 = this
        /**
         * All of these fields hold the same companion object; none of them creates another logger.
         */
        @JvmField val INSTANCE: Logger2 = this
        @JvmField val DEFAULT: Logger2 = this
        @JvmField val LOGGER: Logger2 = this
        @JvmField val logger: Logger2 = this
        @JvmField val global: Logger2 = this
        @JvmField val shared: Logger2 = this
        @JvmField val ROOT: Logger2 = this

        // loggers tagged with the simple name of a class, or with a given tag
        @JvmStatic fun forClass(cls: Class<*>): Logger2 = Logger2(cls.simpleName, null)
        @JvmStatic fun getLogger(cls: Class<*>): Logger2 = forClass(cls)
        @JvmStatic fun create(cls: Class<*>): Logger2 = forClass(cls)
        @JvmStatic fun of(cls: Class<*>): Logger2 = forClass(cls)
        @JvmStatic fun init(cls: Class<*>): Logger2 = forClass(cls)
        /**
         * The String forms take the tag as given. A null tag gives an untagged logger, since the
         * parent is null too.
         */
        @JvmStatic fun getLogger(tag: String?): Logger2 = Logger2(tag, null)
        @JvmStatic fun create(tag: String?): Logger2 = Logger2(tag, null)
        /**
         * tag("Sync") is the same as create("Sync"); the companion itself keeps its null tag.
         */
        @JvmStatic fun tag(tag: String?): Logger2 = Logger2(tag, null)

        /** Adds a node that receives every line from now on (the first one replaces logcat). */
        @JvmStatic fun plant(node: LogNode) = LogNodes.plant(node)

        /** Synonym of [plant]. */
        @JvmStatic fun addPrinter(node: LogNode) = LogNodes.plant(node)

        /** Where log(message) and logException append their lines; a blank name or tag writes no file. */
        @JvmStatic fun setConfig(dir: String?, fileName: String?, tag: String?) = LogFile.setConfig(dir, fileName, tag)

        /**
         * For Java, JvmStatic plus this JvmName put a static Logger2.log on the class. It forwards
         * to the companion's instance method, so Java static calls use the shared logger with no
         * tag. Kotlin sees these methods as jLog and so on, on the companion.
         */
        @JvmStatic @JvmName("log") fun jLog(message: Any?) = instance.log(message)
        /**
         * The spread passes the vararg array on as separate arguments, so the instance method sees
         * the same arg and args that the Java caller gave.
         */
        @JvmStatic @JvmName("log") fun jLog(message: Any?, arg: Any?, vararg args: Any?) = instance.log(message, arg, *args)
        /**
         * Java logException(e) writes e's stack trace to the file and sends e to the nodes at
         * ERROR with the companion's null tag.
         */
        @JvmStatic @JvmName("logException") fun jLogException(t: Throwable?) = instance.logException(t)
        @JvmStatic @JvmName("logException") fun jLogException(t: Throwable?, message: String?, vararg args: Any?) =
            instance.logException(t, message, *args)
        @JvmStatic @JvmName("logWithoutTag") fun jLogWithoutTag(priority: Int, tag: String?, t: Throwable?, message: Any?) =
            instance.logWithoutTag(priority, tag, t, message)

        // verbose
        @JvmStatic @JvmName("v") fun jV(message: Any?) = instance.v(message)
        /**
         * Each level name has three static forms here: message, message with arguments, and
         * throwable first. The lambda forms have no static counterpart.
         */
        @JvmStatic @JvmName("v") fun jV(message: Any?, arg: Any?, vararg args: Any?) = instance.v(message, arg, *args)
        @JvmStatic @JvmName("v") fun jV(t: Throwable?, message: String?, vararg args: Any?) = instance.v(t, message, *args)
        @JvmStatic @JvmName("verbose") fun jVerbose(message: Any?) = instance.verbose(message)
        @JvmStatic @JvmName("verbose") fun jVerbose(message: Any?, arg: Any?, vararg args: Any?) = instance.verbose(message, arg, *args)
        @JvmStatic @JvmName("verbose") fun jVerbose(t: Throwable?, message: String?, vararg args: Any?) = instance.verbose(t, message, *args)
        @JvmStatic @JvmName("trace") fun jTrace(message: Any?) = instance.trace(message)
        @JvmStatic @JvmName("trace") fun jTrace(message: Any?, arg: Any?, vararg args: Any?) = instance.trace(message, arg, *args)
        @JvmStatic @JvmName("trace") fun jTrace(t: Throwable?, message: String?, vararg args: Any?) = instance.trace(t, message, *args)
        @JvmStatic @JvmName("logV") fun jLogV(message: Any?) = instance.logV(message)
        @JvmStatic @JvmName("logV") fun jLogV(message: Any?, arg: Any?, vararg args: Any?) = instance.logV(message, arg, *args)
        @JvmStatic @JvmName("logV") fun jLogV(t: Throwable?, message: String?, vararg args: Any?) = instance.logV(t, message, *args)
        @JvmStatic @JvmName("verboseFormat") fun jVerboseFormat(message: Any?) = instance.verboseFormat(message)
        @JvmStatic @JvmName("verboseFormat") fun jVerboseFormat(message: Any?, arg: Any?, vararg args: Any?) = instance.verboseFormat(message, arg, *args)
        @JvmStatic @JvmName("verboseFormat") fun jVerboseFormat(t: Throwable?, message: String?, vararg args: Any?) = instance.verboseFormat(t, message, *args)

        // debug
        @JvmStatic @JvmName("d") fun jD(message: Any?) = instance.d(message)
        /**
         * jD("a %s %s", 1, 2) arrives as d("a %s %s", 1, [2]) and gives "a 1 2".
         */
        @JvmStatic @JvmName("d") fun jD(message: Any?, arg: Any?, vararg args: Any?) = instance.d(message, arg, *args)
        @JvmStatic @JvmName("d") fun jD(t: Throwable?, message: String?, vararg args: Any?) = instance.d(t, message, *args)
        @JvmStatic @JvmName("debug") fun jDebug(message: Any?) = instance.debug(message)
        @JvmStatic @JvmName("debug") fun jDebug(message: Any?, arg: Any?, vararg args: Any?) = instance.debug(message, arg, *args)
        @JvmStatic @JvmName("debug") fun jDebug(t: Throwable?, message: String?, vararg args: Any?) = instance.debug(t, message, *args)
        @JvmStatic @JvmName("c") fun jC(message: Any?) = instance.c(message)
        @JvmStatic @JvmName("c") fun jC(message: Any?, arg: Any?, vararg args: Any?) = instance.c(message, arg, *args)
        @JvmStatic @JvmName("c") fun jC(t: Throwable?, message: String?, vararg args: Any?) = instance.c(t, message, *args)
        @JvmStatic @JvmName("print") fun jPrint(message: Any?) = instance.print(message)
        @JvmStatic @JvmName("print") fun jPrint(message: Any?, arg: Any?, vararg args: Any?) = instance.print(message, arg, *args)
        @JvmStatic @JvmName("print") fun jPrint(t: Throwable?, message: String?, vararg args: Any?) = instance.print(t, message, *args)
        @JvmStatic @JvmName("logDebug") fun jLogDebug(message: Any?) = instance.logDebug(message)
        @JvmStatic @JvmName("logDebug") fun jLogDebug(message: Any?, arg: Any?, vararg args: Any?) = instance.logDebug(message, arg, *args)
        @JvmStatic @JvmName("logDebug") fun jLogDebug(t: Throwable?, message: String?, vararg args: Any?) = instance.logDebug(t, message, *args)
        @JvmStatic @JvmName("logMessage") fun jLogMessage(message: Any?) = instance.logMessage(message)
        @JvmStatic @JvmName("logMessage") fun jLogMessage(message: Any?, arg: Any?, vararg args: Any?) = instance.logMessage(message, arg, *args)
        @JvmStatic @JvmName("logMessage") fun jLogMessage(t: Throwable?, message: String?, vararg args: Any?) = instance.logMessage(t, message, *args)
        @JvmStatic @JvmName("logWithDetails") fun jLogWithDetails(message: Any?) = instance.logWithDetails(message)
        @JvmStatic @JvmName("logWithDetails") fun jLogWithDetails(message: Any?, arg: Any?, vararg args: Any?) = instance.logWithDetails(message, arg, *args)
        @JvmStatic @JvmName("logWithDetails") fun jLogWithDetails(t: Throwable?, message: String?, vararg args: Any?) = instance.logWithDetails(t, message, *args)
        @JvmStatic @JvmName("logD") fun jLogD(message: Any?) = instance.logD(message)
        @JvmStatic @JvmName("logD") fun jLogD(message: Any?, arg: Any?, vararg args: Any?) = instance.logD(message, arg, *args)
        @JvmStatic @JvmName("logD") fun jLogD(t: Throwable?, message: String?, vararg args: Any?) = instance.logD(t, message, *args)
        @JvmStatic @JvmName("logFormat") fun jLogFormat(message: Any?) = instance.logFormat(message)
        @JvmStatic @JvmName("logFormat") fun jLogFormat(message: Any?, arg: Any?, vararg args: Any?) = instance.logFormat(message, arg, *args)
        @JvmStatic @JvmName("logFormat") fun jLogFormat(t: Throwable?, message: String?, vararg args: Any?) = instance.logFormat(t, message, *args)
        @JvmStatic @JvmName("debugFormat") fun jDebugFormat(message: Any?) = instance.debugFormat(message)
        @JvmStatic @JvmName("debugFormat") fun jDebugFormat(message: Any?, arg: Any?, vararg args: Any?) = instance.debugFormat(message, arg, *args)
        @JvmStatic @JvmName("debugFormat") fun jDebugFormat(t: Throwable?, message: String?, vararg args: Any?) = instance.debugFormat(t, message, *args)

        // info
        @JvmStatic @JvmName("i") fun jI(message: Any?) = instance.i(message)
        @JvmStatic @JvmName("i") fun jI(message: Any?, arg: Any?, vararg args: Any?) = instance.i(message, arg, *args)
        @JvmStatic @JvmName("i") fun jI(t: Throwable?, message: String?, vararg args: Any?) = instance.i(t, message, *args)
        @JvmStatic @JvmName("info") fun jInfo(message: Any?) = instance.info(message)
        @JvmStatic @JvmName("info") fun jInfo(message: Any?, arg: Any?, vararg args: Any?) = instance.info(message, arg, *args)
        @JvmStatic @JvmName("info") fun jInfo(t: Throwable?, message: String?, vararg args: Any?) = instance.info(t, message, *args)
        @JvmStatic @JvmName("notice") fun jNotice(message: Any?) = instance.notice(message)
        @JvmStatic @JvmName("notice") fun jNotice(message: Any?, arg: Any?, vararg args: Any?) = instance.notice(message, arg, *args)
        @JvmStatic @JvmName("notice") fun jNotice(t: Throwable?, message: String?, vararg args: Any?) = instance.notice(t, message, *args)
        @JvmStatic @JvmName("logInfo") fun jLogInfo(message: Any?) = instance.logInfo(message)
        @JvmStatic @JvmName("logInfo") fun jLogInfo(message: Any?, arg: Any?, vararg args: Any?) = instance.logInfo(message, arg, *args)
        @JvmStatic @JvmName("logInfo") fun jLogInfo(t: Throwable?, message: String?, vararg args: Any?) = instance.logInfo(t, message, *args)
        @JvmStatic @JvmName("logI") fun jLogI(message: Any?) = instance.logI(message)
        @JvmStatic @JvmName("logI") fun jLogI(message: Any?, arg: Any?, vararg args: Any?) = instance.logI(message, arg, *args)
        @JvmStatic @JvmName("logI") fun jLogI(t: Throwable?, message: String?, vararg args: Any?) = instance.logI(t, message, *args)
        @JvmStatic @JvmName("infoFormat") fun jInfoFormat(message: Any?) = instance.infoFormat(message)
        @JvmStatic @JvmName("infoFormat") fun jInfoFormat(message: Any?, arg: Any?, vararg args: Any?) = instance.infoFormat(message, arg, *args)
        @JvmStatic @JvmName("infoFormat") fun jInfoFormat(t: Throwable?, message: String?, vararg args: Any?) = instance.infoFormat(t, message, *args)

        // warn
        @JvmStatic @JvmName("w") fun jW(message: Any?) = instance.w(message)
        /**
         * As in Kotlin, a Java call w(e, "x") picks the throwable-first form, since Java also
         * chooses the most specific overload.
         */
        @JvmStatic @JvmName("w") fun jW(message: Any?, arg: Any?, vararg args: Any?) = instance.w(message, arg, *args)
        @JvmStatic @JvmName("w") fun jW(t: Throwable?, message: String?, vararg args: Any?) = instance.w(t, message, *args)
        @JvmStatic @JvmName("warn") fun jWarn(message: Any?) = instance.warn(message)
        @JvmStatic @JvmName("warn") fun jWarn(message: Any?, arg: Any?, vararg args: Any?) = instance.warn(message, arg, *args)
        @JvmStatic @JvmName("warn") fun jWarn(t: Throwable?, message: String?, vararg args: Any?) = instance.warn(t, message, *args)
        @JvmStatic @JvmName("warning") fun jWarning(message: Any?) = instance.warning(message)
        @JvmStatic @JvmName("warning") fun jWarning(message: Any?, arg: Any?, vararg args: Any?) = instance.warning(message, arg, *args)
        @JvmStatic @JvmName("warning") fun jWarning(t: Throwable?, message: String?, vararg args: Any?) = instance.warning(t, message, *args)
        @JvmStatic @JvmName("s") fun jS(message: Any?) = instance.s(message)
        @JvmStatic @JvmName("s") fun jS(message: Any?, arg: Any?, vararg args: Any?) = instance.s(message, arg, *args)
        @JvmStatic @JvmName("s") fun jS(t: Throwable?, message: String?, vararg args: Any?) = instance.s(t, message, *args)
        @JvmStatic @JvmName("q") fun jQ(message: Any?) = instance.q(message)
        @JvmStatic @JvmName("q") fun jQ(message: Any?, arg: Any?, vararg args: Any?) = instance.q(message, arg, *args)
        @JvmStatic @JvmName("q") fun jQ(t: Throwable?, message: String?, vararg args: Any?) = instance.q(t, message, *args)
        @JvmStatic @JvmName("logWarning") fun jLogWarning(message: Any?) = instance.logWarning(message)
        @JvmStatic @JvmName("logWarning") fun jLogWarning(message: Any?, arg: Any?, vararg args: Any?) = instance.logWarning(message, arg, *args)
        @JvmStatic @JvmName("logWarning") fun jLogWarning(t: Throwable?, message: String?, vararg args: Any?) = instance.logWarning(t, message, *args)
        @JvmStatic @JvmName("logW") fun jLogW(message: Any?) = instance.logW(message)
        @JvmStatic @JvmName("logW") fun jLogW(message: Any?, arg: Any?, vararg args: Any?) = instance.logW(message, arg, *args)
        @JvmStatic @JvmName("logW") fun jLogW(t: Throwable?, message: String?, vararg args: Any?) = instance.logW(t, message, *args)
        @JvmStatic @JvmName("warnFormat") fun jWarnFormat(message: Any?) = instance.warnFormat(message)
        @JvmStatic @JvmName("warnFormat") fun jWarnFormat(message: Any?, arg: Any?, vararg args: Any?) = instance.warnFormat(message, arg, *args)
        @JvmStatic @JvmName("warnFormat") fun jWarnFormat(t: Throwable?, message: String?, vararg args: Any?) = instance.warnFormat(t, message, *args)

        // error
        @JvmStatic @JvmName("e") fun jE(message: Any?) = instance.e(message)
        @JvmStatic @JvmName("e") fun jE(message: Any?, arg: Any?, vararg args: Any?) = instance.e(message, arg, *args)
        /**
         * A Java call e("x", ex) cannot use the throwable-first form, because a String is not a
         * Throwable. It takes the message-and-argument form, and formatted finds the throwable
         * there.
         */
        @JvmStatic @JvmName("e") fun jE(t: Throwable?, message: String?, vararg args: Any?) = instance.e(t, message, *args)
        @JvmStatic @JvmName("error") fun jError(message: Any?) = instance.error(message)
        @JvmStatic @JvmName("error") fun jError(message: Any?, arg: Any?, vararg args: Any?) = instance.error(message, arg, *args)
        @JvmStatic @JvmName("error") fun jError(t: Throwable?, message: String?, vararg args: Any?) = instance.error(t, message, *args)
        @JvmStatic @JvmName("g") fun jG(message: Any?) = instance.g(message)
        @JvmStatic @JvmName("g") fun jG(message: Any?, arg: Any?, vararg args: Any?) = instance.g(message, arg, *args)
        @JvmStatic @JvmName("g") fun jG(t: Throwable?, message: String?, vararg args: Any?) = instance.g(t, message, *args)
        /**
         * Java exception(e) reaches emit with e as the message, and emit turns it into the line's
         * throwable.
         */
        @JvmStatic @JvmName("exception") fun jException(message: Any?) = instance.exception(message)
        @JvmStatic @JvmName("exception") fun jException(message: Any?, arg: Any?, vararg args: Any?) = instance.exception(message, arg, *args)
        @JvmStatic @JvmName("exception") fun jException(t: Throwable?, message: String?, vararg args: Any?) = instance.exception(t, message, *args)
        @JvmStatic @JvmName("critical") fun jCritical(message: Any?) = instance.critical(message)
        @JvmStatic @JvmName("critical") fun jCritical(message: Any?, arg: Any?, vararg args: Any?) = instance.critical(message, arg, *args)
        @JvmStatic @JvmName("critical") fun jCritical(t: Throwable?, message: String?, vararg args: Any?) = instance.critical(t, message, *args)
        @JvmStatic @JvmName("logError") fun jLogError(message: Any?) = instance.logError(message)
        @JvmStatic @JvmName("logError") fun jLogError(message: Any?, arg: Any?, vararg args: Any?) = instance.logError(message, arg, *args)
        @JvmStatic @JvmName("logError") fun jLogError(t: Throwable?, message: String?, vararg args: Any?) = instance.logError(t, message, *args)
        @JvmStatic @JvmName("reportError") fun jReportError(message: Any?) = instance.reportError(message)
        @JvmStatic @JvmName("reportError") fun jReportError(message: Any?, arg: Any?, vararg args: Any?) = instance.reportError(message, arg, *args)
        @JvmStatic @JvmName("reportError") fun jReportError(t: Throwable?, message: String?, vararg args: Any?) = instance.reportError(t, message, *args)
        @JvmStatic @JvmName("logE") fun jLogE(message: Any?) = instance.logE(message)
        @JvmStatic @JvmName("logE") fun jLogE(message: Any?, arg: Any?, vararg args: Any?) = instance.logE(message, arg, *args)
        @JvmStatic @JvmName("logE") fun jLogE(t: Throwable?, message: String?, vararg args: Any?) = instance.logE(t, message, *args)
        @JvmStatic @JvmName("errorFormat") fun jErrorFormat(message: Any?) = instance.errorFormat(message)
        @JvmStatic @JvmName("errorFormat") fun jErrorFormat(message: Any?, arg: Any?, vararg args: Any?) = instance.errorFormat(message, arg, *args)
        @JvmStatic @JvmName("errorFormat") fun jErrorFormat(t: Throwable?, message: String?, vararg args: Any?) = instance.errorFormat(t, message, *args)

        // priority given by the caller
        @JvmStatic @JvmName("log") fun jLog(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.log(priority, tag, t, message)
        @JvmStatic @JvmName("logIfLoggable") fun jLogIfLoggable(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.logIfLoggable(priority, tag, t, message)
        @JvmStatic @JvmName("logChecked") fun jLogChecked(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.logChecked(priority, tag, t, message)
        @JvmStatic @JvmName("logThrowable") fun jLogThrowable(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.logThrowable(priority, tag, t, message)
        @JvmStatic @JvmName("write") fun jWrite(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.write(priority, tag, t, message)
        @JvmStatic @JvmName("rawLog") fun jRawLog(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.rawLog(priority, tag, t, message)
        @JvmStatic @JvmName("doLog") fun jDoLog(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.doLog(priority, tag, t, message)
        @JvmStatic @JvmName("println") fun jPrintln(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.println(priority, tag, t, message)
        /**
         * The four-argument trace shares the JVM name trace with the three static trace forms
         * above. The parameter lists differ, so Java picks by argument count and types.
         */
        @JvmStatic @JvmName("trace") fun jTrace(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.trace(priority, tag, t, message)
        @JvmStatic @JvmName("logMessage") fun jLogMessage(priority: Int, tag: String?, t: Throwable?, message: Any?) = instance.logMessage(priority, tag, t, message)
        /**
         * Lets Java callers check a level before building a costly message, since the
         * plain-message static forms build their argument before the call.
         */
        @JvmStatic @JvmName("isLoggable") fun jIsLoggable(priority: Int, tag: String?): Boolean = instance.isLoggable(priority, tag)
        @JvmStatic @JvmName("isEnabled") fun jIsEnabled(priority: Int, tag: String?): Boolean = instance.isEnabled(priority, tag)
        @JvmStatic @JvmName("canLog") fun jCanLog(priority: Int, tag: String?): Boolean = instance.canLog(priority, tag)
    }
}

/** The planted nodes; readers take the array, which is replaced whole on each plant. */
internal object LogNodes {
    /**
     * The list holds only planted nodes and is guarded by its own lock; the starting node below is
     * not in it.
     */
    private val nodes = ArrayList<LogNode>()

    /**
     * Volatile, so each reader sees the latest array without taking the lock. plant builds a fresh
     * array under the lock and swaps it in, so a dispatch already looping over the old array
     * finishes on it unchanged. The starting node is not in the list, so the first plant's array
     * leaves it out.
     */
    @Volatile
    private var nodeArray: Array<LogNode> = arrayOf(TagLogNode("EN"))

    fun plant(node: LogNode) {
        // Without the lock, two plants at once could each build an array from a list that lacks
        // the other's node.
        synchronized(nodes) {
            nodes.add(node)
            nodeArray = nodes.toTypedArray()
        }
    }

    /**
     * True when any node accepts the priority and tag. The array is never empty: it starts with
     * one node and plant only adds.
     */
    fun isLoggable(priority: Int, tag: String?): Boolean = nodeArray.any { it.isLoggable(priority, tag) }

    fun dispatch(priority: Int, tag: String?, t: Throwable?, message: Any?) {
        // toString runs once per line, not once per node, and a null message stays null rather
        // than becoming "null".
        val text = message?.toString()
        for (node in nodeArray) {
            // Each node is called in array order and decides through logIfEnabled whether to
            // write. An exception thrown by a node is not caught here, so it reaches the caller.
            node.logIfEnabled(priority, tag, t, text)
        }
    }
}

/**
 * Appends "tag, message" lines to one file; the file is started over when a line would take it
 * past 50 KB. Failures are dropped, so logging never throws to the caller.
 */
internal object LogFile {
    /**
     * These are empty until setConfig is called, and append does nothing while the name or tag is
     * blank, so no file is written before then.
     */
    private var logDir = ""
    private var logFileName = ""
    private var logTag = ""

    /**
     * This uses the same lock as append (the object's monitor), so a change of settings never
     * lands in the middle of writing a line.
     */
    @Synchronized
    fun setConfig(dir: String?, fileName: String?, tag: String?) {
        logDir = dir ?: ""
        logFileName = fileName ?: ""
        logTag = tag ?: ""
    }

    @Synchronized
    fun append(message: String?) {
        if (logFileName.isBlank() || logTag.isBlank()) return
        // With tag "T", append("x") writes "T, x" and append(null) writes "T, ", each followed by
        // a newline.
        val line = "$logTag, ${message ?: ""}\n"
        try {
            val dir = File(logDir)
            // mkdirs creates missing parent folders as well. Its result is not used, so a folder
            // that cannot be made shows up only as an exception from the file calls that follow,
            // which the catch drops.
            if (!dir.exists()) dir.mkdirs()
            val logFile = File(logDir, logFileName)
            if (!logFile.exists()) logFile.createNewFile()
            // Worked example: a file of 51,000 bytes plus a 300-character line gives 51,300, which
            // is over 51,200 (50 KB). append is then false, and the FileWriter truncates the file
            // to this one line. At 50,900 plus 300, exactly 51,200, it still appends.
            val append = line.length + logFile.length() <= 51200
            // use closes the writer even when write throws; the exception then goes to the catch
            // below.
            FileWriter(logFile, append).use { it.write(line) }
        } catch (e: Exception) {
            // Any exception, whether I/O or security, ends the call here; the line is lost and
            // nothing is retried.
            return
        }
    }
}

/**
 * Used only for the file: a Throwable becomes its full stack trace and anything else its toString.
 * null stays null, so the line holds only the tag.
 */
private fun textOf(message: Any?): String? =
    if (message is Throwable) stackTraceOf(message) else message?.toString()

private fun stackTraceOf(t: Throwable): String {
    // printStackTrace writes the exception, its stack and its causes into the StringWriter, giving
    // the multi-line text that the file receives.
    val sw = StringWriter()
    t.printStackTrace(PrintWriter(sw))
    return sw.toString()
}

/**
 * A message with one or more further arguments: one throwable (or null) alone is the message's
 * throwable; otherwise the arguments fill the message's format (a single array argument is spread),
 * and a throwable among them is also passed on as the line's throwable.
 */
private fun formatted(message: Any?, arg: Any?, args: Array<out Any?>): Pair<String?, Throwable?> {
    // With one null or Throwable argument and nothing more, the message is used as is and never
    // parsed as a format: d("50%", e) logs "50%" with e.
    if (args.isEmpty() && (arg == null || arg is Throwable)) {
        return Pair(message?.toString(), arg as Throwable?)
    }
    // A lone array argument is the whole argument list; otherwise arg and args are joined, so
    // d("%s %s", 1, 2) gets [1, 2].
    val all: Array<out Any?> = if (args.isEmpty() && arg is Array<*>) arg else arrayOf(arg, *args)
    // The last Throwable among all the arguments becomes the line's throwable, and it also stays
    // in the list for the format or the appended text. With [name, e1, e2], the throwable is e2.
    return Pair(formatted(message?.toString(), all), all.lastOrNull { it is Throwable } as Throwable?)
}

private fun formatted(format: String?, args: Array<out Any?>): String? {
    // A null format stays null, and with no arguments the message is returned unparsed, '%' signs
    // and all.
    if (format == null || args.isEmpty()) return format
    // Without a '%', the message cannot hold a format specifier, so String.format is not tried and
    // the arguments are appended.
    if (format.contains('%')) {
        try {
            // Locale.US keeps number formatting the same on every device. String.format ignores
            // surplus arguments, and missing ones throw an IllegalFormatException subclass, which
            // is caught below.
            return String.format(Locale.US, format, *args)
        } catch (e: IllegalFormatException) {
            // not a format after all: the arguments are appended below
        }
    }
    // The fallback appends a space, then the arguments separated by a comma and space: "done" with
    // [3, true] gives "done 3, true".
    return format + args.joinToString(", ", " ")
}
