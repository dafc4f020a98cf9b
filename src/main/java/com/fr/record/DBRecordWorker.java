/*
 * Writes log-record inserts to a database on one background thread and runs timed upkeep on the
 * same database. Construction builds a DBThread, which opens a connection, creates the record
 * tables and indexes, and starts a Timer with three tasks before the thread itself starts. If any
 * of that fails, state becomes STATE_ERROR and the constructor throws. Callers push Insert objects
 * onto a shared concurrent queue through addToExecuteQueue, which wakes the thread, and the thread
 * drains the queue until close() stops it. The Timer tasks blank old error traces weekly, track
 * the last log-clean time, and export the previous month's function and template usage to text
 * files.
 */
package com.fr.record;

import com.fr.base.ConfigManagerFactory;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.Connection;
import com.fr.general.DateUtils;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * 负责db的任务
 */
class DBRecordWorker {
    /**
     * Time units used to build millisecond spans; for example 7 * 24 * 3600 * 1000 = 604,800,000
     * ms is one week.
     */
    private static final int DAY_OF_WEEK = 7;
    private static final int DAY_OF_MOUTH = 30;
    private static final int HOUR_OF_DAY = 24;
    private static final int SECOND_OF_HOUR = 60 * 60;
    private static final int THOUSAND = 1000;

    /**
     * state only ever holds STATE_ON or STATE_ERROR; both isOK and the thread loop treat anything
     * but STATE_ON as stopped.
     */
    private static final int STATE_ERROR = -2;
    private static final int STATE_ON = 1;

    private final Connection db;
    private final DBThread thread;
    /**
     * Volatile because close() runs on a caller's thread while addToExecuteQueue and isOK read it
     * from others.
     */
    private volatile boolean closed = false;
    /**
     * Stays null if init fails before the timer is made; close() checks for that.
     */
    private Timer delTraceTimer = null;
    private int state = STATE_ON;
    /**
     * Set in initDelTraceTimer before any task is scheduled, so DelTimerTask4Log always finds it
     * non-null.
     */
    private FRLogCleanAttr cleanAttr;

    /**
     * Many producer threads add to it and only DBThread polls from it, so a poll after a non-empty
     * check returns an element.
     */
    private volatile Queue<Insert> queue = new ConcurrentLinkedQueue<Insert>();

    /**
     * The DBThread constructor does all the setup, including table creation and timer scheduling,
     * before start() is called.
     */
    DBRecordWorker(Connection db) {
        this.db = db;
        this.state = STATE_ON;
        this.thread = new DBThread();
        this.thread.start();
    }

