/*
 * Runs the prerequisite tasks that a plugin task reports, then passes the task's final result to
 * allDone. PreTaskSubmitHelper submits the prerequisites one at a time. Each one is watched by a
 * nested callback of this same class, so its own prerequisites are handled first. If any
 * prerequisite failed, allDone gets a PreTaskRunFailed result; otherwise the current task is
 * submitted again and its result is passed on. Either way the result carries the prerequisite
 * results and the current task.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class AbstractDealPreTaskCallback implements ProgressCallback {

    /**
     * The task this callback reports on. It is attached to every result given to allDone, and it
     * is submitted again once its prerequisites succeed.
     */
    private final PluginTask currentTask;

    protected AbstractDealPreTaskCallback(PluginTask currentTask) {
        this.currentTask = currentTask;
    }

    protected abstract void allDone(PluginTaskResult result);

    @Override
    public abstract void updateProgress(String proName, double value);

    @Override
    public final void done(PluginTaskResult result) {
        List<PluginTask> preTasks = result.getPreTasks();
        // A null or empty prerequisite list means the task finished without needing any, so the
        // result goes straight to allDone.
        if (preTasks == null || preTasks.size() == 0) {

            result.setCurrentTask(currentTask);
            allDone(result);
            return;
        }

        dealWithPreTask(preTasks);
    }

    private void preTasksDone(List<PluginTaskResult> preTaskResults) {
        for (PluginTaskResult taskResult : preTaskResults) {
            if (!taskResult.isSuccess()) {

                preTaskFailed(preTaskResults);
                return;
            }
        }

        preTaskSuccess(preTaskResults);
    }

    private void preTaskSuccess(final List<PluginTaskResult> preTaskResults) {
        PluginControllerHelper.submitTask(currentTask, new ProgressCallback() {
            @Override
            public void updateProgress(String proName, double value) {
                AbstractDealPreTaskCallback.this.updateProgress(proName, value);
            }

            @Override
            public void done(PluginTaskResult result) {
                // The prerequisite outcomes travel inside the current task's own result, so
                // allDone sees the whole chain in one result.
                result.insertPreTaskResults(preTaskResults);

                result.setCurrentTask(currentTask);
                AbstractDealPreTaskCallback.this.allDone(result);
            }
        });
    }

    private void preTaskFailed(List<PluginTaskResult> preTaskResults) {
        PluginTaskResult result = PluginManager.getTaskResultFactory().failed(PluginErrorCode.PreTaskRunFailed);

        result.insertPreTaskResults(preTaskResults);
        result.setCurrentTask(currentTask);

        allDone(result);
    }

    private void dealWithPreTask(List<PluginTask> preTasks) {
        new PreTaskSubmitHelper(preTasks).submit();
    }

    /**
     * Runs prerequisites strictly in order. With [A, B], A is submitted and its result added, then
     * B is submitted, and once the queue is empty [A, B] goes to preTasksDone.
     */
    private class PreTaskSubmitHelper {

        private final Queue<PluginTask> preTaskList;
        private final List<PluginTaskResult> results = new ArrayList<PluginTaskResult>();

        PreTaskSubmitHelper(List<PluginTask> preTaskList) {
            this.preTaskList = new LinkedList<PluginTask>(preTaskList);
        }

        void submit() {
            if (preTaskList.size() == 0) {
                preTasksDone(results);

                return;
            }

            PluginTask task = preTaskList.poll();
            PluginControllerHelper.submitTask(task, new ContinueSubmitCallback(task));
        }

        private class ContinueSubmitCallback extends AbstractDealPreTaskCallback {

            ContinueSubmitCallback(PluginTask currentTask) {
                super(currentTask);
            }

            @Override
            protected void allDone(PluginTaskResult result) {
                // Failed results are recorded too and do not stop the later prerequisites; success
                // is judged only after all of them have run.
                results.add(result);

                submit();
            }

            @Override
            public void updateProgress(String proName, double value) {
                AbstractDealPreTaskCallback.this.updateProgress(proName, value);
            }
        }
    }
}
