/*
 * Runs the Ant pretreatment task with encryption turned on and checks how it fails. With an
 * existing base folder, the cause is PluginEngineNotFoundException. With a missing folder, the
 * message reports invalid encrypt properties.
 */
package com.fr.plugin.pack;

import com.fr.plugin.manage.PluginEngineNotFoundException;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PluginPretreatmentTaskTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Returns the BuildException thrown by perform. fail throws when perform returns normally, so
     * the trailing return null is never reached.
     */
    private static BuildException run(String baseDir) {
        PluginPretreatmentTask task = new PluginPretreatmentTask();
        // A bare Project lets the task run without a build file.
        task.setProject(new Project());
        task.setBaseDir(baseDir);
        task.setEncrypt(true);
        try {
            task.perform();
        } catch (BuildException e) {
            return e;
        }
        fail("the build should fail");
        return null;
    }

    @Test
    public void failsWithoutTheEngineOrWithoutAFolder() throws Exception {
        // the plugin engine is not part of this code, so pretreatment cannot run
        assertTrue(run(temp.getRoot().getAbsolutePath()).getCause() instanceof PluginEngineNotFoundException);
        // A base folder that does not exist fails with the encrypt-properties message rather than
        // the engine error.
        assertTrue(run(temp.getRoot().getAbsolutePath() + "/missing").getMessage().contains("Invalid encrypt properties."));
    }
}
