/*
 * Keeps the custom formula function definitions stored in functions.xml and hands out one shared
 * manager whose kind depends on cluster state. On the leader the manager is local, read from the
 * file and exposed as an RPC skeleton. On a member it is an RPC proxy to the main node, and no
 * file is read. Otherwise it is a plain local manager read from the file. An env change clears the
 * shared field so the next access reloads, and a Sync callback swaps in an object pushed from the
 * cluster.
 */
package com.fr.file;

import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.sync.PrepareCallback;
import com.fr.cluster.sync.Sync;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FunctionManager extends XMLFileManager implements FunctionManagerProvider {
    private static final String FUNCTION_MANAGER_FILE_NAME = "functions.xml";

    /**
     * Null means not loaded; getProviderInstance rebuilds it on next access.
     */
    private static FunctionManagerProvider functionManager;
    private List<FunctionDef> functionDefList;

    static {
        // Registered once at class load, so any switch of environment drops the cached manager.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FunctionManager.envChanged();
            }

        });
        // When the cluster syncs functions.xml, the prepared object replaces the shared manager
        // directly, without reading the file.
        Sync.register(FUNCTION_MANAGER_FILE_NAME, new PrepareCallback() {
            @Override
            public void done(Object obj) {
                functionManager = (FunctionManager)obj;
            }
        });
    }

    public synchronized static FunctionManager getInstance() {
        return  (FunctionManager)getProviderInstance();
    }

    public synchronized static FunctionManagerProvider getProviderInstance(){
        // isClusterMember is called for its side effect: it assigns functionManager before the
        // file read, which is why the read below can go through the field.
        if (functionManager == null) {
            if (isClusterMember()) {
                return functionManager;
            }
            functionManager.readXMLFile();
        }
        return functionManager;
    }

    /**
     * Assigns the shared manager according to cluster state and returns true only on a member
     * node, whose proxy must not read the local file.
     */
    private synchronized static boolean isClusterMember() {
        switch (ClusterHelperFactory.getProvider().getClusterState()) {
            //主节点
            case LEADER:
                functionManager = new FunctionManager();
                RPC.registerSkeleton(functionManager);
                break;
            //成员节点
            case MEMBER:
                String mainIP = ClusterHelperFactory.getProvider().getMainServiceIP();
                functionManager = (FunctionManagerProvider) RPC.getProxy(FunctionManager.class, mainIP);
                return true;
            default:
                functionManager = new FunctionManager();
                return false;
        }
        return false;
    }

    private FunctionManager() {
        functionDefList = new ArrayList<FunctionDef>();
    }

    public String fileName() {
        return FUNCTION_MANAGER_FILE_NAME;
    }


    /**
     * 增加函数定义.
     *
     * @param fd the FunctionDef
     */
    public void addFunctionDef(FunctionDef fd) {
        // Changes only the in-memory list; writeResource persists it.
        functionDefList.add(fd);
    }

    /**
     * 得到函数定义数目
     *
     * @return 函数定义数目
     */
    public int getFunctionDefCount() {
        return functionDefList.size();
    }

    /**
     * 得到函数定义
     *
     * @param index 位置
     * @return 函数定义
     */
    public FunctionDef getFunctionDef(int index) {
        return functionDefList.get(index);
    }

    /**
     * 更新(删除)函数定义.
     *
     * @param i the Index
     */
    public void removeFunctionDef(int i) {
        // List.remove(int) shifts later entries down by one, so indices taken earlier move; an
        // index outside 0 to count minus one throws IndexOutOfBoundsException.
        functionDefList.remove(i);
    }

    /**
     * 清除所有函数定义.
     */
    public void clearAllFunctionDef() {
        functionDefList.clear();
    }

    /**
     * 读取
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        // Entries are appended and never cleared here, so callers read into a fresh instance, as
        // getProviderInstance and readFromInputStream do.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("XMLVersion")) {
                String versionString = "";
                versionString = reader.getElementValue();
                if (versionString != null) {
                    reader.setXmlVersionByString(versionString);
                }
            } else if (reader.getTagName().equals("FunctionDefList")) {
                reader.readXMLObject(new XMLReadable() {
                    /**
                     * 读取XML
                     *
                     * @param reader Reader
                     */
                    public void readXML(XMLableReader reader) {
                        if ("FunctionDef".equals(reader.getTagName())) {
                            final FunctionDef functionDef = new FunctionDef();
                            // The definition is added before its children are read, so it is kept
                            // even without Description or Class; its name stays unset when the
                            // attribute is missing.
                            functionDefList.add(functionDef);
                            String name;
                            if ((name = reader.getAttrAsString("name", null)) != null) {
                                functionDef.setName(name);
                            }
                            reader.readXMLObject(new XMLReadable() {
                                /**
                                 * 读取XML
                                 *
                                 * @param reader XML的
                                 */
                                public void readXML(XMLableReader reader) {
                                    if (reader.isChildNode()) {
                                        String tagName = reader.getTagName();
                                        if ("Description".equals(tagName)) {
                                            String description;
                                            if ((description = reader.getElementValue())
                                                    != null) {
                                                functionDef.setDescription(description);
                                            }
                                        } else if ("Class".equals(tagName)) {
                                            String className;
                                            if ((className = reader.getAttrAsString("className", null))
                                                    != null) {
                                                functionDef.setClassName(className);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 输出.
     *
     * @param writer the XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FunctionManager");
        // An empty list writes only an empty FunctionManager element, and null entries are
        // skipped.
        if (functionDefList != null && functionDefList.size() > 0) {
            writer.startTAG("FunctionDefList");
            for (int j = 0; j < functionDefList.size(); j++) {
                FunctionDef functionDef = functionDefList.get(j);
                if (functionDef != null) {
                    writer.startTAG("FunctionDef").attr("name", functionDef.getName())
                            .startTAG("Class").attr("className", functionDef
                            .getClassName()).end().startTAG("Description").textNode
                            (functionDef.getDescription()).end().end();
                }
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * Parses into a new manager, makes it the shared one, then writes it back through the env so
     * the stored resource matches.
     */
    public void readFromInputStream(InputStream is) throws Exception {
        FunctionManager fm = new FunctionManager();
        XMLTools.readInputStreamXML(fm, is);
        functionManager = fm;
        GeneralContext.getEnvProvider().writeResource(functionManager);
    }

    private synchronized static void envChanged() {
        functionManager = null;
    }

    /**
     * 写入
     */
    public boolean writeResource() throws Exception {
        // Writes whatever getProviderInstance returns, so after an env change the manager is
        // reloaded before writing.
        return GeneralContext.getEnvProvider().writeResource(getProviderInstance());
    }

    /**
     * Drops the cached manager and loads it again at once.
     */
    public static void reinit() {
        envChanged();
        getProviderInstance();
    }
}
