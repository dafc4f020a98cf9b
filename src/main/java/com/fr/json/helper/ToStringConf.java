/*
 * Hook that supplies a ToStringHelper for a given object; DEFAULT returns null for every object.
 */
package com.fr.json.helper;

public interface ToStringConf {

    ToStringConf DEFAULT = new ToStringConf() {
        @Override
        public ToStringHelper getHelper(Object object) {
            return null;
        }
    };


    /**
     * 允许指定组装哪些字段以及各字段的输出格式
     */
    ToStringHelper getHelper(Object object);

}
