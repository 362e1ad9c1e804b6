// Stand-in for the Easemob chat SDK's com.easemob.exceptions.EaseMobException.
package com.easemob.exceptions;

/**
 * Thrown by the chat stand-in's calls when the server (here the in-memory store) refuses them.
 */
public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
