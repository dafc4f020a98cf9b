/*
 * Counts how often each function id is used and, every fifteen minutes, writes the counts as one
 * JSON string into the fr_functionrecord table. The single instance starts itself on creation and
 * is started and stopped again by a servlet context listener. start takes effect only in a local
 * environment, where it sets up the JDBC template and the timer. recordFunction calls add to a
 * shared concurrent map, and the timer task writes that map through recordIntoDB. The map is
 * cleared only after a successful write, so counts from a failed write are kept for the next run.
 */
package com.fr.record;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.core.db.tableObject.TableObject;
import com.fr.json.JSONObject;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统计功能使用情况，定时写入日志库。
 */
public class FunctionRecorderManager extends AbstractFunctionProcessor {
    /**
     * 1000 * 60 * 15 = 900,000 ms; the first run is scheduled for the moment the timer starts.
     */
    private final static long SLEEP_TIME = 1000 * 60 * 15; // 十五分钟，定时写入数据库的间隔
	private final static FunctionRecorderManager INSTANCE = new FunctionRecorderManager();
	static {
		ServletContext.addServletContextListener(new ServletContextAdapter() {
			
			@Override
			public void onServletStop() {
				INSTANCE.stop();
			}
			
			@Override
			public void onServletStart() {
				INSTANCE.start();
			}
		});
	}
	
    /**
     * Maps each function id to its number of uses since the last successful write.
     */
    private Map<Integer, Integer> funcMap = new ConcurrentHashMap<Integer, Integer>();
    private Timer timer;
    private volatile JdbcTemplate jdbcTemplate;
    private volatile boolean started = false;
    
    public static FunctionRecorderManager getInstance(){
    	return INSTANCE;
    }
    
	private FunctionRecorderManager(){
		start();
	}
    
    public void start(){
    	// A second call, such as onServletStart after the constructor has already started the
    	// manager, does nothing.
    	if(started){
    		return;
    	}
    	Env env = FRContext.getCurrentEnv();
    	if(env == null || !env.isLocalEnv()){
    		jdbcTemplate = null;
    		started = false;
    		return;
    	}
    	try{
	        this.jdbcTemplate = new JdbcTemplate(DBRecordXManager.getDB());
	        startTimer();
	        // started is set only after both the template and the timer are created, so a failure
	        // logged below leaves the manager stopped, and recordFunction then ignores calls.
	        started = true;
    	}catch(Exception e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    }
    
    private void stop(){
    	if(started){
    		jdbcTemplate = null;
    		stopTimer();
    		started = false;
    	}
    }
    
    private void executeInsert(Insert insert) throws Exception {
        if (insert != null){
            this.jdbcTemplate.execute(insert);
        }
    }

    @Override
	public void recordFunction(FunctionProcessor fp) {
    	if(started){
    		recordFunction(fp.getId());
    	}
	}
    
    @Override
	public synchronized void recordFunction(int funcId) {
		// The read and put are separate steps, so calls are serialised to lose no increment.
		int count = (funcMap.containsKey(funcId)) ? funcMap.get(funcId) : 0;
		// For example, the first call with id 5 stores 1 and the second stores 2.
		funcMap.put(funcId, ++count);
	}
	
    private void recordIntoDB(){
    	if(!started){
    		return;
    	}
    	String func = toString();
    	
    	Insert insert = FunctionRecord.getInstance().createInsert(func, new Date());
    	
    	Connection conn = null;
    	try {
    		TableObject tobj = new FR_FUNCTIONRECORD();
    		conn = DBRecordXManager.getDB().createConnection();
    		// createTable runs on a separate connection before each write; the insert itself then
    		// goes through the JDBC template.
    		tobj.createTable(conn);
    		
			this.executeInsert(insert);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
			return;
		} finally{
			DBUtils.closeConnection(conn);
		}
		this.funcMap.clear();
    }
    
    private void startTimer(){
		timer = new Timer();
		timer.schedule(new FunctionRecordTimerTask(), new Date(), SLEEP_TIME);
	}
	
	private void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
    
	@Override
	public String toString(){
		return new JSONObject(funcMap).toString();
	}
	
    protected boolean isEmpty(){
    	return funcMap.isEmpty();
    }
	
    protected class FR_FUNCTIONRECORD extends AbstractTableObject{
		
		@Override
		public Table getTable() {
			return new Table("fr_functionrecord");
		}

		@Override
		public void initColumns() {
			addColumn("func", Types.LONGVARCHAR, new ColumnSize(10240));
			addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
		}
	}
    
    private class FunctionRecordTimerTask extends TimerTask {
    	public void run(){
    		if(funcMap.isEmpty()){
    			return;
    		}
			recordIntoDB();
		}
    }
    
}
