/*
 * Outcome of one plugin task: its success flag and error code, the prerequisite tasks it needs,
 * the attached prerequisite results, and the task itself.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.error.PluginErrorCode;

import java.util.List;

public interface PluginTaskResult {

    boolean isSuccess();

    PluginErrorCode errorCode();

    List<PluginTask> getPreTasks();

    void insertPreTaskResults(List<PluginTaskResult> results);

    List<PluginTaskResult> asList();

    PluginTask getCurrentTask();

    void setCurrentTask(PluginTask currentTask);
}
