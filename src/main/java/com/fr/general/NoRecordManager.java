/*
 * A RecordManager that records nothing: every record method returns without effect, and isOK
 * always reports false.
 */
package com.fr.general;

public class NoRecordManager implements RecordManager {

	@Override
	public void recordFSInfo(String sessionID, String opera, String path) throws Exception {
		
	}

	@Override
	public void recordPRIInfo(long value, short errType, short priority, String qualName) throws Exception {
		
	}

  @Override
  public void recordErrorInfo(String source, short subType, String page, String error, String trace) {
    
  }
  /**
   * 是否正常<p>
   * 
   * @return   是否
   *
   */
  @Override
  public boolean isOK(){
    // The fixed false result, returned on every call.
    return false;
  }


	@Override
	public void recordExecuteInfo(String address, DeclareRecordType executeEvent, ExecuteInfo info) throws Exception {
	}

	@Override
	public void recordAccessNoExecuteInfo(String address, DeclareRecordType accessNoExecuteEvent, ExecuteInfo info)
			throws Exception {

	}

	@Override
	public void recordExportInfo(String address, String id, DeclareRecordType exportEvent, long value, String message)
			throws Exception {

	}

	@Override
	public void recordPrintInfo(String address, String id, DeclareRecordType printEvent) throws Exception {

	}

	@Override
	public void recordInfo(Record r) throws Exception {
		
	}

	@Override
	public void recordScheduleInfo(String entryName, short status, String message, String entryClass,
			String schedulerClass, String startUpClass) throws Exception {
		
	}
}
