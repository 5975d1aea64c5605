/*
 * Holds only a verb and a command; the library's Action also carries a description.
 */
package org.jdesktop.jdic.filetypes;

/**
 * Stand-in for the action class of the desktop integration library, which no registry serves: a
 * verb, such as "open", and the command that carries it out.
 */
public class Action {

    private final String verb;
    private final String command;

    public Action(String verb, String command) {
        this.verb = verb;
        this.command = command;
    }

    public String getVerb() {
        return verb;
    }

    public String getCommand() {
        return command;
    }
}
