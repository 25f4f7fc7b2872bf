/*
 * Posted on the main handler when a silent round ends. It sets the scheduler's canRequest flag
 * back to true so a new round can start.
 */
package com.pririza.client.api.silent;

class ResetFlagTask implements Runnable {
    final SilentRequestTask owner;
    ResetFlagTask(SilentRequestTask owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        this.owner.scheduler.canRequest = true;
    }
}
