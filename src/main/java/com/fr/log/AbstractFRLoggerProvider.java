/*
 * Supplies a do-nothing implementation of every FRLoggerProvider method, so a subclass overrides
 * only the calls it needs. Logging, session and handler calls discard their arguments. Queries
 * return fixed defaults: isLoggable is false, the level is Level.OFF, names and thread-local text
 * are empty strings, and list and map getters return new empty collections. Two methods depend on
 * other overridable methods: setLogLevel(Level) forwards to the two-argument form, and isRecordOK
 * asks getRecordManager.
 */
package com.fr.log;

import com.fr.general.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;

public abstract class AbstractFRLoggerProvider implements FRLoggerProvider {

    public AbstractFRLoggerProvider() {
    }

    public void log(Level level, String msg){
    }

    public void log(Level level, String msg, Throwable thrown) {

    }

    public void debug(String message){

    }

    public void info(String message){

    }

    public void infoWithServerLevel(String message) {

    }

    public void error(String message) {

    }

    public void error(String message, Throwable e) {

    }

    public void errorWithServerLevel(String message) {

    }

    public void errorWithServerLevel(String message, Throwable e) {

    }

    /**
     * Always false, matching getLogLevel's Level.OFF, so callers that check this first skip
     * building their messages.
     */
    public boolean isLoggable(Level level) {
        return false;
    }

    public void declareSQLEnd(String sql) {

    }

    public void setThreadLocal(String msg) {

    }

    public void releaseSession() {

    }

    public void closeRecord() {

    }

    public void registLoggger(String sessionid) {


    }

    /**
     * Depends on getRecordManager, so a subclass that returns its own RecordManager changes this
     * result without overriding it.
     */
    public boolean isRecordOK(){
        return getRecordManager().isOK();
    }

    public void unRegistLogger(String sessionid) {

    }

    public void clearPrintedLogRecords(String sessionid) {

    }

    /**
     * A new list is built on every call, so a caller that adds to it affects no later caller.
     */
    public List getUserLogRecords(String sessionid){
        return new ArrayList();
    }

    public Map getDurationParaMap(){
        return new HashMap();
    }

    public void scheduleInfo(String name, String msg) {

    }

    public void scheduleError(String name, String msg,
                              Throwable e) {

    }

    public void scheduleInfo(String name, String msg, String attach){

    }

    public void scheduleError(String name, String msg, Throwable e,
                              String attach){

    }

    public void sapSynInfo(String name, String msg) {

    }

    public void sapSynInfo(String name, String msg, String attach) {
    }

    public void sapSynError(String name, String msg, Throwable e) {

    }

    public void sapSynError(String name, String msg, Throwable e, String attach) {

    }

    public RecordManager getRecordManager() {
        return RecordManager.EMPTY;
    }

    public void addLogHandler(Handler handler){

    }

    public void addLogAppender(LogHandler logHandler) {

    }

    public void removeLogAppender(String name) {

    }

    /**
     * Passes isSet as false, so a subclass that overrides only the two-argument form handles both
     * overloads.
     */
    public void setLogLevel(Level level){
        setLogLevel(level, false);
    }

    public void setLogLevel(Level level, boolean isSet){

    }

    public Level getLogLevel(){
        return Level.OFF;
    }

    public String getLogName(){
        return "";
    }

    public String getThreadLocal(){
        return "";
    }

    public void close() {

    }
}
