/*
 * Base for managers backed by an XML resource named by fileName: it reads that env resource into
 * the manager through XMLTools and pushes changes to other cluster nodes through Sync.
 */
package com.fr.file;

import com.fr.cluster.sync.Sync;
import com.fr.general.GeneralContext;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * 所有XMLFileManager的基类，这个类根据它的fileName从GeneralContext中读配置文件出来并设值。
 */

public abstract class XMLFileManager implements XMLFileManagerProvider {

    /**
     * Synchronized on the instance, so two reads into the same manager do not interleave.
     */
    public synchronized boolean readXMLFile() {
        return readXMLFile(this);
    }

    /**
     * Reads the manager's file from the env's resources, as readXMLFile does for a subclass.
     */
    public static boolean readXMLFile(XMLFileManagerProvider manager) {
        // Returns false when the env has no such resource or parsing throws, logging the error;
        // once opened, the stream is closed in every case.
        InputStream is = GeneralContext.getResourceStream(manager.fileName());

        if (is != null) {
            try {
                XMLTools.readInputStreamXML(manager, is);
            } catch (Exception e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
                return false;
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    FRLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从输入流读取配置，默认不做任何处理
     */
    public void readFromInputStream(InputStream is) throws Exception {

    }

    /**
     * 通知其他服务配置文件发生变化
     */
    public void broadcastNodeChange() {
        // Passes the file name and this manager to Sync so other nodes receive the change.
        Sync.update(fileName(), this);
    }
}
