/*
 * A JUnit 3 test that prints the JVM process id and asserts nothing.
 */
package com.fr.trace;

import junit.framework.TestCase;

public class TraceUtilsTest extends TestCase {
    public void testJvmPid(){
        String pid = TraceUtils.getJvmPid();
        System.out.println(String.format("pid:%s",pid));
    }
}
