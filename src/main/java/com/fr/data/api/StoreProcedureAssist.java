/*
 * Picks which result set of a stored procedure a call name refers to, where the call name is a
 * procedure name and a result-set name joined by underscores. findMatch builds every
 * underscore-joined prefix of the call name with generateProcedureName and keeps each model whose
 * name completes that prefix to the full call name. A single match is returned carrying a map of
 * its sibling models; no match falls back to the first model, and several matches raise an error.
 */
package com.fr.data.api;

import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreProcedureAssist{
    
    public static final String GROUP_MARKER = "_";
    /**
     * 找到匹配合适的ProcedureDataModel
     * @param dms 所有的dms
     * @param procedureName 调用的storeProcedure
     * @return
     */
    public static ProcedureDataModel findMatch(ProcedureDataModel[] dms, String procedureName) {
        List<ProcedureDataModel> protoMatches = new ArrayList<ProcedureDataModel>();
        if(ArrayUtils.isEmpty(dms)) {
            return ProcedureDataModel.EMPTY;
        }
        // String.split treats the marker as a regex and drops trailing empty parts, so a name
        // without an underscore yields one part and is rejected below.
        String[] tips = procedureName.split(GROUP_MARKER);
        if(ArrayUtils.getLength(tips) < 2) {
            throw new IllegalArgumentException(
                    "Illegal store procedure name:" + procedureName);
        }
        int len = tips.length;
        // Example: for "p_a_rs" the prefixes tried are "p", "p_a" and "p_a_rs"; a model named "rs"
        // matches at "p_a", one named "a_rs" at "p", and having both causes a conflict.
        for (int i = 0; i < len; i++) {
            String matchStoreProcedureName = generateProcedureName(i, tips);
            for (ProcedureDataModel dm : dms) {
                if (AssistUtils.equals(procedureName,
                        matchStoreProcedureName + "_" + dm.getName())) {
                    protoMatches.add(dm);
                }
            }
        }
        if (protoMatches.size() > 1) {
            FRLoggerFactory.getLogger().error("Find two or more ResultSet based on " + procedureName +
                    ", can not determine which one to use");
            String[] findStoreProcedures = new String[protoMatches.size()];
            int index = 0;
            for (ProcedureDataModel pprocedureDataModel : protoMatches) {
                // Stripping "_" plus the model name leaves the procedure part each reading
                // implies, e.g. "p_a" for "rs" and "p" for "a_rs".
                findStoreProcedures[index++] = procedureName.replace("_" + pprocedureDataModel.getName(), "");
            }
            throw new IllegalArgumentException(
                    "There are store procedure name conflict, change one of " +
                            Arrays.toString(findStoreProcedures));
        }
        if(protoMatches.size() == 0) {
            return dms[0];
        }
        final ProcedureDataModel pdm = protoMatches.get(0);
        Map<String, ProcedureDataModel> dmMap = new HashMap<String, ProcedureDataModel>();
        // 匹配到的名称位于调用名的末尾
        String prefix= procedureName.substring(0,procedureName.lastIndexOf(pdm.getName()) - 1);
        // With "p_a_rs" and match "rs", prefix is "p_a"; every other model is keyed as "p_a_" plus
        // its name, and any model whose key equals the matched one is left out.
        String storeProcedureName = prefix + "_" + pdm.getName();
        for (ProcedureDataModel dm : dms) {
            String name = prefix + "_" + dm.getName();
            if(!StringUtils.equals(storeProcedureName,name)) {
                dmMap.put(name, dm);
            }
        }
        return pdm.setDataModelComponents(dmMap);
    }
    
    /**
     * Joins tips[0] through tips[index] with the marker, e.g. index 1 of [p, a, rs] gives "p_a".
     */
    private static String generateProcedureName(int index, String[] tips) {
        if(index == 0) {
            return tips[0];
        }
        StringBuilder sb = new StringBuilder(tips[0]);
        for(int i = 1; i <= index; i++) {
            sb.append(GROUP_MARKER).append(tips[i]);
        }
        return sb.toString();
    }
}
