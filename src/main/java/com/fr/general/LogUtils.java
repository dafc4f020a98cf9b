/*
 * Converts arrays of LogRecordTime to and from XML: one LogRecords element with a LogRecord child
 * per record, each filled by the record's own writeXML and readXML. The writing path runs from
 * writeXMLFileLogRecords through LogMessageWriter to writeLogRecords and then writeLog for each
 * record. The reading path runs from readXMLLogRecords through LoRecordsArrayReader to
 * readLogRecords and then readLog for each LogRecord child. Reads that find nothing usable return
 * an empty array.
 */
package com.fr.general;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志的写出和读入
 *
 */
public class LogUtils {

  /**
       * 向XML中写入日志记录
       * @param writer XML流
       * @param records 日志记录
       */
  public static void writeLogRecords(XMLPrintWriter writer, LogRecordTime[] records){
      writer.startTAG("LogRecords");

      // A null array writes an empty LogRecords element.
      int count = records == null ? 0 : records.length;
      for (int i = 0; i < count; i++){
          writeLog(writer, records[i]);
      }

      writer.end();
  }

  /**
       * 向XML中写入日志记录
       * @param writer XML流
       * @param record 日志记录
       */
  public static void writeLog(XMLPrintWriter writer, LogRecordTime record){
      // Null entries write nothing, so reading back can return fewer records than were passed in.
      if (record == null) {
          return;
      }

      writer.startTAG("LogRecord");
      record.writeXML(writer);
      writer.end();
  }

  /**
       * 读取日志记录到内存中
       * @param reader XML Reader
       */
  public static LogRecordTime readLog(XMLableReader reader){
      final LogRecordTime log = new LogRecordTime();
      reader.readXMLObject(new XMLReadable() {
            /**
             * 读取日志记录到内存中
             * @param reader XML Reader
             */
            public void readXML(XMLableReader reader) {
                // Only child nodes are handed to the record, which reads its own fields from them.
                if (reader.isChildNode()) {
                    log.readXML(reader);
                }
            }
        });

      return log;
  }

  /**
       * 读取日志记录到内存中
       * @param reader XML Reader
       */
  public static LogRecordTime[] readLogRecords(XMLableReader reader){
      final List logRecords = new ArrayList();
      reader.readXMLObject(new XMLReadable() {
         /**
          * 读取日志记录到内存中
          * @param reader XML Reader
          */
         public void readXML(XMLableReader reader) {
                // Child elements with any other tag are ignored.
                if (reader.isChildNode() && reader.getTagName().equals("LogRecord")) {
                    logRecords.add(readLog(reader));
                }
            }
        });

      LogRecordTime[] records = new LogRecordTime[logRecords.size()];
      // The result is sized to the records actually found, so the array is never padded.
      return (LogRecordTime[])logRecords.toArray(records);
  }

  public static void writeXMLFileLogRecords(final LogRecordTime[] records, OutputStream out){
      BaseXMLUtils.writeXMLFile(out, new LogMessageWriter(records));
  }

  public static LogRecordTime[] readXMLLogRecords(InputStream in) throws Exception {
      Object obj = BaseXMLUtils.readXMLFile(in, new LoRecordsArrayReader());
      // Any result that is not a record array, such as the null from a root other than LogRecords,
      // becomes an empty array, so callers never get null here.
      return obj instanceof LogRecordTime[] ? (LogRecordTime[])obj : new LogRecordTime[0];
  }
  //LoRecordsArrayReader和LogMessageWriter用于在流中读写LogRecord
  private static class LoRecordsArrayReader implements XMLFileReader{

      @Override
      public Object readFileContent(XMLableReader reader) {
          // The root must be named LogRecords; any other root yields null.
          if("LogRecords".equals(reader.getTagName())){
              return readLogRecords(reader);
          }
          return null;
      }

      @Override
      public Object errorHandler() {
          return new LogRecordTime[0]; // 读不了返回空
      }
  }

  private static class LogMessageWriter implements XMLWriter{

      private LogRecordTime[] records;

      LogMessageWriter(LogRecordTime[] records){
          // Keeps the caller's array as given and writes it when writeXML is called.
          this.records = records;
      }

      @Override
      public void writeXML(XMLPrintWriter writer) {
         writeLogRecords(writer, records);
      }
  }
}
