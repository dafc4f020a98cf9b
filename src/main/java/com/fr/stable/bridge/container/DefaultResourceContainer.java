/*
 * Collects resource file paths by category for one resource type, from registers grouped under an
 * owner object. Registering adds a register's paths to its category's ordered, duplicate-free set
 * at once, while removing an owner only drops its registers from the list. Category sets reflect
 * removals only after refresh, which clears them, rebuilds from the remaining registers' current
 * category and filePaths values, then reports the update for this resource type. All public
 * methods synchronize on the container.
 */
package com.fr.stable.bridge.container;

import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.event.StableCustomerRegister;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultResourceContainer implements ResourceContainer {

    /**
     * LinkedHashSet keeps first-registration order and drops paths repeated across registers.
     */
    private Map<String, LinkedHashSet<String>> resourceMap = new HashMap<String, LinkedHashSet<String>>();
    /**
     * Every accepted register in registration order; refresh rebuilds from this list alone.
     */
    private List<ResourceRegister> registers = new LinkedList<ResourceRegister>();
    /**
     * Owner to its registers; read only by removeRegisters.
     */
    private Map<Object, Set<ResourceRegister>> map = new HashMap<Object, Set<ResourceRegister>>();
    private final ResourceType resourceType;

    public DefaultResourceContainer(ResourceType resourceType) {
        // Checked only when assertions are enabled.
        assert resourceType != null;
        this.resourceType = resourceType;
    }

    @Override
    public synchronized void register(Object target, ResourceRegister register) {
        if(register == null){
            return;
        }
         // Registers are grouped by target for later removal, so a null target is an error while a
         // null register is simply ignored.
         if(target == null){
             throw new RuntimeException("Invalid resource register key.");
         }
        String category  = register.category();
        String[] filePaths = register.filePaths();
        // Registers with a blank category or null paths are not stored, so refresh never sees them
        // either.
        if(StringUtils.isBlank(category) || filePaths == null){
            return;
        }
        this.registers.add(register);
        addToMap(target, register);
        register(category, filePaths);
    }

    private void addToMap(Object target, ResourceRegister register) {
        Set<ResourceRegister> registerSet = map.get(target);
         if(registerSet == null){
             registerSet = new HashSet<ResourceRegister>();
             map.put(target, registerSet);
         }
        registerSet.add(register);
    }

    private void register(String category, String[] filePaths) {
        if(StringUtils.isBlank(category) || filePaths == null){
            return;
        }
        LinkedHashSet<String> fileList = this.resourceMap.get(category);

        if(fileList == null){
            fileList = new LinkedHashSet<String>();
            this.resourceMap.put(category, fileList);
        }

        fileList.addAll(Arrays.asList(filePaths));
    }

    @Override
    public synchronized void removeRegisters(Object target) {
        if(target == null){
            return;
        }
        Set<ResourceRegister> s = this.map.get(target);
        if(s != null){
            // removeAll drops every occurrence, including a register added twice; category sets
            // keep these paths until the next refresh.
            this.registers.removeAll(s);
        }
        this.map.remove(target);
    }

    @Override
    public synchronized String[] getResourceByCategory(String category) {
        Set<String> s = this.resourceMap.get(category);
        if(s == null){
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return s.toArray(new String[s.size()]);
    }

    @Override
    public synchronized void refresh() {
        this.clear();
        for(ResourceRegister rr : registers){
            // category() and filePaths() are called again, so a register whose answers changed
            // since registration contributes its current values.
            this.register(rr.category(), rr.filePaths());
        }
        // Listeners are told only after the rebuild is complete.
        StableCustomerRegister.getInstance().informResourceUpdated(this.resourceType);
    }

    private synchronized void clear(){
        this.resourceMap.clear();
    }
}
