/*
 * Recoverable task whose forward step does nothing, leaving subclasses to supply only the undo
 * step.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.hotdeploy.RecoverableTask;

abstract class RemoveTask implements RecoverableTask {

    @Override
    public void execute() {
        //do nothing
    }

    @Override
    public abstract void undo();
}