    /**
     * closed is set first so that addToExecuteQueue rejects new inserts while the thread shuts
     * down. Inserts still waiting in the queue when the thread stops are not written.
     */
    void close() {
        closed = true;
        if (thread != null) {
            thread.end();
        }
        try {
            if (delTraceTimer != null) {
                delTraceTimer.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }
    }

    /**
     * If no clean setting exists yet, one stamped with the current time is created and saved to
     * the config. A failed save is only logged, and the in-memory setting is still used.
     */
    private void initDelTraceTimer() {
        cleanAttr = ConfigManagerFactory.getProviderInstance().getLogCleanAttr();
        if (cleanAttr == null) {
            cleanAttr = new FRLogCleanAttr(System.currentTimeMillis());
            try {
                ConfigManagerFactory.getProviderInstance().setLogCleanAttr(cleanAttr);
                FRContext.getCurrentEnv().writeResource(ConfigManagerFactory.getProviderInstance());
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        delTraceTimer = new java.util.Timer();
        long nowTime = System.currentTimeMillis();// 参照当前时间
        long delay = DAY_OF_WEEK * HOUR_OF_DAY * SECOND_OF_HOUR * THOUSAND;// 延迟周期参数
        // The (long) cast makes the whole product long, so a large clean rate in days cannot
        // overflow int; a rate of 7 gives 604,800,000 ms.
        long period = cleanAttr.getFrLogCleanRate() * (long) HOUR_OF_DAY * SECOND_OF_HOUR * THOUSAND;//log清理任务时间间隔

        // 24 * 3600 * 1000 = 86,400,000 ms, which fits in int.
        long dailyPeriod = HOUR_OF_DAY * SECOND_OF_HOUR * THOUSAND;
        // Rounds up to the next whole-week boundary counted from the epoch; for example nowTime =
        // 1.5 weeks gives 2 weeks. DelTimerTask first runs there and then weekly, while the
        // log-clean and usage-export tasks start at once and repeat at their own periods.
        long firstFrom = (nowTime / delay + 1) * delay;
        // 设定延迟任务
        delTraceTimer.schedule(new DelTimerTask(), new Date(firstFrom), delay);
        // 设定log表清理任务
        delTraceTimer.schedule(new DelTimerTask4Log(), new Date(nowTime), period);
        // 设定收集产品改进点任务
        delTraceTimer.schedule(new FunctionCollectorTimerTask(), new Date(nowTime), dailyPeriod);
    }

    /**
     * Becomes false for good after close() or after a failed init, because neither flag is ever
     * set back.
     */
    public boolean isOK() {
        return !closed && state == STATE_ON;
    }

    /**
     * A null insert, or any insert after close, is dropped without error.
     */
    void addToExecuteQueue(Insert insert) {
        if (closed) {
            return;
        }
        if (insert != null && thread != null) {
            this.queue.add(insert);
            // notify must be called while holding the thread's monitor, the same one run() waits
            // on. Calling it outside would throw IllegalMonitorStateException.
            synchronized (thread) {
                thread.notify();
            }
        }
    }

    /**
     * Each output file is written at most once, because an existing file makes this return at
     * once. A failed month is therefore retried on the next daily run. The table is created if
     * needed before the select is built, and the connection is closed before the query runs,
     * because collectProductInfo opens its own through JdbcTemplate.
     */
    private void exportFunctionPointMsg(String fileName, String filePath, Date startDate, Date endDate) {
        File logForGroup = new File(StableUtils.pathJoin(filePath, fileName));
        if (logForGroup.exists()) {
            return;
        }

        Where where = createWhere(startDate, endDate);
        Select select = null;
        java.sql.Connection conn = null;
        try {
            conn = db.createConnection();
            TableObject record = new AbstractTableObject() {
                @Override
                protected void initColumns() {
                    addColumn("func", Types.LONGVARCHAR, new ColumnSize(255));
                    addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
                }

                public Table getTable() {
                    return new Table("fr_functionrecord");
                }
            };
            makeSureTableExist(record, conn);
            select = new Select(new Table("fr_functionrecord"), where, DialectFactory.generateDialect(conn));
        } catch (Exception e) {
            FRLoggerFactory.getLogger().info("generate dialect failed!");
        } finally {
            DBUtils.closeConnection(conn);
        }

        // A null select is only logged here, and execution carries on into collectProductInfo.
        if (select == null) {
            FRLoggerFactory.getLogger().info("create select sql failed");
        }

        collectProductInfo(fileName, filePath, select);
    }

    /**
     * Each row's func column is parsed as a JSON object, and one line "key,logtime" is produced
     * per key. For example, func {"a":1,"b":2} at time T gives "a,T" and "b,T". The file is
     * written only after the whole query succeeds, so bad JSON in any row leaves no file.
     * getBytes() uses the platform default charset.
     */
    private void collectProductInfo(String fileName, String filePath, Select select) {
        try {
            final StringBuffer csvRowBuf = new StringBuffer();
            final JdbcTemplate jdbcTemplate = new JdbcTemplate(db);
            jdbcTemplate.executeQuery(select, new ResultSetExtractor() {
                public Object extractData(ResultSet rs) throws Exception {
                    while (rs.next()) {
                        String func = rs.getString("func");
                        String logTime = GeneralUtils.objectToString(rs.getTimestamp("logtime"));
                        Iterator keys = (new JSONObject(func)).keys();
                        while (keys.hasNext()) {
                            csvRowBuf.append(keys.next()).append(",").append(logTime).append(System.getProperty("line.separator"));
                        }
                    }
                    return csvRowBuf;
                }
            });
            IOUtils.copy(new ByteArrayInputStream(csvRowBuf.toString().getBytes()), fileName, new File(filePath));
        } catch (Exception e) {
            FRLoggerFactory.getLogger().info("collect product info of func failed!");
        }
    }

    /**
     * Rows from three record tables are appended into a single file, one line per row in the form
     * "tname,username,type,logtime". A table whose select cannot be built is skipped. Any query
     * failure leaves no file at all, so the next daily run tries again.
     */
    private void exportTempUsageMsg(String fileName, String filePath, Date startDate, Date endDate) {
        File logForGroup = new File(StableUtils.pathJoin(filePath, fileName));
        if (logForGroup.exists()) {
            return;
        }
        PreparedStatement pre = null;
        ResultSet rs = null;
        java.sql.Connection conn = null;
        String[] tableNames = {"fr_exerecord", "fr_exprecord", "fr_ptrecord"};
        try {
            conn = db.createConnection();
            StringBuilder csvRowBuf = new StringBuilder();
            for (String tableName : tableNames) {
                Select select = getSingleSelectSQL(tableName, startDate, endDate, conn);
                if (select == null) {
                    continue;
                }
                // 释放上一张表的查询资源
                DBUtils.closeResultSet(rs);
                // The previous table's result set and statement are closed before the variables
                // are reused, so only one pair is open at a time. The finally block closes the
                // last pair.
                DBUtils.closeStatement(pre);
                pre = select.createPreparedStatement(conn);
                rs = pre.executeQuery();
                while (rs.next()) {
                    String tName = rs.getString("tname");
                    String userName = rs.getString("username");
                    int type = rs.getInt("type");
                    String recordTime = GeneralUtils.objectToString(rs.getTimestamp("logtime"));
                    csvRowBuf.append(tName).append(",").append(userName).append(",").append(type).append(",").append(recordTime).append(System.getProperty("line.separator"));
                }
            }
            // Written once, after all three tables have been read.
            IOUtils.copy(new ByteArrayInputStream(csvRowBuf.toString().getBytes()), fileName, new File(filePath));
        } catch (Exception e) {
            FRLoggerFactory.getLogger().info("collect product info of tpl failed!");
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pre);
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Selects rows of one table from startDate up to, not including, endDate, and returns null
     * instead of throwing.
     */
    private Select getSingleSelectSQL(String tableName, Date startDate, Date endDate, java.sql.Connection conn) throws Exception {
        try {
            Where where = new Where();
            where.addColumn("logtime", Types.TIMESTAMP, Where.GREATER_EQUALS, startDate);
            where.addColumn("logtime", Types.TIMESTAMP, Where.LESS, endDate);
            // The SQL dialect comes from the live connection, so the generated SQL matches that
            // database.
            Select select = new Select(new Table(tableName), where, DialectFactory.generateDialect(conn));
            select.addColumnName("tname");
            select.addColumnName("username");
            select.addColumnName("logtime");
            select.addColumnName("type");
            return select;
        } catch (Exception e) {
            FRLoggerFactory.getLogger().info("generate select sql failed");
            return null;
        }

    }


    /**
     * Any exception from createTable is logged and swallowed, so the export goes on to build and
     * run its select.
     */
    private void makeSureTableExist(TableObject tableObject, java.sql.Connection conn) {
        try {
            tableObject.createTable(conn);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 生成功能点、内置先模板收集使用到的where
     */
    private static Where createWhere(Date startDate, Date endDate) {
        // The time bounds are GREATER_EQUALS start and LESS end, so two adjoining month ranges
        // share no instant.
        Where where = new Where();
        where.addColumn("logtime", Types.TIMESTAMP, Where.GREATER_EQUALS, startDate);
        where.addColumn("logtime", Types.TIMESTAMP, Where.LESS, endDate);
        where.addColumn("func", Types.LONGVARCHAR, Where.NOT_EQUALS, "");

        return where;
    }

    // 收集产品改进信息任务
    private class FunctionCollectorTimerTask extends TimerTask {
        /**
         * Any run during a given month covers the whole previous month, from its first day at
         * midnight up to this month's first day. It names both files with the previous month's
         * yyyyMM, under the env path's product_improvement folder. Because the task runs daily,
         * later runs in the same month find the files and skip them.
         */
        public void run() {
            // 计算本月的第一天
            // 取本月1日的凌晨
            Date currentMonth1stTime = getOffsetMonth1st(0);
            // 取上月1日的凌晨
            Date lastMonth1stTime = getOffsetMonth1st(-1);
            String lastMonthStr = DateUtils.getDate2Str("yyyyMM", lastMonth1stTime);
            String filePath = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "product_improvement");
            String fileName = "funcmsg" + lastMonthStr + ".txt";
            String tplFileName = "tempmsg" + lastMonthStr + ".txt";
            exportFunctionPointMsg(fileName, filePath, lastMonth1stTime, currentMonth1stTime);
            exportTempUsageMsg(tplFileName, filePath, lastMonth1stTime, currentMonth1stTime);
        }

        /**
         * The day is set to 1 before the month is shifted, so the shift never clamps a late day
         * such as the 31st. With an offset of -1 in January, Calendar.add rolls back to December
         * of the prior year.
         */
        public Date getOffsetMonth1st(int monthOffset) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.MONTH, monthOffset);
            return c.getTime();
        }
    }

    // 清理系统日志任务
    private class DelTimerTask4Log extends TimerTask {
        /**
         * Nothing is deleted here; a run only stamps and saves the last clean time. It returns
         * early when auto clean is off or the log database plugin's processor is enabled. It also
         * returns early while less than one clean period has passed since the last stamp.
         */
        public void run() {
            if (!cleanAttr.isAutoClean()) {
                return;
            }
            ExtraClassManagerProvider manager = PluginModule.getAgent(PluginModule.ExtraCore);
            if (manager != null) {
                LogDBRecordProcessor processor = manager.getSingle("LogDBRecordProcessor");
                //logDB开启
                if (processor != null && processor.isEnabled()) {
                    return;
                }
            }
            long frLogCleanPeriod = cleanAttr.getFrLogCleanRate() * (long) HOUR_OF_DAY * SECOND_OF_HOUR * THOUSAND;
            // This check matters because the task fires right away at each start. With a rate of
            // 7, frLogCleanPeriod is 604,800,000 ms, so a restart within a week of the last stamp
            // does nothing. A lastCleanTime of 0 or less means no stamp yet, so the run proceeds.
            if (cleanAttr.getLastCleanTime() > 0 && System.currentTimeMillis() - frLogCleanPeriod < cleanAttr.getLastCleanTime()) {
                return;
            }
            cleanAttr.setLastCleanTime(System.currentTimeMillis());
            //设置资源更新时间
            ConfigManagerFactory.getProviderInstance().setLogCleanAttr(cleanAttr);
            try {
                FRContext.getCurrentEnv().writeResource(ConfigManagerFactory.getProviderInstance());
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    // 清理历史痕迹定时方法
    private class DelTimerTask extends TimerTask {
        /**
         * In fr_errrecord, replaces the trace with a single space on rows between 7 and 30 days
         * old, where the trace is not empty.
         */
        public void run() {
            Where where = new Where();
            long nowTime = System.currentTimeMillis();// 参照当前时间
            // The long cast is needed for the 30-day span: 30 * 24 * 3600 * 1000 = 2,592,000,000,
            // which exceeds int's maximum of 2,147,483,647. The 7-day span fits in either type. A
            // weekly run over this 23-day window reaches each row at least once as it ages.
            Date date7dAgo = new Date(nowTime - (long) DAY_OF_WEEK * HOUR_OF_DAY * SECOND_OF_HOUR * THOUSAND);
            Date date30dAgo = new Date(nowTime - (long) DAY_OF_MOUTH * HOUR_OF_DAY * SECOND_OF_HOUR * THOUSAND);
            where.addColumn("logtime", Types.TIMESTAMP, Where.LESS, date7dAgo);
            where.addColumn("logtime", Types.TIMESTAMP, Where.GREATER, date30dAgo);
            where.addColumn("trace", Types.LONGVARCHAR, Where.NOT_EQUALS, "");
            java.sql.Connection conn = null;
            try {
                // This connection only supplies the dialect; the update itself runs through
                // JdbcTemplate, and this connection is closed in finally.
                conn = db.createConnection();
                Update update = new Update(new Table("fr_errrecord"), where, DialectFactory.generateDialect(conn));
                update.addColumn("trace", Types.LONGVARCHAR, " ");
                JdbcTemplate jdbcTemplate = new JdbcTemplate(db);
                jdbcTemplate.execute(update);
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
            } finally {
                DBUtils.closeConnection(conn);
            }
        }
    }

    /**
     * 单线程
     */
    private class DBThread extends Thread {

        /**
         * Built in init before the thread starts, and used only by run().
         */
        private JdbcTemplate jdbcTemplate;
        /**
         * Volatile so that end(), called from another thread, is seen by the loop.
         */
        private volatile boolean running = true;

        /**
         * init runs on the constructing thread. A failure marks the worker STATE_ERROR and is
         * rethrown as a RuntimeException carrying only the message, so the thread is never
         * started.
         */
        DBThread() {
            try {
                this.init();
            } catch (Exception e) {
                state = STATE_ERROR;
                throw new RuntimeException(e.getMessage());
            }
        }

        /**
         * Tables and indexes exist before any insert can be queued, and the timer starts only
         * after they are created.
         */
        private void init() throws Exception {
            java.sql.Connection conn = null;
            try {
                conn = db.createConnection();
                RecordTables recordTables = new RecordTables();
                recordTables.generatorModuleTables(conn);
                recordTables.generateIndexs(conn);

                // JdbcTemplate takes the Connection config, so queued inserts do not use the setup
                // connection closed in finally.
                jdbcTemplate = new JdbcTemplate(db);
                initDelTraceTimer();
            } catch (Exception e) {
                state = STATE_ERROR;
                throw e;
            } finally {
                DBUtils.closeConnection(conn);
            }
        }

        /**
         * The interrupt wakes a thread blocked in wait(). run() swallows the InterruptedException
         * and then sees running is false.
         */
        private void end() {
            running = false;
            try {
                this.interrupt();
            } catch (Throwable ignore) {
            }
        }

        @Override
        public void run() {
            // Waits only while the queue is empty; the check is made holding the monitor that
            // addToExecuteQueue notifies on, so no notify is lost. Write failures are ignored so
            // that one bad insert cannot stop the loop.
            while (running && state == STATE_ON) {
                synchronized (this) {
                    // A spurious wakeup is harmless, because the outer loop checks the queue
                    // again.
                    if (queue.isEmpty()) {
                        try {
                            this.wait();
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
                // Checking running here stops the drain soon after end(), even with inserts still
                // queued.
                while (!queue.isEmpty() && running) {
                    try {
                        jdbcTemplate.execute(queue.poll());
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
    }
}
