package com.fenterio.terminal.ingenico;

/**
 * The Command interface is basically the classic command style.
 * 
 * It allows for deferred command execution by a simple execute method
 * that is executed at a later time.
 */
public interface Command {

    /**
     * Execute of the original command
     */
    public void execute();

}
